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
 * Tree state (see server-api.md 3.3): sectionSuffix/sectionNote = branch id/name, sectionId/sectionTitle =
 * customer, sectionCode/sectionLabel = order, sectionValue/sectionKey = position, sectionHint/sectionText =
 * assignment, sectionName = selected node id, maxItems = tree level (-1 branch .. 3 assignment).
 */
public class AppState {
    public static boolean cachedFlag = false;
    public static DrawerLayout drawerLayout;
    public static ActionBarDrawerToggle drawerToggle;
    public static MainActivity mainActivity;

    private String sessionId = "";
    private String cachedId = "";
    private String baseUrl = "https://app3.portal.example";

    // login and session
    public int environment = 0;
    public int errorCode = 0;
    public int errorCount = 0;
    public boolean enabledFlag = true;
    public boolean isActive = false;
    public boolean isChanged = false;
    public boolean isEnabled = false;
    public boolean isRefreshing = false;
    public int pendingState = 0;
    public int passwordChangeState = 0;
    public String errorText = "";
    public String statusText = "";
    public String message = "";
    public String title = "";
    public String subtitle = "";
    public String displayName = "";
    public String brand = "masterbrand";

    // drawer and home
    public int index = 0;
    public int pageIndex = 0;
    public int pageSize = 0;
    public int previousIndex = 0;
    public int showFileName = 0;
    public Date fromDate;
    public Date toDate;
    public Date minDate;
    public Date maxDate;
    public AppPromotionItem promotionItem;
    public String landingPageId = "";
    public ArrayList<ParcelableItem> landingPageItems;

    // organisation tree
    public int maxItems = -1;
    public String sectionSuffix = "";
    public String sectionNote = "";
    public String sectionId = "";
    public String sectionTitle = "";
    public String sectionCode = "";
    public String sectionLabel = "";
    public String sectionValue = "";
    public String sectionKey = "";
    public String sectionHint = "";
    public String sectionText = "";
    public String sectionName = "";
    public int treeLevel = 0;
    public String treeName = "";
    public String treeNodeId = "";
    public String treeSelectedId = "";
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
    public String nlId = "";
    public String nlid = "";
    public String kdid = "";
    public String nlCode = "";

    // pickers
    public PickerCallback pickerCallback;
    public Object selectionListener;
    public String label = "";
    public ArrayList<Object> items;

    public String getSessionId() {
        return sessionId;
    }

    public String loadStoredId() {
        return sessionId;
    }

    public void saveStoredId(String id) {
        sessionId = id == null ? "" : id;
    }

    public String getCachedId() {
        return cachedId;
    }

    public void setCachedId(String id) {
        cachedId = id == null ? "" : id;
    }

    /** The portal base URL; the system property portal.url overrides it (runs and tests against a local server). */
    public String getBaseUrl() {
        String override = System.getProperty("portal.url");
        return override != null && !override.isEmpty() ? override : baseUrl;
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }
}
