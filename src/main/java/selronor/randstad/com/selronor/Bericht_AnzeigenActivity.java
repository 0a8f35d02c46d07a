/*
 * Shows a report as a scrollable bar chart. onCreate reads the report parameters and display texts
 * from the launching intent's extras, fills the header views and, 100 ms later, calls loadReport.
 * loadReport shows a blocking progress dialog and posts the parameters to the portal. Its callback
 * hands the response to handleResponse, which dismisses the dialog and either shows an error
 * dialog or turns the parallel ListCategories and ListValues arrays into bars. The chart is only
 * bound when extras are present, and the progress dialog and the static dataList are shared
 * between these steps.
 */
package selronor.randstad.com.selronor;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponseCallback;
import app.secure.AppUtils;
import app.secure.PortalUtils;
import selronor.randstad.com.selronor.classes.DataClass;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalgetBerichtV2Request;
import selronor.randstad.com.selronor.view_components.SessionActivity;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

public class Bericht_AnzeigenActivity extends SessionActivity {
    private ProgressDialog progressDialog = null;

    /**
     * Static list of DataClass rows built by handleResponse from a successful response; it is
     * rebuilt on each success and set to null in onDestroy.
     */
    private static ArrayList dataList;

    /**
     * Formats left-axis labels without decimals: the pattern has only optional digits and no
     * fraction part, so 3.0 is rendered "3" and 2.6 is rounded to "3".
     */
    class WholeNumberAxisFormatter extends ValueFormatter {
        DecimalFormat format;

        public WholeNumberAxisFormatter() {
            format = new DecimalFormat("#########");
        }

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            return format.format(value);
        }
    }

    private BarChart chart;
    private TextView dateRangeView;
    private UIRSPTButton customerButton;
    private TextView evaluationView;

    /**
     * Replaces the default title with the shared custom action bar layout, sets the report title
     * and makes its back arrow close this screen; nothing happens when there is no support action
     * bar.
     */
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
            titleTextView.setText(getString(R.string.title_activity_evaluation));

            ImageView backArrow = actionBar.getCustomView().findViewById(R.id.backArrow);
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Dismisses the progress dialog, then dispatches on the response code: 0 builds the chart,
     * while -1 and every other code show a message dialog. Through loadReport's callback code -1
     * never reaches this method, because that callback handles it itself.
     */
    public void handleResponse(DefaultResponseObj response) {

        // The dialog may already be null or dismissed; the empty catch keeps that from stopping
        // the response handling.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        }catch (Exception e){}

        switch (response.Code) {
            case -1: //connection failure
                AppUtils.showMessageDialog(this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.popup_title_attention), getString(R.string.positive_button), 0, true);
                break;
            case 0: //success

                JSONObject result = response.Obj;
                JSONArray categories;
                JSONArray values;

                // Both arrays are required; if either key is missing the method returns and the
                // chart keeps showing its no-data text.
                try {
                     categories = result.getJSONArray("ListCategories");
                     values = result.getJSONArray("ListValues");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                dataList = new ArrayList();

                // The arrays are read in parallel by index, so value i belongs to category i. If
                // ListValues is shorter, getDouble throws and the method returns with dataList
                // only partly filled and the chart unchanged.
                for(int i=0; i<categories.length(); i++){
                    String category;
                    String value;
                    double amount;

                    try {
                        category = categories.getString(i);
                        amount = values.getDouble(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The double goes through its string form into a float, e.g. 12.0 becomes
                    // "12.0" and then 12.0f.
                    value = Double.valueOf(amount).toString();


                    dataList.add(new DataClass(category.toString(), Float.valueOf(value).floatValue()));
                }

                if (categories.length() < 6)
                    ;

                // Granularity 1 and a minimum of 0 keep the left axis at whole, non-negative
                // steps, which matches the whole-number label formatter.
                YAxis leftAxis = chart.getAxis(YAxis.AxisDependency.LEFT);
                leftAxis.setDrawGridLines(false);
                leftAxis.setGranularity(1f);

                leftAxis.setAxisMinimum(0f);
                final WholeNumberAxisFormatter format = new WholeNumberAxisFormatter();
                leftAxis.setValueFormatter(format);

                XAxis xAxis = chart.getXAxis();
                xAxis.setDrawGridLines(false);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setGranularity(1f);

                YAxis rightAxis = chart.getAxisRight();
                rightAxis.setEnabled(false);


                // Tap and drag highlighting, pinch zoom and double-tap zoom are all turned off.
                chart.setHighlightPerTapEnabled(false);
                chart.setHighlightPerDragEnabled(false);
                chart.setPinchZoom(false);
                chart.setDoubleTapToZoomEnabled(false);


                chart.setDescription(null);
                chart.getLegend().setEnabled(false);

                // categoryNames is captured by the x-axis formatter below, so bar index i is
                // labelled with the category at position i, and any index outside the array gets
                // an empty label.
                final String[] categoryNames = new String[dataList.size()];
                List<BarEntry> barEntries = new ArrayList<BarEntry>();
                float firstValue = 0f;

                // firstValue ends as the index of the first non-zero bar, but only when the first
                // bar is zero; once it is set to an index of 1 or more it no longer changes.
                // Example: values 0, 0, 3, 5 give firstValue 2, while values 4, 0, 1 leave it at
                // 0. The view is later centred on that bar.
                for (int i = 0; i < dataList.size(); i++) {
                    categoryNames[i] = ((DataClass) dataList.get(i)).category;
                    if (firstValue == 0f && ((DataClass) dataList.get(0)).value.floatValue() == 0 && ((DataClass) dataList.get(i)).value.floatValue() != 0){
                        firstValue = i;
                    }
                    barEntries.add(new BarEntry(i, ((DataClass) dataList.get(i)).value.floatValue()));
                }


                // The data set cycles through these five colours by bar index, so bar 5 reuses the
                // first colour and bar 6 the second.
                List<Integer> colorList = new ArrayList<>();
                colorList.add(ContextCompat.getColor(this, R.color.linkBlue));
                colorList.add(ContextCompat.getColor(this, R.color.secondaryColorDark));
                colorList.add(ContextCompat.getColor(this, R.color.secondaryColorRedBright));
                colorList.add(ContextCompat.getColor(this, R.color.tertiaryColorDark));
                colorList.add(ContextCompat.getColor(this, R.color.secondaryColorDark));


                BarDataSet set = new BarDataSet(barEntries, "");
                set.setColors(colorList);
                BarData data = new BarData(set);

                // A bar width of 0.8 leaves a gap of 0.2 x-units between neighbouring bars; no
                // values are drawn on the bars.
                data.setBarWidth(.8f); // set custom bar width
                data.setDrawValues(false);


                xAxis.setValueFormatter(new ValueFormatter() { // each bar is labelled with its category
                    @Override public String getAxisLabel(float value, AxisBase axis) { return value >= 0 && value < categoryNames.length ? categoryNames[(int) value] : ""; }
                });
                xAxis.mEntryCount = dataList.size();
                chart.setData(data);
                // The visible range is limited after setData because the chart needs its data
                // first. At most six bars are visible at once and further bars are reached by
                // scrolling. The animated centring then moves to firstValue over 2500 ms.
                chart.setVisibleXRangeMaximum(6.0f);
                chart.invalidate();
                chart.centerViewToAnimated(firstValue, 0.0f, YAxis.AxisDependency.LEFT, 2500);

                if (categories.length() < 6)
                    ;
                break;
            case 1: //error
                AppUtils.showMessageDialog(this, response.ErrorText, getString(R.string.popup_title_attention), getString(R.string.positive_button), 0, true);
                break;
            default: //error
                AppUtils.showMessageDialog(this, response.ErrorText, getString(R.string.popup_title_attention), getString(R.string.positive_button), 0, true);
                break;
        }
    }

    /**
     * Shows a non-cancelable progress dialog, which handleResponse or the -1 branch below
     * dismisses. It then posts the report parameters as an encoded form to the portal's report
     * endpoint.
     */
    public void loadReport(final String sessionID, final String von , final String bis, final String kdid, final String grup , final String sort, final String auswertnach, final String nlid ) {
        //Show Loading Indicator
        progressDialog = new ProgressDialog(this, R.style.progressDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();

        cPortalgetBerichtV2Request reportRequest = new cPortalgetBerichtV2Request(this);
        reportRequest.SessionID = sessionID;
        reportRequest.von = von;
        reportRequest.bis = bis;
        reportRequest.kdid = kdid;
        reportRequest.grup = grup;
        reportRequest.sort = sort;
        reportRequest.auswertnach = auswertnach;
        reportRequest.nlid = nlid;


        PortalUtils.postForm(this, "/Api/Portal/V1/getBerichtV2?", PortalUtils.buildEncodedParams(this, reportRequest), new ResponseCallback() {

            @Override
            public void onResponse(DefaultResponseObj response) {
                // Connection failures are handled here with the response's error text, instead of
                // handleResponse's fixed message.
                if (response.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                    }

                    AppUtils.showMessageDialog(Bericht_AnzeigenActivity.this, response.ErrorText, getString(R.string.popup_title_attention), getString(R.string.positive_button), 0, true);

                } else {
                    handleResponse(response);
                }
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.bericht_anzeigen_layout);
        setupActionBar();

        dateRangeView = findViewById(R.id.dateInput);

        customerButton = findViewById(R.id.customerButton);
        // Clearing the listener means tapping the customer button does nothing; the button only
        // shows the customer text.
        customerButton.setOnClickListener(null);

        evaluationView = findViewById(R.id.evaluationType);

        final Bundle b = getIntent().getExtras();
        final String sessionID;
        final String von;
        final String bis;
        final String kdid;
        final String grup ;
        final String sort;
        final String auswertnach;
        String sAuswertNach;
        final String nlid;

        if(b!=null) {
            String customer = b.getString("sKunde");

            sessionID = b.getString("SessionID");
            von = b.getString("von");
            bis = b.getString("bis");
            kdid = b.getString("kdid");
            grup = b.getString("grup");
            sort = b.getString("sort");
            auswertnach = b.getString("auswertnach");
            nlid = b.getString("nlid");

            // von and bis arrive as yyyyMMdd strings and are shown in the header as dd.MM.yyyy
            // joined by a dash.
            Date from = AppUtils.parseDate(von, "yyyyMMdd");
            Date to  = AppUtils.parseDate(bis, "yyyyMMdd");
            String formattedFrom = AppUtils.formatDateDefault(from, "dd.MM.yyyy");
            String formattedTo = AppUtils.formatDateDefault(to, "dd.MM.yyyy");

            sAuswertNach = b.getString("sAuswertNach");

            chart = findViewById(R.id.barchart);

            chart.setNoDataText(getString(R.string.no_chart_data));
            chart.setNoDataTextColor(ContextCompat.getColor(this, R.color.chart_no_data_text));

            dateRangeView.setText(formattedFrom + " - " + formattedTo );
            customerButton.setText(customer);
            evaluationView.setText(sAuswertNach);

            // Load the report shortly after the screen is shown
            Handler h = new Handler();
            // The Handler is created on the UI thread, so loadReport and its progress dialog run
            // there after the 100 ms delay.
            h.postDelayed(new Runnable()
            {
                public void run() {
                    loadReport(sessionID, von, bis, kdid, grup , sort, auswertnach, nlid );
                }
            }, 100);
        }else{
            finishActivity(-9);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return false;
    }

    @Override
    public void onDestroy(){
        // Drops the static report rows when the screen is destroyed.
        dataList = null;
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings: {
                return true;
            }

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
