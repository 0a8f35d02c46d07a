/*
 * Shows a one-day shift list fetched from the portal endpoint getPlandaySchichtenV2 for the day
 * picked in a calendar, narrowed by a search text and a StatusFilter chosen in a bottom sheet.
 * onCreate enables the options menu, onCreateView binds the views, and onViewCreated creates the
 * JsonFilterAdapter and runs the first load unless the session's customerId is empty. loadSchedule
 * is triggered again by a date tap, a swipe refresh or a successful return from
 * TreeNavigationActivity, and its callback routes results into onScheduleResponse. searchQuery and
 * statusFilter are shared state that is reapplied to the adapter after every filter change and
 * every load. The search and filter menu views exist only after onCreateOptionsMenu has run.
 */
package app.branch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.Date;

import app.adapters.JsonFilterAdapter;
import app.api.ResponseCallback;
import app.filters.StatusFilter;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.PortalUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.TreeNavigationActivity;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalgetPlandaySchichtenV2Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

/**
 * Shift schedule for the day selected in the calendar, with text search and a status filter.
 */
public class ScheduleFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener,
                   DialogInterface.OnDismissListener {

    // ── UI ─────────────────────────────────────────────────────────────────
    public Context context;
    /**
     * Created in onViewCreated. The search listener, the filter sheet and the load result all push
     * data or filter settings into it, so none of them may run before onViewCreated.
     */
    private JsonFilterAdapter adapter;
    private ListView listView;
    private UIRSPTButton navButton;
    private MaterialCalendarView calendarView;
    private SwipeRefreshLayout swipeRefresh;

    private MenuItem searchItem;
    private SearchView searchView;
    private MenuItem filterItem;
    /**
     * Non-null only while a load that started outside a swipe refresh is pending. Every response
     * path dismisses it and resets it to null.
     */
    private ProgressDialog progressDialog = null;

    // ── Filter state ────────────────────────────────────────────────────────
    private StatusFilter statusFilter = StatusFilter.NONE;

    /** Current query text forwarded to the adapter when the status filter changes. */
    private String searchQuery = "";

    // ── Section info ────────────────────────────────────────────────────────
    private String userId;
    private String navTitle;
    private int treeLevel;

    // ── Search listener ─────────────────────────────────────────────────────
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            TextUtils.isEmpty(query);
            // Returning true marks the submit as handled by this listener, so SearchView performs
            // no default search action; filtering happens entirely in onQueryTextChange.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String text) {
            // Runs on every text change. The text is stored before filtering so later
            // status-filter changes and reloads reuse it. setFilterMode comes first so each pass
            // combines both filters; e.g. with BESTAETIGTE active, typing "a" then "ab" runs two
            // passes over the full data, the second with "ab".
            showKeyboard();
            searchQuery = text;
            adapter.setFilterMode(statusFilter);
            adapter.getFilter().filter(searchQuery);
            return true;
        }
    };

    // ── Calendar date listener ───────────────────────────────────────────────
    OnDateSelectedListener dateListener = new OnDateSelectedListener() {
        @Override
        public void onDateSelected(MaterialCalendarView widget,
                                   CalendarDay date,
                                   boolean selected) {
            // The tapped date is selected again whatever the selected flag says, so loadSchedule's
            // getSelectedDate() always returns that day, even when the callback reports a
            // deselection.
            widget.clearSelection();
            widget.setSelectedDate(date);
            loadSchedule();
        }
    };

    // ── Nav button click ─────────────────────────────────────────────────────
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, TreeNavigationActivity.class);
            // Request code 26 is the one onActivityResult matches to take over the chosen tree
            // node and reload.
            startActivityForResult(i, 26);
        }
    };

    // ────────────────────────────────────────────────────────────────────────
    // Helpers
    // ────────────────────────────────────────────────────────────────────────

    private void clearSearch() {
        // Empties the stored query, the text field and the SearchView query (false means no
        // submit). It then collapses both the action view and the menu item and refilters with
        // empty text. The adapter's filter mode is untouched, so the status filter stays in
        // effect.
        searchQuery = "";
        ((EditText) searchView.findViewById(selronor.randstad.com.selronor.R.id.search_src_text)).setText(searchQuery);
        searchView.setQuery(searchQuery, false);
        searchView.onActionViewCollapsed();
        searchItem.collapseActionView();
        adapter.getFilter().filter(searchQuery);
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without marking it as an explicit user request.
        // Because this is called from onQueryTextChange, the request repeats on every keystroke.
        inputMethodManager.showSoftInput(searchView.findViewById(selronor.randstad.com.selronor.R.id.search_src_text), InputMethodManager.SHOW_IMPLICIT);
    }

    private void showStatusFilterSheet() {
        // The sheet is rebuilt each time the filter item is chosen. Back and outside touches are
        // disabled, so only one of its four buttons can close it.
        View contentView = getLayoutInflater().inflate(selronor.randstad.com.selronor.R.layout.filter_bottom_sheet, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The behavior is taken from the container the dialog wraps the content in. Setting
        // STATE_EXPANDED opens the sheet fully instead of at its peek height.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        contentView.findViewById(selronor.randstad.com.selronor.R.id.filterAll)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each status button follows the same steps: store the mode, push it to
                        // the adapter, refilter with the current searchQuery so the typed text
                        // still applies, refresh the nav button and close. The cancel button only
                        // closes.
                        statusFilter = StatusFilter.NONE;
                        adapter.setFilterMode(statusFilter);
                        adapter.getFilter().filter(searchQuery);
                        updateNavButtonText();
                        dialog.dismiss();
                    }
                });

        contentView.findViewById(selronor.randstad.com.selronor.R.id.filterBestaetigte)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusFilter = StatusFilter.BESTAETIGTE;
                        adapter.setFilterMode(statusFilter);
                        adapter.getFilter().filter(searchQuery);
                        updateNavButtonText();
                        dialog.dismiss();
                    }
                });

        contentView.findViewById(selronor.randstad.com.selronor.R.id.filterUnbestaetigte)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusFilter = StatusFilter.UN_BESTAETIGTE;
                        adapter.setFilterMode(statusFilter);
                        adapter.getFilter().filter(searchQuery);
                        updateNavButtonText();
                        dialog.dismiss();
                    }
                });

        contentView.findViewById(selronor.randstad.com.selronor.R.id.filterCancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    // ────────────────────────────────────────────────────────────────────────
    // Options menu
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs only because onCreate calls setHasOptionsMenu(true). searchItem, searchView and
        // filterItem are assigned nowhere else, so clearSearch and onRefresh depend on this having
        // run.
        inflater.inflate(selronor.randstad.com.selronor.R.menu.menu_schichten, menu);
        filterItem = menu.findItem(selronor.randstad.com.selronor.R.id.action_filter);
        searchItem = menu.findItem(selronor.randstad.com.selronor.R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setBackgroundColor(Color.WHITE);
        searchView.setOnQueryTextListener(queryListener);
        searchView.setQueryHint(context.getString(selronor.randstad.com.selronor.R.string.search_hint));

        // The close button is routed to clearSearch, so it clears the stored query and the list
        // filter, not just the visible text.
        ImageView closeButton = (ImageView) searchView.findViewById(selronor.randstad.com.selronor.R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // While search is expanded the filter item is hidden, and it returns on detach.
                // The field is refilled with searchQuery so reopening search shows the text that
                // is still filtering the list.
                filterItem.setVisible(false);
                EditText et = (EditText) searchView.findViewById(selronor.randstad.com.selronor.R.id.search_src_text);
                et.setText(searchQuery);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                filterItem.setVisible(true);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    // ────────────────────────────────────────────────────────────────────────
    // Inflate UI
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View rootView = inflater.inflate(selronor.randstad.com.selronor.R.layout.schichtplan_layout, container, false);

        // context is a public field. It is filled from the hosting activity only if nothing has
        // set it yet.
        if (context == null) {
            context = getActivity();
        }

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(selronor.randstad.com.selronor.R.id.kommtwohinxml);
        // Pull-to-refresh calls this fragment's onRefresh.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                selronor.randstad.com.selronor.R.color.colorAccent,
                selronor.randstad.com.selronor.R.color.teamSchwarzGrau,
                selronor.randstad.com.selronor.R.color.colorPrimaryDark);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(selronor.randstad.com.selronor.R.id.kommtwohinxml);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                selronor.randstad.com.selronor.R.color.colorAccent,
                selronor.randstad.com.selronor.R.color.teamSchwarzGrau,
                selronor.randstad.com.selronor.R.color.colorPrimaryDark);

        calendarView = (MaterialCalendarView) rootView.findViewById(selronor.randstad.com.selronor.R.id.calendarView);
        // Edits to the calendar state take effect only on commit(). Here they make weeks start on
        // Monday.
        calendarView.state()
                .edit()
                .setFirstDayOfWeek(Calendar.MONDAY)
                .commit();

        // Single selection with today preselected guarantees that the first loadSchedule in
        // onViewCreated has a date to read. Days outside the shown month cannot be tapped.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        calendarView.setAllowClickDaysOutsideCurrentMonth(false);
        calendarView.setSelectedDate(new Date());
        calendarView.setOnDateChangedListener(dateListener);

        listView = (ListView) rootView.findViewById(selronor.randstad.com.selronor.R.id.maintableWithFooter);

        navButton = (UIRSPTButton) rootView.findViewById(selronor.randstad.com.selronor.R.id.btn_nav);
        navButton.setOnClickListener(navClickListener);

        // Session values are copied when the view is created; the methods below read
        // sessionManager directly instead.
        userId = ThisApplication.sessionManager.customerId;
        navTitle = ThisApplication.sessionManager.customerText;
        treeLevel = ThisApplication.sessionManager.treeLevel;

        return rootView;
    }

    // ────────────────────────────────────────────────────────────────────────
    // onOptionsItemSelected – menu item selected
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item opens the status sheet. The search item is consumed with true, and any
        // other id falls through to the superclass.
        switch (item.getItemId()) {
            case selronor.randstad.com.selronor.R.id.action_filter:
                showStatusFilterSheet();
                return true;

            case selronor.randstad.com.selronor.R.id.action_search:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ────────────────────────────────────────────────────────────────────────
    // onResume – toolbar setup
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public void onResume() {
        super.onResume();
        // The context fallback is repeated because onResume can run without onCreateView having
        // set it first.
        if (context == null) {
            context = getActivity();
        }
        // The toolbar widgets are static fields on MainActivity shared by all screens, so each
        // resume writes this screen's title, colors and background again.
        MainActivity.titleView.setText(context.getString(selronor.randstad.com.selronor.R.string.toolbar_heading_schichtplan));
        MainActivity.currentTitle = context.getString(selronor.randstad.com.selronor.R.string.toolbar_heading_schichtplan);
        MainActivity.titleView.setTextColor(ContextCompat.getColor(context, selronor.randstad.com.selronor.R.color.white));
        MainActivity.titleBar.setBackgroundColor(ContextCompat.getColor(context, selronor.randstad.com.selronor.R.color.colorPrimary));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);

        MainActivity.titleBar.setBackgroundColor(getResources().getColor(selronor.randstad.com.selronor.R.color.colorPrimary));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);

        // When AppState.openedFromHome is set, the menu button and the title both return to the
        // home fragment and rebuild the drawer toggle. Otherwise only the icon is changed and no
        // click listeners are set here.
        if (AppState.openedFromHome) {
            MainActivity.menuButton.setBackgroundResource(selronor.randstad.com.selronor.R.drawable.icon_home_50px);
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
            MainActivity.menuButton.setBackgroundResource(selronor.randstad.com.selronor.R.drawable.menu_icon);
        }

        // Session tree fields can change while the fragment is paused, so the nav label is
        // recomputed on every resume.
        updateNavButtonText();
    }

    // ────────────────────────────────────────────────────────────────────────
    // View created
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Runs after onCreateView, so navButton, listView and calendarView already exist.
        updateNavButtonText();

        // The adapter gets its first data before any load runs: null when there is no customer,
        // otherwise the result of loadSchedule.
        adapter = new JsonFilterAdapter(context);
        listView.setAdapter(adapter);

        if (ThisApplication.sessionManager.customerId.equals("")) {
            adapter.setData(null);
        } else {
            loadSchedule();
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // Schedule load
    // ────────────────────────────────────────────────────────────────────────

    public void onScheduleResponse(DefaultResponseObj respObj) {
        try {
            // When the load came from a swipe refresh, no dialog was created and progressDialog is
            // null. The resulting exception is swallowed so the spinner below still stops.
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ex) {
        }
        swipeRefresh.setRefreshing(false);

        // Cleanup runs before this check so the dialog and spinner stop even if the fragment was
        // detached while the request was pending. The adapter and dialogs need an attached
        // fragment.
        if (!isAdded()) {
            return;
        }

        switch (respObj.Code) {
            // On code 0, a missing or non-array "List" leaves the fresh empty array, so the list
            // empties rather than keeping the previous day's rows.
            case 0:
                JSONObject resObj = respObj.Obj;
                JSONArray jsonArray = new JSONArray();
                try {
                    jsonArray = resObj.getJSONArray("List");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The current status filter and searchQuery are reapplied to the new rows, so
                // switching days keeps the user's filters.
                adapter.setData(jsonArray);
                adapter.setFilterMode(statusFilter);
                adapter.getFilter().filter(searchQuery);
                break;

            // loadSchedule's callback handles code -1 itself and never passes it here, so this
            // fixed network message appears only when other code calls this method with -1.
            case -1:
                AppUtils.showMessageDialog(context,
                        "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",
                        context.getString(selronor.randstad.com.selronor.R.string.dialog_ok_btn),
                        context.getString(selronor.randstad.com.selronor.R.string.dialog_error_title),
                        0, true);
                break;

            // Any other nonzero code shows the server's ErrorText.
            default:
                AppUtils.showMessageDialog(context,
                        respObj.ErrorText,
                        context.getString(selronor.randstad.com.selronor.R.string.dialog_ok_btn),
                        context.getString(selronor.randstad.com.selronor.R.string.dialog_error_title),
                        0, true);
                break;
        }
    }

    public void loadSchedule() {
        // During a pull-to-refresh the layout's own spinner shows progress, so the blocking dialog
        // is created only for other triggers.
        if (!swipeRefresh.isRefreshing()) {
            progressDialog = new ProgressDialog(context, selronor.randstad.com.selronor.R.style.AppTheme_Dark_Dialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.show();
        }

        // Both bounds are the same yyyyMMdd string of the selected day, so the request covers
        // exactly one day.
        String from = AppUtils.formatDateDefault(calendarView.getSelectedDate().getDate(), "yyyyMMdd");
        String to = AppUtils.formatDateDefault(calendarView.getSelectedDate().getDate(), "yyyyMMdd");

        String sessionId = ThisApplication.sessionManager.getSessionId();
        String nlid = ThisApplication.sessionManager.branchId;

        cPortalgetPlandaySchichtenV2Request request =
                new cPortalgetPlandaySchichtenV2Request(context);
        request.SessionID = sessionId;
        request.von = from;
        request.bis = to;
        // navid and navtyp come from the session tree fields that onActivityResult updates.
        // treeLevel is sent as a decimal string, e.g. 2 becomes "2".
        request.navid = ThisApplication.sessionManager.treeSelectedId;
        request.navtyp = String.valueOf(ThisApplication.sessionManager.treeLevel);
        request.nlid = nlid;

        // The request fields are encoded into form parameters and posted to the endpoint path,
        // whose trailing "?" is part of the string passed in.
        String params = PortalUtils.buildEncodedParams(context, request);
        PortalUtils.postForm(context, "/Api/Portal/getPlandaySchichtenV2?", params, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj respObj) {
                // Code -1 is handled here with the server's ErrorText instead of the fixed text in
                // onScheduleResponse. The isAdded check comes before getString because
                // Fragment.getString needs an attached fragment.
                if (respObj.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception ex) {
                    }
                    swipeRefresh.setRefreshing(false);
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showMessageDialog(context,
                            respObj.ErrorText,
                            getString(selronor.randstad.com.selronor.R.string.dialog_ok_btn),
                            getString(selronor.randstad.com.selronor.R.string.dialog_error_title),
                            0, true);
                } else {
                    // Every other code, success or server error, goes through the shared response
                    // handling.
                    onScheduleResponse(respObj);
                }
            }
        });
    }

    // ────────────────────────────────────────────────────────────────────────
    // Nav button text
    // ────────────────────────────────────────────────────────────────────────

    public void updateNavButtonText() {
        // A treeLevel other than -1 shows the session's customerText. When it is -1, a fixed
        // string resource is shown.
        if (ThisApplication.sessionManager.treeLevel != -1) {
            SpannableString navText = new SpannableString(ThisApplication.sessionManager.customerText);
            navText.setSpan(new RelativeSizeSpan(0.8F),
                    ThisApplication.sessionManager.customerText.length(), navText.length(), 0);
            navButton.setText(navText);
        } else {
            navButton.setText(context.getString(selronor.randstad.com.selronor.R.string.schichtplan_nav_alle_btn));
        }
    }

    // ── Popup dismiss listener ───────────────────────────────────────────────

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    // ────────────────────────────────────────────────────────────────────────
    // SwipeRefresh
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public void onRefresh() {
        // Without a customer there is nothing to load, so the spinner started by the pull stops at
        // once.
        if (ThisApplication.sessionManager.customerId.equals("")) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        // A refresh resets both the text and status filters and collapses search before reloading,
        // so the refreshed list shows all rows. setQuery uses false so nothing is submitted.
        searchQuery = "";
        statusFilter = StatusFilter.NONE;
        searchView.setQuery("", false);
        searchView.onActionViewCollapsed();
        searchItem.collapseActionView();
        adapter.setFilterMode(statusFilter);
        adapter.getFilter().filter(searchQuery);
        loadSchedule();
    }

    // ────────────────────────────────────────────────────────────────────────
    // Result of the tree navigation
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 26 from the nav button is handled, and only with RESULT_OK. Any other result
        // leaves the session and list unchanged and does not reload.
        switch (requestCode) {
            case 26:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Tree level is read from "Tree_Ebene" (0 if absent) and the node id from
                        // "sID" (null if absent). Both feed navtyp and navid in the following
                        // loadSchedule.
                        ThisApplication.sessionManager.treeLevel = data.getIntExtra("Tree_Ebene", 0);
                        ThisApplication.sessionManager.treeSelectedId = data.getStringExtra("sID");
                    }
                    String navButtonTitle = ThisApplication.sessionManager.customerText;
                    // The label is set to plain customerText here, and updateNavButtonText
                    // recomputes it on the next resume.
                    navButton.setText(navButtonTitle);
                    loadSchedule();
                    break;
                }
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // onCreate
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would never run, searchView and searchItem would stay
        // null, and clearSearch and onRefresh would fail when they use them.
        setHasOptionsMenu(true);
    }
}
