/*
 * Lets the user pick a date, a time, or a date followed by a time, and returns the chosen Calendar
 * to the launching activity as a result Intent. onCreate reads the "initDate" and "type" extras to
 * seed selectedCalendar and decide which widgets are shown. In "datetime" mode the next button
 * first fades the calendar out and the time picker in, and only a second press returns the result;
 * the cancel button steps back from the time picker to the calendar before it cancels.
 * selectedCalendar is shared state: the date listener replaces it, while the time listener and the
 * next button write hour and minute into it.
 */
package selronor.randstad.com.selronor.view_components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import selronor.randstad.com.selronor.R;

public class DatePicker extends Activity
{
    CalendarView calendar;
    TimePicker timePicker;

    TextView yearText;
    TextView dateText;
    TextView extraView; //wird in dieser Klasse nicht gesetzt und ist daher null

    /**
     * Holds the value returned to the caller; the date listener swaps in a new Calendar that
     * carries the current clock time, which is why the next button copies hour and minute from the
     * time picker again before returning.
     */
    Calendar selectedCalendar;

    /**
     * True only when the "type" extra is "datetime", which turns on the two-step
     * calendar-then-time flow in both button listeners.
     */
    Boolean datetimeMode = false;

    UIRSPTButton nextButton;
    UIRSPTButton cancelButton;

    int viewId;

    /**
     * In datetime mode, while the calendar is still showing, this switches to the time step; in
     * every other case it stores the picked time and returns RESULT_OK.
     */
    View.OnClickListener nextListener = view ->
    {
        if(calendar.getVisibility() == View.VISIBLE && datetimeMode)
        {
            nextButton.setText(getString(R.string.picker_title));
            cancelButton.setText("Zurück");

            // The calendar is set to GONE only once its fade has finished, so the fade stays
            // visible on screen.
            calendar.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    calendar.setVisibility(View.GONE);
                }
            });

            // The time picker, hidden at start in datetime mode, is made visible when this
            // animation ends.
            timePicker.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    timePicker.setVisibility(View.VISIBLE);
                    if(extraView != null)
                       extraView.setVisibility(View.VISIBLE);
                }
            });

            // Copies the time picker's current values so that selectedCalendar has a time even if
            // the user never moves the picker.
            selectedCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            selectedCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        else
        {
            selectedCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            selectedCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            // The Calendar goes into the Intent as a Serializable under "result", and "type" and
            // "tag" are echoed from the launching Intent so the caller can tell which request this
            // answers.
            setResult(RESULT_OK, new Intent()
                    .putExtra("result", selectedCalendar)
                    .putExtra("type", getIntent().getStringExtra("type"))
                    .putExtra("tag", getIntent().getStringExtra("tag")));
            finish();
        }
    };

    /**
     * On the time step of datetime mode this goes back to the calendar and restores the first-step
     * labels; otherwise it finishes with RESULT_CANCELED and no data.
     */
    View.OnClickListener cancelListener = view ->
    {
        if(datetimeMode && timePicker.getVisibility() == View.VISIBLE)
        {
            nextButton.setText("Weiter");
            cancelButton.setText("Abbruch");
            calendar.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    calendar.setVisibility(View.VISIBLE);
                }
            });

            timePicker.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    timePicker.setVisibility(View.GONE);
                    if(extraView != null)
                        extraView.setVisibility(View.GONE);
                }
            });
        }
        else
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * CalendarView reports month 0-based, the same convention Calendar.set uses, so it is passed
     * on without an offset.
     */
    CalendarView.OnDateChangeListener dateChangeListener = (calendarView, year, month, dayOfMonth) ->
    {
        yearText.setText(year + "");

        Calendar calendar = Calendar.getInstance(Locale.GERMANY);
        calendar.set(year, month, dayOfMonth);

        Date date = calendar.getTime();
        // The weekday and month names follow the device's default locale, not the GERMANY locale
        // used for the Calendar.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
        String day = dayFormat.format(date);
        String monthName = monthFormat.format(date);
        dateText.setText(day + ", " + monthName + " " + dayOfMonth);

        selectedCalendar = calendar;
    };

    /**
     * Writes straight into the current selectedCalendar; a later date change replaces that object
     * and drops these values, which the next button makes up for.
     */
    TimePicker.OnTimeChangedListener timeChangedListener = (view, hourOfDay, minute) ->
    {
        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedCalendar.set(Calendar.MINUTE, minute);
    };

    /**
     * This function returns a date from a given date string.
     *
     * @param receivedData date string that needs to be parsed
     * @param format format that is utilized to parse the date string
     * @return parsed date object
     */
    private Date parseDate(String receivedData, String format)
    {
        Date date;

        // An empty format falls back to day.month.year; any exception during parsing yields the
        // current moment, so the method never returns null.
        if(format.equalsIgnoreCase(""))
            format = "dd.MM.yyyy";

        DateFormat dateFormat = new SimpleDateFormat(format);
        try
        {
            date = dateFormat.parse(receivedData);
        }
        catch (Exception e)
        {
            date = Calendar.getInstance(Locale.GERMAN).getTime();
        }
        return date;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.date_picker);

        calendar = (CalendarView) findViewById(R.id.calendar);
        timePicker = (TimePicker) findViewById(R.id.time_picker);

        yearText = (TextView) findViewById(R.id.year_text);
        dateText = (TextView) findViewById(R.id.date_text);

        cancelButton = (UIRSPTButton) findViewById(R.id.picker_cancel);
        nextButton = (UIRSPTButton) findViewById(R.id.picker_next);

        cancelButton.setOnClickListener(cancelListener);
        nextButton.setOnClickListener(nextListener);
        calendar.setOnDateChangeListener(dateChangeListener);
        timePicker.setOnTimeChangedListener(timeChangedListener);

        Intent intent = getIntent();
        if(intent != null)
        {
            viewId = intent.getIntExtra("viewID", 0);
            // This local Calendar shadows the CalendarView field, which is why the widget is
            // reached through this.calendar below.
            Calendar calendar = Calendar.getInstance(Locale.GERMAN);

            if(intent.hasExtra("initDate"))
            {
                // initDate is expected as year, month and day digits with no separators; a string
                // that cannot be parsed leaves the picker on today.
                Date receivedDate = parseDate(intent.getStringExtra("initDate"), "yyyyMMdd");
                calendar.setTime(receivedDate);
                if(receivedDate != null)
                {
                    this.calendar.setDate(receivedDate.getTime());
                    this.selectedCalendar = Calendar.getInstance(Locale.GERMAN);
                    this.selectedCalendar.setTime(receivedDate);
                }
            }
            else
            {
                calendar = Calendar.getInstance(Locale.GERMAN);
                this.calendar.setDate(calendar.getTimeInMillis());
                this.selectedCalendar = calendar;
            }

            intent.getStringExtra("initTime");

            // Fills the header in the same weekday, month and day form as dateChangeListener, so
            // the first display matches later changes.
            yearText.setText(calendar.get(Calendar.YEAR) + "");
            Date date = calendar.getTime();
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
            String day = dayFormat.format(date);
            String monthName = monthFormat.format(date);
            dateText.setText(day + ", " + monthName + " " + calendar.get(Calendar.DATE));

            // "datetime" starts on the calendar with a Weiter label and two-step mode; "date"
            // shows only the calendar, so the first press returns; "time" hides the calendar, so
            // nextListener takes its else branch at once.
            switch(intent.getStringExtra("type"))
            {
                case "datetime":
                {
                    timePicker.setVisibility(View.GONE);
                    if(extraView != null)
                        extraView.setVisibility(View.GONE);
                    this.calendar.setVisibility(View.VISIBLE);
                    nextButton.setText("Weiter");
                    datetimeMode = true;
                    break;
                }
                case "date":
                {
                    timePicker.setVisibility(View.GONE);
                    if(extraView != null)
                        extraView.setVisibility(View.GONE);
                    this.calendar.setVisibility(View.VISIBLE);
                    nextButton.setText(getString(R.string.picker_title));
                    break;
                }
                case "time":
                {
                    this.calendar.setVisibility(View.GONE);
                    timePicker.setVisibility(View.VISIBLE);
                    if(extraView != null)
                    {
                        extraView.setVisibility(View.VISIBLE);
                        nextButton.setText(getString(R.string.picker_title));
                    }
                    else
                    {
                        nextButton.setText(getString(R.string.picker_title));
                    }
                    break;
                }
            }

            // Shows the time picker in 24-hour form, so getCurrentHour gives 0 to 23 directly.
            timePicker.setIs24HourView(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
