/*
 * Lets the user choose a from/to date range and returns it to the caller. onCreate takes the
 * starting range from the von and bis intent extras, given as yyyyMMdd strings, or else defaults
 * to the current week's Monday, and shows both dates. Tapping either input opens a
 * DateTimePickerFragment tagged dateVon or dateBis. onDateTimeSelected stores the chosen day and
 * keeps from no later than to. The confirm button returns von, bis and a changed flag computed
 * against the starting range.
 */
package selronor.randstad.com.selronor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import models.InputType;
import app.secure.AppUtils;

import selronor.randstad.com.selronor.view_components.DateTimePickerFragment;
import selronor.randstad.com.selronor.view_components.PickerType;
import selronor.randstad.com.selronor.view_components.SessionActivity;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

/**
 * Receives picked dates through the picker fragment's selection callback and clears focus through
 * the dismiss listener.
 */
public class DatePickActivity extends SessionActivity implements DialogInterface.OnDismissListener, DateTimePickerFragment.DateTimeSelectionListener {


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {

            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primaryColorLight)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.actionbar_text);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            //Edit ActionItems
            TextView titleTextView = actionBar.getCustomView().findViewById(R.id.actionbar_text);
            titleTextView.setText(getString(R.string.title_activity_date_select));

            ImageView backArrow = actionBar.getCustomView().findViewById(R.id.backArrow);
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }



    UIRSPTInput fromInput;
    UIRSPTInput toInput;
    UIRSPTButton submitButton;

    /**
     * selectedFrom and selectedTo hold the current choice; originalFrom and originalTo hold the
     * starting range that the confirm button compares against.
     */
    private Date selectedFrom;
    private Date selectedTo;
    private Date originalFrom;
    private Date originalTo;

    /**
     * Their outputs are concatenated into the yyyyMMdd string passed to the picker; they use the
     * default locale and time zone.
     */
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.date_selection_new_layout);



        fromInput = (UIRSPTInput) findViewById(R.id.dateFrom);
        fromInput.setup(this, getString(R.string.from_date_label), false, false, InputType.DATE);
        toInput = (UIRSPTInput) findViewById(R.id.dateTo);
        toInput.setup(this, getString(R.string.to_date_label), false, false, InputType.DATE);
        submitButton = findViewById(R.id.confirmSelection);




        // Only the presence of von is checked; bis is read from the same intent without a check.
        if(getIntent().hasExtra("von")){
            selectedFrom = AppUtils.parseDate(getIntent().getStringExtra("von"), "yyyyMMdd");
            selectedTo = AppUtils.parseDate(getIntent().getStringExtra("bis"), "yyyyMMdd");
            originalFrom = AppUtils.parseDate(getIntent().getStringExtra("von"), "yyyyMMdd");
            originalTo  = AppUtils.parseDate(getIntent().getStringExtra("bis"), "yyyyMMdd");
        }else{
            // Without extras both selected dates start at the current week's Monday, while the
            // originals are one day later. So confirming without picking anything reports changed
            // as true.
            selectedFrom =  AppUtils.getCurrentWeekMonday();
            selectedTo =  AppUtils.getCurrentWeekMonday();
            originalFrom =  AppUtils.addDaysAtMidnight(selectedFrom, 1);
            originalTo =  AppUtils.addDaysAtMidnight(selectedFrom, 1);
        }

        fromInput.getEtField().setText(AppUtils.formatDate(selectedFrom, "EEE, dd.MM.yyyy", this));
        toInput.getEtField().setText(AppUtils.formatDate(selectedTo, "EEE, dd.MM.yyyy", this));

        fromInput.setOnClickListener(fromClickListener);
        toInput.setOnClickListener(toClickListener);
        submitButton.setOnClickListener(confirmClickListener);

        setupActionBar();
    }

    /**
     * Opens the picker preset to the current from date; the dateVon tag routes the result to the
     * from branch of onDateTimeSelected.
     */
    View.OnClickListener fromClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            String year = yearFormat.format(selectedFrom);
            String month = monthFormat.format(selectedFrom);
            String day = dayFormat.format(selectedFrom);
            showDatePicker(v, year+month+day, "", "dateVon", PickerType.DATE);
        }
    };

    View.OnClickListener toClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            String year = yearFormat.format(selectedTo);
            String month = monthFormat.format(selectedTo);
            String day = dayFormat.format(selectedTo);
            showDatePicker(v, year+month+day, "", "dateBis", PickerType.DATE);
        }
    };

    /**
     * Dates are compared as yyyyMMdd strings, so only the calendar day counts and the time of day
     * is ignored. changed is true when either end differs from the starting range.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            String tempdateVon = AppUtils.formatDateDefault(originalFrom, "yyyyMMdd");
            String tempdateBis = AppUtils.formatDateDefault(originalTo, "yyyyMMdd");

            String tempNewDatevon = AppUtils.formatDateDefault(selectedFrom, "yyyyMMdd");
            String tempNewDatebis = AppUtils.formatDateDefault(selectedTo, "yyyyMMdd");

            boolean changed;

            if(!tempNewDatevon.equalsIgnoreCase(tempdateVon) ||
                    !tempNewDatebis.equalsIgnoreCase(tempdateBis)){
                changed = true;
            }else changed = false;

            // The result carries the chosen range as yyyyMMdd strings under von and bis, the same
            // keys this screen reads on start.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("von",  AppUtils.formatDateDefault(selectedFrom, "yyyyMMdd"));
            resultIntent.putExtra("bis", AppUtils.formatDateDefault(selectedTo, "yyyyMMdd"));
            resultIntent.putExtra("changed", changed);

            setResult(DatePickActivity.RESULT_OK, resultIntent);
            finish();

        }
    };

    /**
     * Packs the view id, preset date and time, picker type and tag into the fragment's arguments,
     * then shows the fragment as a non-cancelable dialog. A null tag becomes an empty string, and
     * the types DATE, TIME and DATE_TIME map to date, time and datetime.
     */
    public void showDatePicker(View v, String date, String time, String tag, PickerType type){

        if(tag==null)tag="";
        String types = "";
        switch (type) {
            case DATE:    types = "date";    break;
            case TIME:    types = "time";    break;
            case DATE_TIME: types = "datetime";    break;
        }

        Bundle args = new Bundle();
        args.putInt("viewID", v.getId() );
        args.putString("sDate", date);
        args.putString("sTime", time);
        args.putString("sType", types);
        args.putString("sTag", tag);

        DateTimePickerFragment newFragment = new DateTimePickerFragment();
        newFragment.setArguments(args);
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
        newFragment.setCancelable(false);

        newFragment.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        View currentFocus = this.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
    }



    @Override
    public void onDateTimeSelected(String tag, Calendar selectedTime) {
        Date selection;

        switch (tag){
            case "dateVon":
                selection = AppUtils.createDateAtMidnight(selectedTime.get(Calendar.YEAR), selectedTime.get(Calendar.MONTH), selectedTime.get(Calendar.DAY_OF_MONTH));
                if(selectedTo.compareTo(selection) < 0){
                    selectedTo = selection;
                    toInput.getEtField().setText(AppUtils.formatDate(selection, "EEE, dd.MM.yyy", this));
                }
                selectedFrom = selection;

                fromInput.getEtField().setText(AppUtils.formatDate(selectedFrom, "EEE, dd.MM.yyy", this));
                break;
            case "dateBis":
                selection = AppUtils.createDateAtMidnight(selectedTime.get(Calendar.YEAR), selectedTime.get(Calendar.MONTH), selectedTime.get(Calendar.DAY_OF_MONTH));
                if(selection.compareTo(selectedFrom) < 0){
                    selectedFrom = selection;
                    selectedTo = selection;
                    fromInput.getEtField().setText(AppUtils.formatDate(selectedFrom, "EEE, dd.MM.yyy", this));
                }else{
                    selectedTo = selection;
                }

                toInput.getEtField().setText(AppUtils.formatDate(selection, "EEE, dd.MM.yyy", this));
                break;
        }
    }
}
