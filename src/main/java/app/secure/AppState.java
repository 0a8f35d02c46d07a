package app.secure;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Date;

import app.picker.PickerCallback;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.classes.AppPromotionItem;
import selronor.randstad.com.selronor.view_components.ParcelableItem;

/**
 * The session and navigation state of the running app, held in ThisApplication.sessionManager.
 * Tree state (see server-api.md 3.3): the selected branch, customer, order, position and assignment (id and
 * name each), treeSelectedId = selected node id, treeLevel = its level (-1 branch .. 3 assignment).
 */
public class AppState {
    /**
     * Statics, shared across all AppState instances and held for the life of the process.
     */
    public static boolean openedFromHome = false;
    public static DrawerLayout drawerLayout;
    public static ActionBarDrawerToggle drawerToggle;
    public static MainActivity mainActivity;

    private String sessionId = "";
    private String cachedId = "";
    /**
     * Production default. This is the same URL AppUtils.setServerUrl uses for environment 0 and
     * for unknown codes.
     */
    private String baseUrl = "https://app3.portal.example";

    // login and session
    public int environment = 0;
    public int errorCode = 0;
    public int passwordDays = 0;
    public boolean loginRequired = true;
    public boolean sessionTimedOut = false;
    public boolean biometricAvailable = false;
    public boolean scrollToTop = false;
    public boolean hasQuickLogin = false;
    public int pendingState = 0;
    public int passwordChangeState = 0;
    public String pushType = "";
    public String pushData = "";
    public String screenName = "";
    public String fullName = "";
    public String company = "";
    public String brand = "masterbrand";

    // drawer and home
    public int userType = 0;
    public int pageIndex = 0;
    public int modules = 0;
    public int hasPlanday = 0;
    public int showFileName = 0;
    public Date fromDate;
    public Date toDate;
    public Date releaseFromDate;
    public Date releaseToDate;
    public AppPromotionItem promotionItem;
    public String landingPageId = "";
    public ArrayList<ParcelableItem> landingPageItems;

    // organisation tree
    public int treeLevel = -1;
    public String branchId = "";
    public String branchText = "";
    public String customerId = "";
    public String customerText = "";
    public String orderId = "";
    public String orderText = "";
    public String positionId = "";
    public String positionText = "";
    public String assignmentId = "";
    public String assignmentText = "";
    public String treeSelectedId = "";

    // pickers
    public PickerCallback pickerCallback;
    public Object selectionListener;
    public String selectionTag = "";
    public ArrayList<Object> selectionItems;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String id) {
        // Null is stored as "", so getSessionId never returns null.
        sessionId = id == null ? "" : id;
    }

    public String getCachedId() {
        return cachedId;
    }

    public void setCachedId(String id) {
        // Same null-to-"" rule as the session id.
        cachedId = id == null ? "" : id;
    }

    /** The portal base URL; the system property portal.url overrides it (runs and tests against a local server). */
    public String getBaseUrl() {
        // A non-empty portal.url wins over anything set through setBaseUrl. An empty property is
        // ignored.
        String override = System.getProperty("portal.url");
        return override != null && !override.isEmpty() ? override : baseUrl;
    }

    public void setBaseUrl(String url) {
        // Unlike the ids, null is stored as is.
        baseUrl = url;
    }
}
