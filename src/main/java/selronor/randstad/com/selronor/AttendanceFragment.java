/*
 * Shows a list of attendance entries for one chosen day and one chosen node of a navigation tree,
 * loads them from the portal API and lets a search field filter them. The day is held in
 * selectedDate. A horizontal fling on the date switcher moves it one day, and a tap opens a date
 * picker whose choice comes back through onDateTimeSelected. The tree node comes back from
 * TreeNavigationActivity through onActivityResult under request code 26. Each of these changes,
 * pull-to-refresh and onViewCreated end in loadAttendances, which posts the request and sends the
 * reply on to handleResponse to fill the adapter. Tree level, ids and labels are read from and
 * written to the shared ThisApplication.sessionManager.
 */
package selronor.randstad.com.selronor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.adapters.EmployeeListAdapter;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.PortalUtils;

import app.api.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalgetAnwesenheitenV3Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.DateTimePickerFragment;
import selronor.randstad.com.selronor.view_components.PickerType;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

/**
 * Acts as the swipe layout's refresh listener and as the date picker's selection listener;
 * showDatePicker registers this fragment as the picker's target fragment.
 */
public class AttendanceFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, DateTimePickerFragment.DateTimeSelectionListener
{
    /**
     * Filled lazily from getActivity() by whichever of onCreate, onCreateView or onResume runs
     * first with it still null.
     */
    Context context;
    private AttendanceFragment thisFragment;

    private SwipeRefreshLayout refreshLayout;

    private SearchView searchView;
    private MenuItem searchMenuItem;

    private ListView listView;
    private EmployeeListAdapter adapter;
    private ProgressDialog progressDialog = null;

    /**
     * These three formats are used only in onSingleTapConfirmed, to build the yyyyMMdd string
     * handed to the picker; they use the device default locale.
     */
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");

    /**
     * Created in onCreateView as the current moment and then changed in place by shiftDate and
     * onDateTimeSelected; its day is sent as the request's tag.
     */
    private Calendar selectedDate;
    private TextSwitcher dateSwitcher;
    private UIRSPTButton dateButton;

    private SharedPreferences preferences;

    public AttendanceFragment() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);

        super.onCreateOptionsMenu(menu, inflater);

        // The item is kept in a field so that the close button and onRefresh can collapse it
        // later.
        this.searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setBackgroundColor(Color.WHITE);
        searchView.setOnQueryTextListener(searchListener);
        searchView.setQueryHint(context.getString(R.string.title_attendance));
        // Replaces the default close behaviour: the text, the query and the expanded state are all
        // reset, and then the adapter filter is cleared.
        ImageView closeButton = (ImageView)searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
                //Clear the text from EditText view
                et.setText("");
                //Clear query, first set to blank, second argument false
                searchView.setQuery("", false);
                //Collapse search view (icon view)
                searchView.onActionViewCollapsed();
                //Collapse menu item that is containing it
                searchMenuItem.collapseActionView();

                // An empty filter string makes the adapter show the full loaded list again.
                adapter.getFilter().filter("");

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        if (context == null)
            context = getActivity();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.component_fragment_attendance, container, false);

        // Stored so that the inner DateGestureListener can pass this fragment as the picker's
        // target.
        thisFragment = this;

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh_id);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.RandstadBlau, R.color.RandstadRot, R.color.RandstadMarkt);

        dateButton = (UIRSPTButton) view.findViewById(R.id.abwesenheitButton);
        // This is only a first label; updateDateButton at the end of this method replaces it
        // according to the tree level.
        dateButton.setText(ThisApplication.sessionManager.customerText);
        dateButton.setOnClickListener(treeClickListener);

        dateSwitcher = (TextSwitcher)view.findViewById(R.id.absence_date_switcher);
        // A TextSwitcher needs this factory to create the TextViews it swaps between when setText
        // is called.
        dateSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {

                TextView TxtView = new TextView(context);

                TxtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP );
                TxtView.setTextSize(18);

                TxtView.setTextColor(context.getColor(R.color.RandstadBlauLight));

                return TxtView;
            }
        });

        // The German locale fixes the calendar's week rules; the date starts at the current day
        // and time.
        selectedDate = Calendar.getInstance(Locale.GERMAN);

        // The shown label starts as today's date, which matches the initial value of selectedDate.
        dateSwitcher.setText(AppUtils.getFormattedToday(context));

        DateGestureListener dateGestureListener = new DateGestureListener();

        final GestureDetector gestureDetector = new GestureDetector(context, dateGestureListener);

        // The result is passed through from the detector. Because onDown returns true, the down
        // event counts as handled, so the switcher keeps getting the later move and up events that
        // onFling needs.
        View.OnTouchListener gestureListener =  new View.OnTouchListener () {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    return true;
                }
                return false;
            }
        };
        dateSwitcher.setOnTouchListener(gestureListener);
        updateDateButton();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (context == null)
            context = getActivity();

        // The title, colours and menu button are static members of MainActivity shared by all
        // fragments, so each time this fragment resumes it sets them again for itself.
        MainActivity.titleView.setText(context.getString(R.string.title_attendance));
        MainActivity.currentTitle = context.getString(R.string.title_attendance);
        MainActivity.titleView.setTextColor(ContextCompat.getColor(context, R.color.RandstadWeiss));
        MainActivity.titleBar.setBackgroundColor(ContextCompat.getColor(context, R.color.RandstadBlauLight));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);

        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.RandstadBlauLight));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);

        // When the screen was opened from home, the menu button becomes a back arrow, and both it
        // and the title area return to the home fragment and restore the drawer toggle.
        if (AppState.openedFromHome) {
            MainActivity.menuButton.setBackgroundResource(R.drawable.backarrow);
            MainActivity.menuButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppState.mainActivity.showHomeFragment();
                            AppUtils.setupDrawerToggle();
                        }
                    });
            MainActivity.titleContainer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppState.mainActivity.showHomeFragment();
                            AppUtils.setupDrawerToggle();
                        }
                    });
        } else {
            MainActivity.menuButton.setBackgroundResource(R.drawable.ic_menu);
        }

        // Rebuilds the tree label on every resume, so a changed selection in sessionManager is
        // shown.
        updateDateButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The adapter is created here, after onCreateView has set selectedDate and refreshLayout,
        // because loadAttendances needs all three.
        listView = getListView();

        adapter = new EmployeeListAdapter(context);

        listView.setAdapter(adapter);

        loadAttendances();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not be called, and the search
        // view would not be set up.
        setHasOptionsMenu(true);

        if (context == null)
            context = getActivity();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 26 is the request code used by treeClickListener when it starts TreeNavigationActivity.
        switch (requestCode) {
            case 26:
                if (resultCode == Activity.RESULT_OK) {
                    // With no data intent the old tree level and id stay as they were, but the
                    // list is still reloaded.
                    if (null != data) {
                        ThisApplication.sessionManager.treeLevel = data.getIntExtra("Tree_Ebene",0);
                        ThisApplication.sessionManager.treeSelectedId = data.getStringExtra("sID");
                    }
                    // Path selected has changed
                    // Lets reload the data
                    String title = ThisApplication.sessionManager.customerText;

                    // Only the customer text is set here; the label with more lines is built by
                    // updateDateButton.
                    dateButton.setText(title);
                    loadAttendances();
                }
                break;
            default:
                break;
        }
    }

    // SearchView listener
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Submitting is consumed without action, because the list is already filtered on each
            // keystroke.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
                adapter.getFilter().filter(query);

            return true;
        }
    };

    private void onDataLoaded()
    {

    }

    public void handleResponse(DefaultResponseObj defaultResponseObj)
    {
        try {
            // If the load was a swipe refresh no dialog was created, so the field is null and the
            // exception is caught. It is also null when the loadAttendances callback has already
            // dismissed the dialog before calling this method.
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ex)
        {
            // dialog may not have been created
        }

        refreshLayout.setRefreshing(false);

        // Spinners are stopped first. If the fragment is no longer attached, the method stops
        // before it shows dialogs that need getActivity() or updates the list.
        if (!isAdded()) return;

        switch (defaultResponseObj.Code) {
            case -1: {
                AppUtils.showMessageDialog(getActivity(), "Server nicht erreichbar.\n" +
                                "Bitte prüfen Sie Ihre Internetverbindung..\n" +
                                "Bitte prüfen Sie Ihre Internetverbindung. " + defaultResponseObj.ErrorText,
                        context.getString(R.string.app_name), context.getString(R.string.label_confirm_ok),
                        0,true);

            }
            break;
            case 0 : {
                // On success the reply's Obj holds the entries under the key "List". If parsing
                // fails, the trace is printed and the adapter keeps its old data.
                JSONObject jObj = defaultResponseObj.Obj;

                try {
                    JSONArray list = jObj.getJSONArray("List");
                    this.adapter.setData(list);
                    adapter.notifyDataSetChanged();
                    onDataLoaded();
                } catch (JSONException ex)
                {
                    ex.printStackTrace();
                }

            }
            break;
            default:
            {
                // For any other code the server's ErrorText is shown in a message dialog.
                AppUtils.showMessageDialog(getActivity(), defaultResponseObj.ErrorText,
                        context.getString(R.string.app_name), context.getString(R.string.label_confirm_ok),
                        0,true);

                return;
            }
        }
    }

    public void loadAttendances()
    {
        // A swipe refresh already shows its own spinner, so the blocking dialog is shown only for
        // other loads.
        if (!refreshLayout.isRefreshing())
        {
            // set a progress bar, but only if this is not a swipe refresh
            progressDialog = new ProgressDialog(getActivity(),R.style.AppTheme_Dark_Dialog);
            // The dialog cannot be cancelled, so the user waits until the reply dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

            progressDialog.show();
        }

        // The request date is written as a four-digit year, a two-digit month and a two-digit day
        // with no separators.
        SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyyMMdd");

        String session = ThisApplication.sessionManager.getSessionId();
        String dateString = localDateFormat.format(selectedDate.getTime());
        String branchId = ThisApplication.sessionManager.branchId;
        String sId = ThisApplication.sessionManager.treeSelectedId;
        // The tree level goes out as a decimal string, so the branch level -1 becomes "-1".
        String typ = Integer.toString(ThisApplication.sessionManager.treeLevel);

        // Session, date, branch, tree id and tree level are all copied into the request and then
        // encoded as form parameters.
        cPortalgetAnwesenheitenV3Request request = new cPortalgetAnwesenheitenV3Request(context);

        request.SessionID = session;
        request.tag = dateString;
        request.nlid = branchId;
        request.sId = sId;
        request.typ = typ;

        String sendData = PortalUtils.buildEncodedParams(
                context, request);

        PortalUtils.postForm(context,"/Api/Portal/getAnwesenheitenV3?", sendData, new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj defaultResponseObj) {
                try {
                    // The dialog and the refresh spinner are stopped here, before the reply is
                    // checked.
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception ex)
                {
                    // dialog may not have been created
                }

                refreshLayout.setRefreshing(false);


                switch (defaultResponseObj.Code) {
                    // Code -1 is handled here with its own message and a return, so handleResponse
                    // receives every other code.
                    case -1: {
                        AppUtils.showMessageDialog(context, defaultResponseObj.ErrorText,
                                context.getString(R.string.app_name), context.getString(R.string.label_confirm_ok),
                                0,true);

                        return;
                    }
                    default: {
                        // handleResponse repeats the dismiss, which at that point finds a null
                        // dialog and ignores the exception.
                        handleResponse(defaultResponseObj);

                    }
                    break;
                }
            }
        });
    }

    /**
     * Clears and collapses the search before reloading so that the new list is not filtered by an
     * old query. Because the layout is already refreshing, loadAttendances shows no dialog.
     */
    @Override
    public void onRefresh() {
        // force the search bar to collapse
        searchView.setQuery("", false);

        //Collapse search view (icon view)
        searchView.onActionViewCollapsed();

        //Collapse menu item that is containing it
        searchMenuItem.collapseActionView();

        this.adapter.getFilter().filter("");

        loadAttendances();
    }

    private View.OnClickListener treeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The date button opens tree navigation, not a date picker; the result comes back in
            // onActivityResult.
            Intent getTreeIntent = new Intent(context,TreeNavigationActivity.class);
            // request code 26: tree element selection
            startActivityForResult(getTreeIntent,26);
        }
    };

    @Override
    public void onDateTimeSelected(String tag, Calendar date) {

        // Only the tag "date" is handled, which matches the sTag that onSingleTapConfirmed gives
        // the picker; any other tag is ignored.
        switch (tag)
        {
            case "date":
                // set the date
                int year = date.get(Calendar.YEAR);
                int month = date.get(Calendar.MONTH);
                int day = date.get(Calendar.DAY_OF_MONTH);

                // Only year, month and day are copied from the picker, so the time of day in
                // selectedDate stays unchanged.
                selectedDate.set(year,month,day);

                // The label shows the weekday name and then dd.MM.yyyy, in the locale returned by
                // PortalUtils.
                SimpleDateFormat localDateFormat = new SimpleDateFormat("EEEE dd.MM.yyyy", PortalUtils.getLocale(context));

                dateSwitcher.setText(localDateFormat.format(selectedDate.getTime()));
                loadAttendances();

                break;
        }
    }

    /**
     * Turns gestures on the date switcher into day changes: a fling shifts the date and a single
     * tap opens the date picker.
     */
    class DateGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        final String tag = DateGestureListener.class.getSimpleName();

        /**
         * Moves selectedDate by one day, forward or back, then updates the label and reloads.
         * Calendar.add carries over into the month and year, so going back from day 1 of a month
         * gives the last day of the month before.
         */
        void shiftDate(Boolean forward)
        {
            if (!forward) {
                selectedDate.add(Calendar.DAY_OF_MONTH, -1);
                SimpleDateFormat localDateFormat = new SimpleDateFormat("EEEE dd.MM.yyyy", PortalUtils.getLocale(context));

                dateSwitcher.setText(localDateFormat.format(selectedDate.getTime()));
                loadAttendances();
            }
            if (forward) {
                selectedDate.add(Calendar.DAY_OF_MONTH, 1);
                SimpleDateFormat localDateFormat = new SimpleDateFormat("EEEE dd.MM.yyyy", PortalUtils.getLocale(context));

                dateSwitcher.setText(localDateFormat.format(selectedDate.getTime()));
                loadAttendances();
            }
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning true on down is what lets the GestureDetector go on to report onFling and
            // onSingleTapConfirmed.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {

            Log.d(tag," on filing event, first velocityX :" + velocityX + " second velocityY" + velocityY);

            try {
                // diffAbs is the vertical distance. diff is start X minus end X, so it is positive
                // for a right-to-left swipe.
                float diffAbs = Math.abs(motionEvent.getY() - motionEvent1.getY());
                float diff = motionEvent.getX() - motionEvent1.getX();

                // A fling that moves more than 400 pixels vertically is not treated as a date
                // swipe.
                if (diffAbs > 400.0F)
                    return false;

                // right to left swipe
                Boolean direction = null;

                // A right-to-left swipe moves forward one day. For example, a start x of 500 and
                // an end x of 350 give diff 150, which is above 80, and with a speed above 70 this
                // calls shiftDate(true). The mirror case goes back one day.
                if (diff > 80.0F
                        && Math.abs(velocityX) > 70.0F) {
                    direction = true;

                } else if (-diff > 80.0F
                        && Math.abs(velocityX) > 70.0F) {
                    direction = false;
                }

                if (direction != null) {
                    shiftDate(direction);
                }

            } catch (Exception e) {
            }
            // Returns false even after a shift; the day change has already happened in shiftDate.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // A guard in case the tap arrives while selectedDate is still unset.
            if (selectedDate == null)
                selectedDate = Calendar.getInstance(Locale.GERMAN);


            String sTag = "date";
            PickerType dateType = PickerType.DATE;

            String sDate = "";

            String sYear = yearFormat.format(selectedDate.getTime());
            String sMonth = monthFormat.format(selectedDate.getTime());
            String sDay = dayFormat.format(selectedDate.getTime());

            // The joined parts form the date as yyyyMMdd, the format handed to the picker as
            // sDate.
            sDate = sYear + sMonth + sDay;

            showDatePicker(dateSwitcher,sDate,"",sTag, dateType);

            return super.onSingleTapConfirmed(e);
        }

        public void showDatePicker(View clickedView, String sDate, String sTime,String sTag, PickerType type) {

            String sType ="";

            if (sTag == null) sTag = "";

            // The picker receives the type as a string; for DATE this is "date".
            switch (type) {
                case DATE:
                    sType = "date";
                    break;
                case TIME:
                    sType = "time";
                    break;
                case DATE_TIME:
                    sType = "datetime";
                    break;
            }

            Bundle initial = new Bundle();

            // The picker gets all its starting values through this bundle: view id, date, time,
            // type and the tag it will report back.
            initial.putInt("viewID",clickedView.getId());
            initial.putString("sDate",sDate);
            initial.putString("sTime",sTime);
            initial.putString("sType",sType);
            initial.putString("sTag",sTag);

            DateTimePickerFragment frag = new DateTimePickerFragment();

            frag.setArguments(initial);

            frag.setStyle(DialogFragment.STYLE_NORMAL,R.style.DialogFragmentTheme);

            // Not cancellable, so the dialog closes only through the picker's own controls.
            frag.setCancelable(false);

            // Makes this fragment the picker's target, so the chosen date reaches
            // onDateTimeSelected.
            frag.setTargetFragment(thisFragment,0); // for callback
            frag.show(getActivity().getSupportFragmentManager(), "");

        }

    }

    /**
     * Builds the tree button's label from sessionManager.treeLevel. Level -1 shows the branch
     * text. Levels 0 to 3 show the customer text first and then the deeper selections, in a
     * smaller font. For any other level the label stays as it was.
     */
    public void updateDateButton()
    {
        String subtitle = "";

        int maxItems = ThisApplication.sessionManager.treeLevel;

        switch (maxItems)
        {
            case -1:
            {
                dateButton.setText(ThisApplication.sessionManager.branchText);

            }
            break;
            case 0:
            {
                // At level 0 the second line is the order text when an orderId is set; otherwise
                // it is the hint to pick a section.
                subtitle = ThisApplication.sessionManager.orderId;
                // no selected section label, default to the selection hint
                if (subtitle.equals(""))
                    subtitle = context.getString(R.string.tree_select_section);
                    else
                    subtitle = ThisApplication.sessionManager.orderText;

                SpannableString txt = new SpannableString(ThisApplication.sessionManager.customerText + "\n" + subtitle);
                RelativeSizeSpan res = new RelativeSizeSpan(0.8f);
                // small font
                txt.setSpan(res,ThisApplication.sessionManager.customerText.length(),txt.length(),0);

                dateButton.setText(txt);

            }
            break;
            case 1:
            {
                // At level 1 the order text is always shown; the position text follows it, or the
                // employee hint when no positionId is set.
                subtitle = ThisApplication.sessionManager.positionId;

                if (subtitle.equals(""))
                    subtitle = context.getString(R.string.tree_select_employee);
                else subtitle = ThisApplication.sessionManager.positionText;

                SpannableString txt = new SpannableString(ThisApplication.sessionManager.customerText + "\n" + ThisApplication.sessionManager.orderText +  " - " + subtitle);
                RelativeSizeSpan res = new RelativeSizeSpan(0.8f);
                // small font
                txt.setSpan(res,ThisApplication.sessionManager.customerText.length(),txt.length(),0);

                dateButton.setText(txt);
            }
            break;
            case 2:
            {
                // At level 2 the assignment text goes on a third line, or the attribute hint when
                // no assignmentId is set.
                subtitle = ThisApplication.sessionManager.assignmentId;

                if (subtitle.equals(""))
                    subtitle = context.getString(R.string.tree_select_attribute);
                else subtitle = ThisApplication.sessionManager.assignmentText;

                SpannableString txt = new SpannableString(ThisApplication.sessionManager.customerText + "\n" + ThisApplication.sessionManager.orderText +  " - " + ThisApplication.sessionManager.positionText + "\n" + subtitle);
                RelativeSizeSpan res = new RelativeSizeSpan(0.8f);
                // small font
                txt.setSpan(res,ThisApplication.sessionManager.customerText.length(),txt.length(),0);

                dateButton.setText(txt);

            }
            break;
            case 3:
            {
                // At level 3 the full path is shown with the assignment text, and no hint is
                // checked.
                SpannableString txt = new SpannableString(ThisApplication.sessionManager.customerText + "\n" + ThisApplication.sessionManager.orderText +  " - " + ThisApplication.sessionManager.positionText + "\n" + ThisApplication.sessionManager.assignmentText);
                RelativeSizeSpan res = new RelativeSizeSpan(0.8f);
                // small font
                txt.setSpan(res,ThisApplication.sessionManager.customerText.length(),txt.length(),0);

                dateButton.setText(txt);

            }
            break;
        }
    }

}
