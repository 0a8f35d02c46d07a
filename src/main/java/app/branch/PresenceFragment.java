/*
 * Shows a list of absences for the selected customer over a date range, loaded from the portal
 * server. The range starts from the session's stored dates, or from today through 30 days ahead.
 * Swiping the date label shifts the range, tapping it opens a date picker, and the tree button
 * opens a picker that sets the session's tree level and position. Each change ends in updateList,
 * which either shows one placeholder item when no customer applies or posts a request whose
 * response fills the adapter. The fragment, its listeners and the network callback share fromDate,
 * toDate, the progress dialog and the refresh layout.
 */
package app.branch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.AppointmentAdapter;
import app.api.ResponseCallback;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import selronor.randstad.com.selronor.DatePickActivity;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.TreeNavigationActivity;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalgetAbwesenheitsListV2Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

public class PresenceFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the blocking spinner only while a request started without the swipe indicator is
     * running; otherwise it is null, which is why every dismiss call is wrapped in a try.
     */
    private ProgressDialog progressDialog = null;
    private SwipeRefreshLayout refreshLayout ;
    private AppointmentAdapter adapter;
    PresenceFragment    self;
    /**
     * Public so a host can set it before the view is built; onCreateView and onResume fall back to
     * the hosting activity when it is still null, and every later method relies on it being set.
     */
    public Context      context;
    /**
     * fromDate and toDate bound the queried range; they are sent to the server as yyyyMMdd and
     * shown in the date switcher as dd.MM.yyyy.
     */
    private Date        fromDate;
    private Date        toDate;
    TextSwitcher        dateSwitcher;
    UIRSPTButton        treeButton;


    /**
     * Opens tree navigation under request code 26; onActivityResult reads the chosen tree level
     * and position back into the session.
     */
    private View.OnClickListener  treeClickListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            Intent intent = new Intent(context, TreeNavigationActivity.class);
            startActivityForResult(intent, 26 );
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        self = this;
        View root = inflater.inflate(R.layout.frg_presence, container, false);

        // Must run first, since the app lookup, the view factory and the gesture detector below
        // all use context.
        if (context == null) {context = getActivity();}
        ThisApplication app = (ThisApplication) context.getApplicationContext();

        treeButton = ((UIRSPTButton)root.findViewById(R.id.TreeButton));
        // Customer text is the default label; further down it is replaced by branch text when the
        // tree level is -1.
        treeButton.setText(app.sessionManager.customerText);
        treeButton.setOnClickListener(treeClickListener);


        refreshLayout = (SwipeRefreshLayout)root.findViewById(R.id.listSwiper);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.accentColor1, R.color.accentColor2, R.color.dashboard_bluetext);

        // Session dates take precedence, so a range chosen earlier survives a rebuilt view; only
        // fromDate is checked, so toDate is taken as set together with it.
        if (app.sessionManager.fromDate != null) {
            fromDate = app.sessionManager.fromDate;
            toDate = app.sessionManager.toDate;
        }
        else {
            Calendar today = Calendar.getInstance(Locale.GERMAN);
            fromDate = today.getTime();
            // For example, at 10:15 today fromDate is the current moment and toDate is midnight of
            // the day 30 days later.
            toDate = AppUtils.addDaysAtMidnight(fromDate , 30);
        }

        dateSwitcher =  root.findViewById(R.id.DateSwitcher);
        // The switcher builds its own TextViews through this factory, so the factory must be
        // installed before setText is called.
        dateSwitcher.setFactory( new ViewSwitcher.ViewFactory() {
            public View makeView()
            {
                TextView myText = new TextView(context);
                myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myText.setTextSize(18);
                myText.setTextColor(context.getColor( R.color.dashboard_background_normal));
                return myText;
            }
        });

        dateSwitcher.setText(AppUtils.formatDateDefault(fromDate, "dd.MM.yyyy") + " - " + AppUtils.formatDateDefault(toDate, "dd.MM.yyyy"));

        final GestureDetector detector = new GestureDetector(context, new DateSwipeListener() );
        // The detector's result is passed back. Because onDown returns true, the down event is
        // consumed and the switcher keeps receiving the moves that form a fling or a tap.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            public boolean onTouch(View view,  MotionEvent event) {
                if (detector.onTouchEvent(event))
                    return true;
                else
                    return false;
            }
        };
        dateSwitcher.setOnTouchListener( touchListener);

        // Tree level -1 makes the branch label replace the customer label; updateList treats the
        // same level as having no customer.
        if (app.sessionManager.treeLevel == -1) {
            treeButton.setText(app.sessionManager.branchText);
        }

        return root ;

    }

    /**
     * Turns gestures on the date label into range shifts or into opening the date picker.
     */
    class DateSwipeListener extends GestureDetector.SimpleOnGestureListener {
        final String  tag = DateSwipeListener.class.getSimpleName();

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)  {
            Log.d(tag, " on filing event, first velocityX :" + velocityX + " second velocityY" + velocityY);

            // Stays null unless one of the horizontal cases matches; every other case returns
            // before it is used.
            Boolean forward = null;
            // Any exception raised here, including from the shift and the reload, is swallowed,
            // and onFling returns false on every path.
            try {


                // A vertical drift of more than 400 px is not treated as a horizontal swipe.
                if (Math.abs(event1.getY() - event2.getY()) > 400)
                    return false;


                // A swipe needs more than 80 px of horizontal travel and a horizontal speed above
                // 70. Moving from right to left sets forward to false; moving from left to right
                // sets it to true.
                if (event1.getX() - event2.getX() > 80 && Math.abs(velocityX) > 70) {
                    forward = false;
                } else if (event2.getX() - event1.getX() > 80 && Math.abs(velocityX) > 70) {
                    forward = true;
                }
                else return false;

                shiftDateRange(forward) ;

            } catch (Exception e) {
            }
            return false;
        }

        /**
         * Moves both ends by the same number of days so the range keeps its length, then redraws
         * the label and reloads the list.
         */
        void shiftDateRange(Boolean forward) {
            if (forward == false) {

                // Example: if daysBetween returns 30, diff is 29, and both dates move 29 days
                // earlier.
                long diff = AppUtils.daysBetween(fromDate, toDate) - 1;
                fromDate = AppUtils.addDaysAtMidnight(fromDate, (int) - diff);
                toDate = AppUtils.addDaysAtMidnight(toDate, (int) - diff);


                dateSwitcher.setText(AppUtils.formatDateDefault(fromDate, "dd.MM.yyyy") + " - " + AppUtils.formatDateDefault(toDate, "dd.MM.yyyy"));
                updateList();
            }
            if (forward == true) {
                // Takes the negative absolute value of daysBetween minus one and adds it to both
                // dates; for example, 30 days between gives -29.
                long diff = (Math.abs(AppUtils.daysBetween(fromDate, toDate) - 1) * (-1));
                fromDate = AppUtils.addDaysAtMidnight(fromDate, (int) diff);
                toDate = AppUtils.addDaysAtMidnight(toDate, (int) diff);


                dateSwitcher.setText(AppUtils.formatDateDefault(fromDate, "dd.MM.yyyy") + " - " + AppUtils.formatDateDefault(toDate, "dd.MM.yyyy"));
                updateList();

            }

        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Passes the current range as the yyyyMMdd extras "von" and "bis"; the result comes
            // back under request code 25.
            Intent intent = new Intent(context, DatePickActivity.class);

            intent.putExtra("von", AppUtils.formatDateDefault(fromDate, "yyyyMMdd"));
            intent.putExtra("bis",AppUtils.formatDateDefault(toDate, "yyyyMMdd"));

            startActivityForResult(intent, 25);

            return super.onSingleTapConfirmed(event);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (context == null) {context = getActivity();}

        // The title bar widgets are static members of MainActivity shared by every screen, so each
        // visit must set its own title and colours again.
        MainActivity.titleView.setText(context.getString(R.string.string_menu_presence));
        MainActivity.currentTitle =  context.getString(R.string.string_menu_presence);
        MainActivity.titleView.setTextColor(getResources().getColor(R.color.colorIconHome));
        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.dashboard_background_normal));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);
        // When opened from the home screen, the menu button becomes a back icon, and both it and
        // the title return to home and restore the drawer toggle; otherwise only the menu icon is
        // reset.
        if (AppState.openedFromHome) {
            MainActivity.menuButton.setBackgroundResource(R.drawable.reply);
            MainActivity.menuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });
            MainActivity.titleContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });
        }
        else {  MainActivity.menuButton.setBackgroundResource(R.drawable.menu);}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // context is already set by onCreateView, which runs before this callback.
        ThisApplication app = (ThisApplication) context.getApplicationContext();
        // The adapter is created once the list view exists, and the first load follows at once.
        adapter = new AppointmentAdapter(context, app.sessionManager.userType);
        getListView().setAdapter(adapter);

        updateList();
    }

    /**
     * Chooses between a placeholder and a server load. Both placeholder branches stop any spinner
     * and give the adapter a single item flagged KeinKunde true instead of absences.
     */
    public void updateList() {
        ThisApplication app = (ThisApplication) context.getApplicationContext();

        if (app.sessionManager.treeLevel == -1) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            }
            catch (Exception e) {}
            refreshLayout.setRefreshing(false);
            JSONArray empty = new JSONArray();

            JSONObject itm = new JSONObject();
            try {
                // If this put throws, an empty list is shown instead of the placeholder item.
                itm.put("KeinKunde" , true);

            }
            catch (Exception e ) {
                adapter.setItems(empty);
                adapter.notifyDataSetChanged();
                return;
            };

            try {

                empty.put(itm);


            }
            catch (Exception e) {}

            adapter.setItems(empty);
            adapter.notifyDataSetChanged();
            return;
        }
        // An empty customer id also means there is no customer to query, so the same placeholder
        // appears; any other id leads to a server load.
        if (app.sessionManager.customerId.length() == 0) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            }
            catch (Exception e) {}
            refreshLayout.setRefreshing(false);
            JSONArray empty = new JSONArray();

            JSONObject itm = new JSONObject();
            try {
                itm.put("KeinKunde" , true);

            }
            catch (Exception e ) {
                adapter.setItems(empty);
                adapter.notifyDataSetChanged();
                return;
            };

            try {

                empty.put(itm);


            }
            catch (Exception e) {}
            adapter.setItems(empty);
            adapter.notifyDataSetChanged();
        }
        else loadAbsences();

    }


    /**
     * A pull to refresh runs the same path as every other reload; the swipe indicator is already
     * on, so loadAbsences skips the dialog.
     */
    @Override
    public void onRefresh() {
        updateList();
    }

    public void loadAbsences() {

        // Only one progress indicator shows at a time: the dialog appears only when the load did
        // not start from a pull, and the user cannot cancel it.
        if (!refreshLayout.isRefreshing()) {
            progressDialog = new ProgressDialog(getActivity(), R.style.WaitSpinner);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.show();
        }

        ThisApplication app = (ThisApplication) context.getApplicationContext();
        cPortalgetAbwesenheitsListV2Request req = new cPortalgetAbwesenheitsListV2Request(context);
        // The request carries the session, branch id, customer id and the range as yyyyMMdd;
        // PortalUtils encodes it into form parameters.
        req.SessionID = app.sessionManager.getSessionId();
        req.nlid =  app.sessionManager.branchId;
        req.kdid = app.sessionManager.customerId;
        req.von = AppUtils.formatDateDefault(fromDate, "yyyyMMdd");
        req.bis = AppUtils.formatDateDefault(toDate, "yyyyMMdd");
        String params = PortalUtils.buildEncodedParams(context, req);

        PortalUtils.postForm(context,"/Api/Portal/V1/getAbwesenheitsListV2?", params, new ResponseCallback() {
                    @Override
                    public void onResponse(DefaultResponseObj response) {

                            // Code -1 is handled here with the server's error text, so
                            // handleResponse is reached only for other codes.
                            if (response.Code == -1) {

                            try {
                                progressDialog.dismiss();
                                progressDialog = null;

                            }
                            catch (Exception e) {}
                            refreshLayout.setRefreshing(false);
                            AppUtils.showMessageDialog(context, response.ErrorText, context.getString(R.string.string_result),
                                    context.getString(R.string.alert_refused), 0, true);
                                return ;

                        }
                        handleResponse(response);
                    }

                }
        );

    }

    /**
     * Stops both indicators first so they end whatever the outcome, then leaves without touching
     * the UI if the fragment is no longer attached.
     */
    public void handleResponse(DefaultResponseObj response) {
        JSONArray list = null;

        try {
            progressDialog.dismiss();
            progressDialog = null;

        }
        catch (Exception e) {}
        refreshLayout.setRefreshing(false);


        if (!isAdded()) return ;

        if (response.Code == -1) {
            AppUtils.showMessageDialog(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", context.getString(R.string.string_result),
                    context.getString(R.string.alert_refused), 0, true);

            return;
        }

        // Any non-zero code shows the server's error text and leaves the list unchanged.
        if (response.Code != 0) {
            AppUtils.showMessageDialog(getActivity(), response.ErrorText, context.getString(R.string.string_result),
                    context.getString(R.string.alert_refused), 0, true);
            return;
        }
        JSONObject obj = response.Obj;
        try {

            // A HatBedarfsMeldung of 0 replaces this screen with AbsenceFragment; a missing value
            // counts as 1 and keeps the list.
            if (AppUtils.getJsonInt(obj, "HatBedarfsMeldung", 1) == 0) {
                AbsenceFragment frg = new AbsenceFragment();
                frg.hostContext = context;
                showFragment(frg);
                return;
            }

            // A JSONException here is only logged; the adapter still receives whatever list was
            // read, which is null if reading "List" failed.
            list = obj.getJSONArray("List");

            String mail  = obj.getString( "NiederlassungEmail");
            adapter.setMailAddress(mail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter.setItems(list);
        adapter.notifyDataSetChanged();

    }

    /**
     * Replaces the container's fragment with frg, tagged by its class string, unless the current
     * fragment already carries that tag; the back stack entry lets Back return here.
     */
    public void showFragment(Fragment frg ) {


        Fragment frgCurrent = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // check current Fragment  Class !!
        if (!frg.getClass().toString().equals(frgCurrent.getTag())) {

            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_anim_open, R.anim.exit_anim_open, R.anim.enter_anim_open, R.anim.exit_anim_open)
                    .addToBackStack(null)
                    .replace(R.id.fragment_container, frg, frg.getClass().toString())
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int req, int result, Intent data) {
        // Code 25 comes from the date picker; a missing "changed" extra counts as changed.
        if (req == 25) {
            if (result != Activity.RESULT_OK) return;

            if (!data.getBooleanExtra("changed",true)) return;

            fromDate = AppUtils.parseDate( data.getStringExtra("von"), "yyyyMMdd");
            toDate = AppUtils.parseDate( data.getStringExtra("bis"), "yyyyMMdd");

            dateSwitcher.setText(AppUtils.formatDateDefault(fromDate, "dd.MM.yyyy") + " - " + AppUtils.formatDateDefault(toDate, "dd.MM.yyyy"));
        }
        else if (req == 26) {
            if (result != Activity.RESULT_OK) return ;

            // Code 26 comes from tree navigation; a null result keeps the session's tree level and
            // position but still refreshes the label and the list.
            ThisApplication app = (ThisApplication) getActivity().getApplication();

            if (data != null)
            {
                app.sessionManager.treeLevel = data.getIntExtra("Tree_Ebene", 0);
                app.sessionManager.positionText = data.getStringExtra("sID");
            }
            String title = app.sessionManager.customerText;
            treeButton.setText(title);
            if (app.sessionManager.treeLevel == -1) {
                treeButton.setText(app.sessionManager.branchText);
            }
        }
        else return;
        // Only results for codes 25 and 26 reach this point, so both reload the list with the new
        // range or tree selection.
        updateList();
    }





}
