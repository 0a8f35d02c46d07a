/*
 * Lets the user set up a report request (customer, date range, grouping, sorting and evaluation
 * choice) and launches the report screen with those values as intent extras. The three choice
 * lists are built in onActivityCreated and shown in a StringPickerV2 dialog. The selection comes
 * back through onItemSelected as a tag plus an item whose type is used as the list index. The
 * customer comes from TreeNavigationActivity and the date range from DatePickActivity or swipes,
 * both returned through onActivityResult. A checkbox mirrors whether the filter set is stored in
 * shared preferences: checking it writes six values, while unchecking it, choosing a picker item
 * or changing the customer erases them; on start-up a stored set overrides the session defaults.
 */
package app.branch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;

import models.InputType;
import com.google.gson.Gson;
import app.picker.PickerCallback;
import app.secure.AppState;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import selronor.randstad.com.selronor.Bericht_AnzeigenActivity;
import selronor.randstad.com.selronor.DatePickActivity;
import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.TreeNavigationActivity;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.Attachment;
import selronor.randstad.com.selronor.view_components.StringPickerV2;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

public class ReportFilterFragment extends Fragment implements DialogInterface.OnDismissListener, PickerCallback, StringPickerV2.StringPickerListener {
    private UIRSPTButton customerButton;
    private CheckBox savedCheckBox;
    private UIRSPTInput groupInput,sortInput,evaluationInput;
    private TextSwitcher dateSwitcher;

    /**
     * A treeLevel of -1 marks a missing level, which the unchecked generate path rejects. The
     * three indices are positions in the matching option lists and are sent to the report screen
     * as strings.
     */
    private int groupIndex = 0, sortIndex = 0,evaluationIndex = 0,treeLevel;
    private String customerId,customerName;
    /**
     * The report range, sent as yyyyMMdd strings and shown in the switcher as dd.MM.yyyy.
     */
    private Date fromDate,toDate;
    /**
     * Filled from getActivity() in onStart or onActivityCreated when still null; preference
     * access, intents and the switcher's view factory all go through it.
     */
    public Context context;
    private ArrayList groupOptions,sortOptions,evaluationOptions;
    private UIRSPTButton generateButton;

    private View.OnClickListener evaluationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag handed to the picker is how onItemSelected knows which field the chosen item
            // belongs to, so these strings must match its switch cases.
            showPicker(evaluationOptions, getString(R.string.evaluate_after), "auswahl", true, true);
        }
    };
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPicker(sortOptions, getString(R.string.sorting), "sortierung", true, true);
        }
    };
    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPicker(groupOptions, getString(R.string.grouping), "gruppierung", true, true);
        }
    };
    private View.OnClickListener customerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, TreeNavigationActivity.class);
            // Request code 26 is handled in onActivityResult, which reads the customer back from
            // the session manager rather than from the result.
            startActivityForResult(intent, 26);
        }
    };

    /**
     * Drops the stored filter set and falls back to the session's customer; the group, sort and
     * evaluation indices and treeLevel keep their current values. If the box was checked,
     * unchecking it runs the checkbox listener, which calls this method once more; that nested
     * call finds the box already unchecked, so it goes no deeper.
     */
    private void clearSavedFilters(){
        savedCheckBox.setChecked(false);
        SharedPreferences prefs = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("Bericht_KD_ID");
        editor.remove("Bericht_KD_Name");
        editor.remove("Bericht_Group");
        editor.remove("Bericht_Sort");
        editor.remove("Bericht_AuswertNach");
        editor.remove("Bericht_Ebene");
        editor.commit();
        // With no stored set, the report uses the customer held by the session manager.
        customerId = ThisApplication.sessionManager.customerId;
        customerName = ThisApplication.sessionManager.customerText;

        customerButton.setText(customerName);
    }

    /**
     * Stores the six values that onActivityCreated and the saved branch of the generate listener
     * read back; the key strings must stay identical in all three places. commit() finishes the
     * write before returning.
     */
    private void saveFilters(){
        //save to persistent storage.
        SharedPreferences prefs = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Bericht_KD_ID",customerId);
        editor.putString("Bericht_KD_Name",customerName);
        editor.putInt("Bericht_Ebene",treeLevel);
        editor.putInt("Bericht_Group",groupIndex);
        editor.putInt("Bericht_Sort",sortIndex);
        editor.putInt("Bericht_AuswertNach",evaluationIndex);
        editor.commit();
        // When this runs from the checkbox listener the box is already checked, so no second
        // callback fires.
        savedCheckBox.setChecked(true);
    }

    /**
     * With the box unchecked, the in-memory values are validated and sent. With it checked, the
     * customer id and the three indices come from preferences instead, defaulting to an empty id
     * and index 0. In both paths the dates, the displayed customer name and the evaluation label
     * come from the current fields.
     */
    private View.OnClickListener generateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //use current(changed) settings
            if (!savedCheckBox.isChecked())
            {
                // treeLevel is -1 when no level was stored or the tree result carried none. The
                // customer check reads the session manager's id, not the customerId field.
                if (treeLevel !=-1){
                    if (ThisApplication.sessionManager.customerId.length()!=0){
                        Intent intent = new Intent(ReportFilterFragment.this.context, Bericht_AnzeigenActivity.class);
                        intent.putExtra("SessionID", ThisApplication.sessionManager.getSessionId());
                        intent.putExtra("von", AppUtils.formatDateDefault(fromDate,"yyyyMMdd"));
                        intent.putExtra("bis", AppUtils.formatDateDefault(toDate,"yyyyMMdd"));
                        intent.putExtra("kdid", customerId);
                        intent.putExtra("grup", String.valueOf(groupIndex));
                        intent.putExtra("sort", String.valueOf(sortIndex));
                        intent.putExtra("auswertnach", String.valueOf(evaluationIndex));
                        intent.putExtra("nlid", ThisApplication.sessionManager.branchId);
                        intent.putExtra("sKunde", customerName);
                        // The readable label of the chosen evaluation option travels alongside its
                        // numeric index.
                        intent.putExtra("sAuswertNach", ((Attachment)evaluationOptions.get(evaluationIndex)).getFileName());
                        startActivityForResult(intent,10);
                    }
                    else
                    AppUtils.showMessageDialog(getActivity(),getString(R.string.report_no_customer),getString(R.string.error_title),getString(R.string.btn_accept),0,true);
                }
                else
                AppUtils.showMessageDialog(getActivity(),getString(R.string.report_no_tree_level),getString(R.string.error_title),getString(R.string.btn_accept),0,true);
            }
            else
            {
                //use saved settings
                SharedPreferences prefs = ReportFilterFragment.this.context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
                Intent intent = new Intent(ReportFilterFragment.this.context, Bericht_AnzeigenActivity.class);
                intent.putExtra("SessionID", ThisApplication.sessionManager.getSessionId());
                intent.putExtra("von", AppUtils.formatDateDefault(fromDate,"yyyyMMdd"));
                intent.putExtra("bis", AppUtils.formatDateDefault(toDate,"yyyyMMdd"));
                // The empty and zero defaults apply only to missing keys; a checked box normally
                // means saveFilters wrote all six.
                intent.putExtra("kdid", prefs.getString("Bericht_KD_ID",""));
                intent.putExtra("grup", String.valueOf(prefs.getInt("Bericht_Group", 0)));
                intent.putExtra("sort", String.valueOf(prefs.getInt("Bericht_Sort", 0)));
                intent.putExtra("auswertnach", String.valueOf(prefs.getInt("Bericht_AuswertNach", 0)));
                intent.putExtra("nlid", ThisApplication.sessionManager.branchId);
                intent.putExtra("sKunde", customerName);
                intent.putExtra("sAuswertNach", ((Attachment)evaluationOptions.get(evaluationIndex)).getFileName());
                startActivityForResult(intent,10);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only wires views and listeners here; the option lists, dates and stored values are
        // filled later in onActivityCreated, which relies on these fields already being set.
        View view = inflater.inflate(R.layout.fragment_bericht_filter, container, false);

        customerButton = (UIRSPTButton) view.findViewById(R.id.btn_change);
        customerButton.setOnClickListener(customerClickListener);
        savedCheckBox = (CheckBox) view.findViewById(R.id.chx_save);
        // Programmatic setChecked calls elsewhere also land here, but only when the checked state
        // actually changes.
        savedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                saveFilters();
                else clearSavedFilters();

            }
        });
        generateButton = (UIRSPTButton) view.findViewById(R.id.btn_generate);
        generateButton.setOnClickListener(generateClickListener);

        groupInput =(UIRSPTInput) view.findViewById(R.id.edt_group);
        // Each input only opens its picker on click; its text is set from the option lists in
        // onActivityCreated and onItemSelected.
        groupInput.setup(context,getString(R.string.grouping),false,false,InputType.DATE);
        groupInput.setOnClickListener(groupClickListener);

        sortInput =(UIRSPTInput) view.findViewById(R.id.edt_sort);
        sortInput.setup(context,getString(R.string.sorting),false,false,InputType.DATE);
        sortInput.setOnClickListener(sortClickListener);

        evaluationInput =(UIRSPTInput) view.findViewById(R.id.edt_evaluate);
        evaluationInput.setup(context,getString(R.string.evaluate_after),false,false,InputType.DATE);
        evaluationInput.setOnClickListener(evaluationClickListener);


        return  view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Falls back to the hosting activity so later calls have a Context even if nothing
        // assigned the public field.
        if (context ==null)
        context = getActivity();
        // Writes to the title bar, toolbar and menu button held statically by MainActivity, so
        // those views must exist before this fragment starts.
        MainActivity.titleView.setText(getString(R.string.my_report));
        MainActivity.currentTitle = getString(R.string.my_report);
        MainActivity.titleView.setTextColor(getResources().getColor(R.color.white));
        MainActivity.titleBar.setBackgroundColor(getResources().getColor(R.color.color_primary));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.toolbarDrawable);
        // When reached from the home screen, the menu button becomes a back arrow that returns to
        // the home fragment and restores the drawer toggle; otherwise only the menu icon is put
        // back.
        if (AppState.openedFromHome){
            MainActivity.menuButton.setBackgroundResource(R.drawable.back_arrow);
            MainActivity.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });
            MainActivity.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.showHomeFragment();
                    AppUtils.setupDrawerToggle();
                }
            });
        }else {
            MainActivity.menuButton.setBackgroundResource(R.drawable.menu_icon);
        }
    }

    @Override
    public void onItemSelected(String sTag, Attachment filter) {
        String data = "";
        if (filter!=null) {
            data = filter.getFileName();
            savedCheckBox.setChecked(false);
            clearSavedFilters();
            // An unrecognised tag leaves every index and field untouched, though the stored set
            // has already been erased.
            switch (sTag) {
                case "gruppierung":
                    groupIndex = filter.getType();
                    groupInput.getEtField().setText(data);
                    break;
                case "sortierung":
                    sortIndex = filter.getType();
                    sortInput.getEtField().setText(data);
                    break;
                case "auswahl":
                    evaluationIndex = filter.getType();
                    evaluationInput.getEtField().setText(data);
                    break;
            }
        }

    }

    @Override
    public void onPicked(String sTag, Attachment item) {
        // Picker results take the same path as list selections.
        onItemSelected(sTag, item);
    }

    @Override
    public void onItemsSelected(String sTag, ArrayList selectedItems) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears whatever view holds focus in the activity so that no field keeps focus after a
        // dialog closes.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView !=null)
            focusedView.clearFocus();

    }
    /**
     * Passes the option list to StringPickerV2 as a Gson JSON string under oData, together with
     * the tag it hands back in its callback. setHost makes this fragment the receiver of the
     * selection. setCancelable(false) stops back presses and outside touches from dismissing the
     * full-screen dialog.
     */
    public void showPicker(ArrayList items,String title, String tag, Boolean singleChoice,Boolean searchEnabled){
        String oData = new Gson().toJson(items);
        Bundle args=new Bundle();
        args.putString("sTag",tag);
        args.putBoolean("bSingleChoice", singleChoice);
        args.putBoolean("bSearchEnabled",searchEnabled);
        args.putString("oData",oData);
        args.putString("sHeader",title);
        DialogFragment stringPicker = new StringPickerV2();
        stringPicker.setArguments(args);
        ((StringPickerV2)stringPicker).setHost(this);
        stringPicker.setStyle(DialogFragment.STYLE_NORMAL,R.style.FullScreenDialogStyle);
        stringPicker.setCancelable(false);
        stringPicker.show(getActivity().getSupportFragmentManager(),"");
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (context==null)
        context = getActivity();
        groupOptions = new ArrayList();
        sortOptions = new ArrayList();
        evaluationOptions = new ArrayList();
        // The fourth argument counts up from 0 and matches each item's position in its list.
        groupOptions.add(new Attachment(getString(R.string.t_none),"",false,0,""));
        groupOptions.add(new Attachment(getString(R.string.t_day),"",false,1,""));
        groupOptions.add(new Attachment(getString(R.string.t_weekly),"",false,2,""));
        groupOptions.add(new Attachment(getString(R.string.t_month),"",false,3,""));
        groupOptions.add(new Attachment(getString(R.string.t_week),"",false,4,""));

        sortOptions.add(new Attachment(getString(R.string.t_ascending),"",false,0,""));
        sortOptions.add(new Attachment(getString(R.string.t_descending),"",false,1,""));

        evaluationOptions.add(new Attachment(getString(R.string.t_date),"",false,0,""));
        evaluationOptions.add(new Attachment(getString(R.string.t_hours),"",false,1,""));
        evaluationOptions.add(new Attachment(getString(R.string.t_perf_assess),"",false,2,""));
        evaluationOptions.add(new Attachment(getString(R.string.t_perf_type),"",false,3,""));


        // The switcher is looked up in the activity's view tree, not in this fragment's inflated
        // view, so it must already be part of the activity's layout when this runs.
        dateSwitcher = (TextSwitcher) getActivity().findViewById(R.id.tvDate);
        // Every TextView the switcher creates for its incoming and outgoing text gets this style.
        dateSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView myView = new TextView(context);
                myView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myView.setTextSize(18);
                myView.setTextColor(getActivity().getResources().getColor(R.color.color_primary));
                return myView;
            }
            });

        // The default range is the last full week: the current Monday minus 7 days gives the
        // previous Monday, and plus 6 gives that week's Sunday.
        fromDate = AppUtils.getCurrentWeekMondayNow();
        //now go back till -7
        fromDate =AppUtils.addDaysAtMidnight(fromDate,-7);
        toDate = AppUtils.addDaysAtMidnight(fromDate, 6);


        dateSwitcher.setText(AppUtils.formatDateDefault(fromDate,"dd.MM.yyyy") + " - " + AppUtils.formatDateDefault(toDate,"dd.MM.yyyy"));

        DateSwipeListener dateSwipeListeneer = new DateSwipeListener();
        final GestureDetector dateSwipeDetector = new GestureDetector(context, dateSwipeListeneer);

        // Passes every touch on the switcher to the gesture detector and consumes it only when the
        // detector reports it as handled.
        View.OnTouchListener dateTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dateSwipeDetector.onTouchEvent(event)) {
                    return true;
                }
                else
                    return false;
            }
        };
        dateSwitcher.setOnTouchListener(dateTouchListener);

        // Shows the labels for the initial indices; the stored branch below overwrites them.
        groupInput.getEtField().setText(((Attachment)groupOptions.get(groupIndex)).getFileName());
        sortInput.getEtField().setText(((Attachment)sortOptions.get(sortIndex)).getFileName());
        evaluationInput.getEtField().setText(((Attachment)evaluationOptions.get(evaluationIndex)).getFileName());
        //Load saved settings
        SharedPreferences prefs = this.context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        // An empty stored customer id means no saved set, so session values are used and the box
        // stays unchecked.
        if (prefs.getString("Bericht_KD_ID","").equalsIgnoreCase("")){
            customerId = ThisApplication.sessionManager.customerId;
            customerName = ThisApplication.sessionManager.customerText;
            treeLevel = ThisApplication.sessionManager.treeLevel;
            customerButton.setText(customerName);
            savedCheckBox.setChecked(false);

        }
        else {
            customerId = prefs.getString("Bericht_KD_ID","");
            customerName = prefs.getString("Bericht_KD_Name","");
            // A missing level reads as -1.
            treeLevel = prefs.getInt("Bericht_Ebene",-1);
            groupIndex = prefs.getInt("Bericht_Group",0);
            sortIndex = prefs.getInt("Bericht_Sort",0);
            evaluationIndex = prefs.getInt("Bericht_AuswertNach",0);
            groupInput.getEtField().setText(((Attachment)groupOptions.get(groupIndex)).getFileName());
            sortInput.getEtField().setText(((Attachment)sortOptions.get(sortIndex)).getFileName());
            evaluationInput.getEtField().setText(((Attachment)evaluationOptions.get(evaluationIndex)).getFileName());
            customerButton.setText(customerName);
            // Checking the box here runs the listener, which writes the values just read back to
            // preferences unchanged.
            savedCheckBox.setChecked(true);
        }

        PortalUtils.requestReview(this.context, getActivity());

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 25) {
            if (resultCode == Activity.RESULT_OK) {
                boolean changed;
                String startDate = data.getStringExtra("von");
                String endDate = data.getStringExtra("bis");
                // A missing changed extra counts as a change; an explicit false keeps the current
                // range and label.
                changed = data.getBooleanExtra("changed", true);
                if (!changed) {
                    return;
                }
                // Parsed with the same yyyyMMdd pattern used when the range was sent to the
                // picker.
                fromDate = AppUtils.parseDate(startDate, "yyyyMMdd");
                toDate = AppUtils.parseDate(endDate,"yyyyMMdd");
                dateSwitcher.setText(AppUtils.formatDateDefault(fromDate,"dd.MM.yyyy") + " - " + AppUtils.formatDateDefault(toDate,"dd.MM.yyyy"));
            }
        }
        else if (requestCode == 26){
            // With no result intent, treeLevel keeps its value; with an intent lacking the extra,
            // it becomes -1.
            if (data!=null)
             treeLevel = data.getIntExtra("Tree_Ebene",-1);
            // The customer is taken from the session manager, not the result intent, and any
            // stored filter set is then erased.
            customerId = ThisApplication.sessionManager.customerId;
            customerName = ThisApplication.sessionManager.customerText;
            customerButton.setText(customerName);
            clearSavedFilters();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Turns gestures on the date switcher into actions: a confirmed tap opens the date picker and
     * a horizontal fling shifts the range.
     */
    class DateSwipeListener extends GestureDetector.SimpleOnGestureListener {

        final String tag = DateSwipeListener.class.getSimpleName();

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            Log.d(tag, " on filing event, first velocityX :" + velocityX +
            " second velocityY" + velocityY);

            // Thresholds are in pixels and pixels per second. For example, a 120 px leftward move
            // at 300 px/s with 50 px of vertical drift passes all three checks and takes the
            // right-to-left branch.
            final int SWIPE_MIN_DISTANCE = 80;
            final int SWIPE_MAX_OFF_PATH = 400;
            final int SWIPE_THRESHOLD_VELOCITY = 70;

            // Any exception while reading the events is swallowed, and the fling is then treated
            // as unhandled.
            try {
                if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    // right to left swipe
                    shiftDates(true);

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    // left to right swipe
                    shiftDates(false);

                }
            } catch (Exception e) {
                // nothing
            }
            // Always false, so the touch listener reports a fling as not consumed.
            return false;
        }

        // restarts from the current week and moves the range back, whatever the direction
        void shiftDates(Boolean forward){

           // Starts from this week's Monday and Sunday. If daysBetween gives 6 for that span,
           // dayOffset is -(|6-1|) = -5, so both ends move five days earlier: Monday to Sunday
           // becomes the previous Wednesday to Tuesday.
           fromDate = AppUtils.getCurrentWeekMondayNow();
           toDate = AppUtils.addDaysAtMidnight(fromDate, 6);

            // This interim label is replaced by the one set after the offset is applied.
            dateSwitcher.setText(AppUtils.formatDateDefault(fromDate,"dd.MM.yyy") + " - " + AppUtils.formatDateDefault(toDate,"dd.MM.yyy"));

            long days = AppUtils.daysBetween(fromDate,toDate);
            long dayOffset = Math.abs(days - 1)* -1;

            fromDate = AppUtils.addDaysAtMidnight(fromDate, (int)dayOffset);
            toDate = AppUtils.addDaysAtMidnight(toDate, (int)dayOffset);
            dateSwitcher.setText(AppUtils.formatDateDefault(fromDate,"dd.MM.yyyy") + " - " + AppUtils.formatDateDefault(toDate,"dd.MM.yyyy"));

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Opens the date picker with the current range; its answer returns to onActivityResult
            // under code 25.
            Intent intent = new Intent(ReportFilterFragment.this.context,DatePickActivity.class);
            intent.putExtra("von",AppUtils.formatDateDefault(fromDate,"yyyyMMdd"));
            intent.putExtra("bis",AppUtils.formatDateDefault(toDate,"yyyyMMdd"));
            startActivityForResult(intent,25);
            return super.onSingleTapConfirmed(e);
        }
    }

}
