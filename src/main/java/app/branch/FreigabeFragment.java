/*
 * Shows a checkable list of rows for one week-long date range and one node of a navigation tree,
 * and lets the user submit the checked rows. The node is kept as treeLevel and treeSelectedId on
 * the shared ThisApplication.sessionManager: tree picks, row taps and the header's up button
 * change it, reloadList requests the list with it, and each list response overwrites it with the
 * server's selected navigation. Flinging the date switcher shifts the range and tapping it opens a
 * date picker; both lead back to reloadList. The views bound in onCreateView must exist before
 * onViewCreated starts the first load, because the load and its callbacks use swipeRefresh,
 * titleView, navButton and submitButton. The fragment also rewrites the activity's shared action
 * bar views, and onPause puts the standard header back.
 */
package app.branch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.CheckableRowAdapter;
import app.api.ResponseCallback;
import app.listeners.RowSelectListener;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import selronor.randstad.com.selronor.DatePickActivity;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.TreeNavigationActivity;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cFreigabe;
import selronor.randstad.com.selronor.classes.cPortalgetFreigabelisteV2Request;
import selronor.randstad.com.selronor.classes.cPortalsetFreigabeV2Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

public class FreigabeFragment extends ListFragment implements RowSelectListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so it holds the button from whichever instance inflated its view last. It is
     * rewritten on each list response.
     */
    public static UIRSPTButton navButton;
    /**
     * Range bounds sent as yyyyMMdd with every load and submit. They are set once in onCreateView
     * and then moved only by swipes and the date picker.
     */
    public Date fromDate;
    public Date toDate;
    /**
     * Public and filled from getActivity() only while still null, so a value set from outside is
     * kept.
     */
    public Context context;
    private FreigabeFragment self;
    /**
     * Null whenever no dialog is showing. During a pull-to-refresh no dialog is created, so the
     * dismiss calls below run against null and their catch absorbs the exception.
     */
    private ProgressDialog progressDialog = null;
    private ListView listView;
    private TextView titleView;
    private TextSwitcher dateSwitcher;
    private UIRSPTButton submitButton;
    private SwipeRefreshLayout swipeRefresh;
    private CheckableRowAdapter adapter;
    /**
     * Taken from the "parentid" field of the last successful list response, with "0" as the
     * default.
     */
    private String parentId;

    /**
     * Opens the tree picker. The result comes back in treeLauncher, which stores the chosen level
     * and id and reloads.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent treeIntent = new Intent(context, TreeNavigationActivity.class);
            treeLauncher.launch(treeIntent);
        }
    };
    /**
     * Submits only when the adapter reports at least one checked id; with nothing checked it shows
     * a hint dialog instead of sending an empty list.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!adapter.getCheckedIds().isEmpty()) {
                submitFreigabe();
            } else {
                AppUtils.showMessageDialog(getActivity(), getString(R.string.freigabe_nothing_selected), context.getString(R.string.dialog_hint_title),
                        context.getString(R.string.dialog_ok_button), 0, true);
            }
        }
    };
    /**
     * Attached by bindHeaderButtons to the up controls of the navigation header. Each click moves
     * one level toward the root.
     */
    View.OnClickListener navTouchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Levels -1 and 0 are already at the top, so they only restore the standard header and
            // load nothing. Values outside -1 to 3 do nothing.
            switch (ThisApplication.sessionManager.treeLevel) {
                case -1:
                    configureHeader();
                    // falls through
                case 0:
                    configureHeader();
                    break;
                // Leaving level 1 reaches the root, so the standard header is restored here.
                // Levels 2 and 3 keep the navigation header; the reload's response decides it
                // again through bindHeaderButtons.
                case 1:
                    ThisApplication.sessionManager.treeSelectedId = ThisApplication.sessionManager.customerId;
                    ThisApplication.sessionManager.treeLevel = 0;
                    reloadList();
                    configureHeader();
                    break;
                case 2:
                    // Each step up reselects the id stored for the parent level: level 2 goes to
                    // orderId, level 3 goes to positionId.
                    ThisApplication.sessionManager.treeSelectedId = ThisApplication.sessionManager.orderId;
                    ThisApplication.sessionManager.treeLevel = 1;
                    reloadList();
                    break;
                case 3:
                    ThisApplication.sessionManager.treeSelectedId = ThisApplication.sessionManager.positionId;
                    ThisApplication.sessionManager.treeLevel = 2;
                    reloadList();
                    break;
            }
        }
    };

    /**
     * Installs the standard title header. setCustomView replaces the whole custom view, so the
     * static MainActivity references are looked up again, because the old ones point at views no
     * longer shown.
     */
    private void configureHeader() {
        MainActivity.actionBar.setCustomView(R.layout.freigabe_action_bar);
        MainActivity.titleView = MainActivity.actionBar.getCustomView().findViewById(R.id.txtTitle);
        MainActivity.menuButton = MainActivity.actionBar.getCustomView().findViewById(R.id.imgBack);
        MainActivity.titleContainer = MainActivity.actionBar.getCustomView().findViewById(R.id.imgBackLayout);
        MainActivity.titleBar = MainActivity.actionBar.getCustomView().findViewById(R.id.vacationlayoutRecyclerCalender);
        MainActivity.titleView.setText(getString(R.string.freigabe_title));
        MainActivity.titleView.setTextColor(getResources().getColor(R.color.aktuelles_title_text));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);
        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.aktuelles_title_bar));
        // When the screen was opened from home, the icon becomes a back arrow, and both the icon
        // and the title area return to the home fragment. Otherwise the menu icon is shown and the
        // drawer toggle is set up.
        if (AppState.openedFromHome) {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_back);
            MainActivity.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });
            MainActivity.titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });
        } else {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_menu);
            AppUtils.setupDrawerToggle();
        }
    }

    /**
     * Swaps the header for the navigation layout. Its two up controls share navTouchListener, so a
     * tap on either one climbs a level.
     */
    private void bindHeaderButtons() {
        MainActivity.actionBar.setCustomView(R.layout.freigabe_nav_action_bar);
        ImageButton btnUp = MainActivity.actionBar.getCustomView().findViewById(R.id.imgBack1);
        FrameLayout framelayoutAdd = MainActivity.actionBar.getCustomView().findViewById(R.id.framelayoutAdd1);
        btnUp.setOnClickListener(navTouchListener);
        framelayoutAdd.setOnClickListener(navTouchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null)
            context = getActivity();
        self = this;
        View view = inflater.inflate(R.layout.fragment_freigabe, container, false);

        submitButton = (UIRSPTButton) view.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(submitClickListener);
        navButton = (UIRSPTButton) view.findViewById(R.id.navTextView);
        titleView = (TextView) view.findViewById(R.id.titleTextView);
        navButton.setOnClickListener(navClickListener);

        // This text is replaced before the method returns by branchText, and later by the server's
        // navigation text.
        navButton.setText(ThisApplication.sessionManager.customerText);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_containerNews);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.pull_color1, R.color.pull_color2, R.color.pull_color3);
        // Only the first view creation picks the default range, so a range moved by swipes or the
        // picker survives when the view is recreated. The end is six days after the Monday start,
        // for seven days from Monday through Sunday.
        if (fromDate == null) {
            fromDate = AppUtils.getCurrentWeekMondayNow();
            toDate = AppUtils.addDaysAtMidnight(fromDate, 6);
        }
        dateSwitcher = (TextSwitcher) view.findViewById(R.id.dateSwither);
        // The factory builds the centred TextViews that the switcher swaps between when setText is
        // called.
        dateSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {

                TextView mySwitcherText = new TextView(context);

                mySwitcherText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                mySwitcherText.setTextSize(18);
                mySwitcherText.setTextColor(context.getColor(R.color.aktuelles_title_bar));
                return mySwitcherText;
            }
        });
        dateSwitcher.setText(AppUtils.formatDateDefault(fromDate, "dd.MM.yyyy") + " - " + AppUtils.formatDateDefault(toDate, "dd.MM.yyyy"));
        final GestureDetector gestureDetector = new GestureDetector(context, new DateSwipeListener());
        // Returns whatever the detector returns. Because DateSwipeListener.onDown returns true,
        // the down event is consumed, and later moves reach onFling and onSingleTapConfirmed.
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event))
                    return true;
                else
                    return false;
            }
        };
        dateSwitcher.setOnTouchListener(gestureListener);
        navButton.setText(ThisApplication.sessionManager.branchText);
        return view;
    }

    /**
     * Called when the user picks a row. The picked id becomes the selected node one level deeper:
     * 0 becomes 1, 1 becomes 2 and 2 becomes 3.
     */
    @Override
    public void onArgumentsReceived(Bundle args) {
        // A missing "id" argument becomes an empty string and is still stored as the selected id.
        String sID = args.getString("id", "");
        switch (ThisApplication.sessionManager.treeLevel) {
            case 0:
                ThisApplication.sessionManager.treeSelectedId = sID;
                ThisApplication.sessionManager.treeLevel = 1;
                // Only the step down from the root needs the navigation header; deeper levels
                // already show it.
                bindHeaderButtons();
                break;
            case 1:
                ThisApplication.sessionManager.treeSelectedId = sID;
                ThisApplication.sessionManager.treeLevel = 2;
                break;
            case 2:
                ThisApplication.sessionManager.treeSelectedId = sID;
                ThisApplication.sessionManager.treeLevel = 3;
                break;
            // Level 3 and the no-selection level -1 cannot go deeper, so the tap is ignored and
            // nothing reloads.
            default:
                return;
        }
        reloadList();
    }

    @Override
    public void onPause() {
        super.onPause();
        configureHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context == null)
            context = getActivity();
        MainActivity.titleView.setText(getString(R.string.freigabe_title));
        MainActivity.currentTitle = getString(R.string.freigabe_title);
        MainActivity.titleView.setTextColor(getResources().getColor(R.color.aktuelles_title_text));
        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.aktuelles_title_bar));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);
        if (AppState.openedFromHome) {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_back);
            MainActivity.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });
            MainActivity.titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });
        } else {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_menu);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = getListView();
        adapter = new CheckableRowAdapter(context, this);
        listView.setAdapter(adapter);
        reloadList();
    }

    public void onFreigabeListLoaded(DefaultResponseObj postResponse) {
        // Both the dialog and the pull spinner are reset before the isAdded check, so neither
        // stays visible when the fragment has been detached.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
        }
        swipeRefresh.setRefreshing(false);
        if (!isAdded()) {
            return;
        }
        // Code -1 is shown as a connection error, 0 is a success, and any other code shows the
        // server's ErrorText. When called through loadFreigabeList, code -1 is handled in its
        // callback and never arrives here.
        switch (postResponse.Code) {
            case -1:
                AppUtils.showMessageDialog(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung..\n" + "Bitte prüfen Sie Ihre Internetverbindung. "
                        + postResponse.ErrorText, context.getString(R.string.dialog_hint_title),
                        context.getString(R.string.dialog_ok_button), 0,
                        true);
                break;
            case 0:
                JSONObject jsonObject = postResponse.Obj;
                try {
                    // The "List" array replaces all adapter rows. If this key is missing, the
                    // JSONException skips every step below up to the catch.
                    JSONArray freigabeList = jsonObject.getJSONArray("List");
                    adapter.setRows(freigabeList);
                    adapter.notifyDataSetChanged();
                    String title = AppUtils.getJsonString(jsonObject, "AnzeigeName", "");
                    titleView.setText(title);
                    // A value of "1", in any case, hides the submit button and shows the blocked
                    // notice. Any other value, including the "0" default, shows the button again.
                    String freigabeBloc = AppUtils.getJsonString(jsonObject, "FreigabeBlockieren", "0");
                    if (freigabeBloc.equalsIgnoreCase("1")) {
                        submitButton.setVisibility(View.GONE);
                        AppUtils.showMessageDialog(getActivity(), getString(R.string.freigabe_blocked), "Status", context.getString(R.string.dialog_ok_button), 0,
                                true);
                    } else {
                        submitButton.setVisibility(View.VISIBLE);
                    }
                    parentId = AppUtils.getJsonString(jsonObject, "parentid", "0");
                    String txtButton1 = AppUtils.getJsonString(jsonObject, "AnzeigeNavButton1", "");
                    String txtButton2 = AppUtils.getJsonString(jsonObject, "AnzeigeNavButton2", "");
                    SpannableString navText = new SpannableString(txtButton1 + "\n" + txtButton2);
                    // second line is shown smaller
                    RelativeSizeSpan sizeSpan = new RelativeSizeSpan((float) 0.8);
                    // The span starts at the end of the first line and covers the newline and the
                    // second line. With "AB" and "CD", the text "AB\nCD" has length 5, so
                    // positions 2 to 5 are drawn at 0.8 size.
                    navText.setSpan(sizeSpan, txtButton1.length(), navText.length(), 0);

                    navButton.setText(navText);
                    JSONObject navData = jsonObject.getJSONObject("SelectedNavigation");
                    String iSelected = AppUtils.getJsonString(navData, "iSelected", "");
                    String sectionID = AppUtils.getJsonString(navData, "SelectedID", "");
                    String niederName = AppUtils.getJsonString(navData, "Niederlassung", "");
                    String niederID = AppUtils.getJsonString(navData, "NiederID", "");
                    String kundName = AppUtils.getJsonString(navData, "KundenName", "");
                    String kundenID = AppUtils.getJsonString(navData, "KundenID", "");
                    String vbName = AppUtils.getJsonString(navData, "VBName", "");
                    String vbID = AppUtils.getJsonString(navData, "VBID", "");
                    String posName = AppUtils.getJsonString(navData, "PosName", "");
                    String posID = AppUtils.getJsonString(navData, "PosID", "");
                    String einsName = AppUtils.getJsonString(navData, "EinsName", "");
                    String einsID = AppUtils.getJsonString(navData, "EinsID", "");
                    // The server's selected navigation replaces the whole local tree state,
                    // including the level and id that the next request will send.
                    ThisApplication.sessionManager.treeLevel = Integer.valueOf(iSelected);
                    ThisApplication.sessionManager.treeSelectedId = sectionID;
                    ThisApplication.sessionManager.branchText = niederName;
                    ThisApplication.sessionManager.branchId = niederID;
                    ThisApplication.sessionManager.customerText = kundName;
                    ThisApplication.sessionManager.customerId = kundenID;
                    ThisApplication.sessionManager.orderText = vbName;
                    ThisApplication.sessionManager.orderId = vbID;
                    ThisApplication.sessionManager.positionText = posName;
                    ThisApplication.sessionManager.positionId = posID;
                    ThisApplication.sessionManager.assignmentText = einsName;
                    ThisApplication.sessionManager.assignmentId = einsID;
                    // Any level below the root gets the navigation header. Level 0 keeps whatever
                    // header is currently shown.
                    if (ThisApplication.sessionManager.treeLevel != 0) {
                        bindHeaderButtons();
                    }

                } catch (JSONException e) {
                    // A parse failure is only logged. Any rows, title or button state set before
                    // the failing key stay as they are.
                    e.printStackTrace();
                }
                // Runs after every code-0 response, even when parsing failed part way.
                PortalUtils.requestReview(context, getActivity());
                break;
            default:
                AppUtils.showMessageDialog(getActivity(), postResponse.ErrorText, context.getString(R.string.dialog_hint_title),
                        context.getString(R.string.dialog_ok_button), 0,
                        true);
                break;
        }
    }

    public void onFreigabeSaved(DefaultResponseObj postResponse) {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
        }
        swipeRefresh.setRefreshing(false);
        if (!isAdded()) {
            return;
        }
        switch (postResponse.Code) {
            case -1:
                AppUtils.showMessageDialog(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.",
                        context.getString(R.string.dialog_hint_title),
                        context.getString(R.string.dialog_ok_button), 0,
                        true);
                break;
            case 0:
                AppUtils.showMessageDialog(getActivity(), getString(R.string.freigabe_saved), context.getString(R.string.freigabe_saved_title),
                        context.getString(R.string.dialog_ok_button), 0,
                        true);
                break;
            default:
                AppUtils.showMessageDialog(getActivity(), postResponse.ErrorText, context.getString(R.string.dialog_hint_title),
                        context.getString(R.string.dialog_ok_button), 0,
                        true);
                break;
        }
    }

    /**
     * Shows a blocking dialog unless a pull-to-refresh spinner is already running, then posts the
     * current range and tree node. The response goes to onFreigabeListLoaded.
     */
    public void loadFreigabeList() {
        if (!swipeRefresh.isRefreshing()) {
            progressDialog = new ProgressDialog(getActivity(), R.style.LoadingProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.show();
        }
        cPortalgetFreigabelisteV2Request request = new cPortalgetFreigabelisteV2Request(context);
        request.SessionID = ThisApplication.sessionManager.getSessionId();
        request.von = AppUtils.formatDateDefault(fromDate, "yyyyMMdd");//Format YYYYMMDD
        request.bis = AppUtils.formatDateDefault(toDate, "yyyyMMdd");//Format YYYYMMDD
        // navid and navtyp together name the tree node. nlid carries the stored branchId.
        request.navid = ThisApplication.sessionManager.treeSelectedId;//ID des Navigationpunktes im Baum
        request.navtyp = String.valueOf(ThisApplication.sessionManager.treeLevel);
        request.nlid = ThisApplication.sessionManager.branchId;
        String stringRequest = PortalUtils.buildEncodedParams(context, request);
        String METHOD_NAME = "/Api/Portal/V1/getFreigabelisteV2?";
        PortalUtils.postForm(context, METHOD_NAME, stringRequest, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj postResponse) {
                // Code -1 resets the indicators and shows only ErrorText here. Every other code is
                // passed to onFreigabeListLoaded, which resets them again.
                switch (postResponse.Code) {
                    case -1:
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {
                        }
                        swipeRefresh.setRefreshing(false);
                        if (!isAdded()) {
                            return;
                        }
                        AppUtils.showMessageDialog(context, postResponse.ErrorText, getString(R.string.dialog_hint_title),
                                getString(R.string.dialog_ok_button), 0, true);
                        break;
                    default:
                        onFreigabeListLoaded(postResponse);
                        break;

                }
            }
        });
    }

    /**
     * Sends the checked adapter ids as JSON in the Data field, together with the same range and
     * tree level that the list was loaded with. The response goes to onFreigabeSaved.
     */
    public void submitFreigabe() {
        cFreigabe freigabe = new cFreigabe();
        // Every submit gets a new random id, so sending the same selection twice produces two
        // requests with different ids.
        freigabe.FreigabeID = UUID.randomUUID().toString();
        freigabe.Freigabeliste = adapter.getCheckedIds();
        Gson gson = new Gson();
        String json = gson.toJson(freigabe);
        // The same dialog rule as in loadFreigabeList applies: no dialog while the pull spinner is
        // shown.
        if (!swipeRefresh.isRefreshing()) {
            progressDialog = new ProgressDialog(getActivity(), R.style.LoadingProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.show();
        }
        cPortalsetFreigabeV2Request request = new cPortalsetFreigabeV2Request(context);
        request.SessionID = ThisApplication.sessionManager.getSessionId();
        request.von = AppUtils.formatDateDefault(fromDate, "yyyyMMdd");//Format YYYYMMDD
        request.bis = AppUtils.formatDateDefault(toDate, "yyyyMMdd");//Format YYYYMMDD
        // Unlike the list request, nlid here carries treeSelectedId, and no navid is set.
        request.nlid = ThisApplication.sessionManager.treeSelectedId;//ID des Navigationpunktes im Baum
        request.navtyp = String.valueOf(ThisApplication.sessionManager.treeLevel);
        request.Data = json;
        String stringRequest = PortalUtils.buildEncodedParams(context, request);
        String METHOD_NAME = "/Api/Portal/V1/setFreigabeV2?";
        PortalUtils.postForm(context, METHOD_NAME, stringRequest, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj postResponse) {
                switch (postResponse.Code) {
                    case -1:
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {
                        }
                        if (!isAdded()) {
                            return;
                        }
                        AppUtils.showMessageDialog(context, postResponse.ErrorText, getString(R.string.dialog_hint_title),
                                getString(R.string.dialog_ok_button), 0, true);
                        break;
                    default:
                        onFreigabeSaved(postResponse);
                        break;

                }
            }
        });
    }

    public void reloadList() {
        // Level -1 means no node is selected. Only the title changes, no request is sent, and rows
        // from an earlier load stay in the list.
        if (ThisApplication.sessionManager.treeLevel == -1) {
            titleView.setText(getString(R.string.freigabe_no_customer));
        } else {
            loadFreigabeList();
        }
    }

    @Override
    public void onRefresh() {
        reloadList();
    }

    /**
     * Turns gestures on the date switcher into range changes. Horizontal flings move the range one
     * step, and a confirmed single tap opens the date picker.
     */
    class DateSwipeListener extends GestureDetector.SimpleOnGestureListener {
        final String tag = DateSwipeListener.class.getSimpleName();
        /**
         * Distances are compared against MotionEvent pixel coordinates, and the velocity limit
         * against the detector's pixels per second.
         */
        private static final int SWIPE_MIN_DISTANCE = 80;
        private static final int SWIPE_MAX_OFF_PATH = 400;
        private static final int SWIPE_THRESHOLD_VELOCITY = 70;

        /**
         * Returning true here keeps the detector tracking the gesture; otherwise fling and tap
         * callbacks would not follow.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            Log.d(tag, " on filing event, first velocityX :" + velocityX + " second velocityY" + velocityY);
            try {
                // A fling that drifts more than 400 pixels vertically is treated as a
                // non-horizontal gesture and ignored.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                Boolean right = null;
                // Moving left by over 80 pixels, with the start to the right of the end, moves the
                // range forward. Moving right moves it back. Both directions also need a
                // horizontal speed above 70.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    right = true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    right = false;
                } else {
                    return false;
                }
                shiftDateRange(right);

            } catch (Exception e) {
                // nothing
            }
            // Returns false even after shifting. Any exception inside the gesture handling is
            // swallowed, leaving the range as far as it got.
            return false;
        }

        void shiftDateRange(Boolean forward) {
            long mydiff = AppUtils.daysBetween(fromDate, toDate);
            // Both ends move by the absolute value of one less than daysBetween, so the length of
            // the range stays the same. For example, a result of 8 moves forward by 7 or back by
            // -7, and a result of 0 moves by 1.
            int distance = (int) ((Math.abs(mydiff - 1)) * (forward ? 1 : -1));
            fromDate = AppUtils.addDaysAtMidnight(fromDate, distance);
            toDate = AppUtils.addDaysAtMidnight(toDate, distance);
            dateSwitcher.setText(AppUtils.formatDateDefault(fromDate, "dd.MM.yyyy") + " - " + AppUtils.formatDateDefault(toDate, "dd.MM.yyyy"));
            reloadList();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Intent startPickerIntent = new Intent(context, DatePickActivity.class);
            // The picker receives the current range as yyyyMMdd strings under the keys that
            // datePickLauncher reads back.
            startPickerIntent.putExtra("von", AppUtils.formatDateDefault(fromDate, "yyyyMMdd"));//Format YYYYMMDD
            startPickerIntent.putExtra("bis", AppUtils.formatDateDefault(toDate, "yyyyMMdd"));//Format YYYYMMDD
            datePickLauncher.launch(startPickerIntent);
            return super.onSingleTapConfirmed(e);
        }

    }

    /**
     * Registered as a field initializer, so registration happens while the fragment is being
     * constructed, as the result API requires.
     */
    ActivityResultLauncher<Intent> datePickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            int resultCode = result.getResultCode();
            Intent data = result.getData();
            if (resultCode == Activity.RESULT_OK) {
                // A missing "changed" extra counts as changed. Only an explicit false returns
                // early, without redisplaying or reloading.
                boolean changed = data.getBooleanExtra("changed", true);
                if (!changed) {
                    return;
                }
                fromDate = AppUtils.parseDate(data.getStringExtra("von"), "yyyyMMdd");
                toDate = AppUtils.parseDate(data.getStringExtra("bis"), "yyyyMMdd");
            }
            // Also reached when the picker is cancelled, so the current range is shown again and
            // reloaded.
            dateSwitcher.setText(AppUtils.formatDateDefault(fromDate, "dd.MM.yyyy") + " - " + AppUtils.formatDateDefault(toDate, "dd.MM.yyyy"));
            reloadList();
        }

    });

    /**
     * Handles the tree picker result. A non-OK result leaves the state as it is and loads nothing.
     */
    ActivityResultLauncher<Intent> treeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            int resultCode = result.getResultCode();
            Intent data = result.getData();
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A missing level extra defaults to 0, the root. Without data, the previous
                    // level and id are kept but the list still reloads.
                    ThisApplication.sessionManager.treeLevel = data.getIntExtra("Tree_Ebene", 0);
                    ThisApplication.sessionManager.treeSelectedId = data.getStringExtra("sID");
                }
                // Shows the stored customer text until the reload's response replaces the button
                // text with the server's navigation lines.
                String title = ThisApplication.sessionManager.customerText;
                navButton.setText(title);
                reloadList();
            }
        }

    });
}
