/*
 * Dialog that lets the user pick a date, a time, or a date followed by a time, and hands the
 * result to a host as a Calendar. The arguments bundle holds the mode in sType, an optional start
 * date in sDate, a start time in sTime and a tag that is passed back to the listener.
 * selectedCalendar holds the working result: onCreateView seeds it, and the calendar and time
 * listeners update it. The next button copies the picker's hour and minute into it before calling
 * the host found by findHost. In datetime mode, the next and cancel buttons first cross-fade
 * between the calendar and the time picker.
 */
package selronor.randstad.com.selronor.view_components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import selronor.randstad.com.selronor.R;

public class DateTimePickerFragment extends BaseFragment {

    /**
     * Read from the viewID argument.
     */
    int viewId = 0;
    String dateString = null;
    String timeString = null;
    String type = null;
    String tag = null;

    CalendarView calendarView;
    TimePicker timePicker;
    TextView yearText, dateText;
    UIRSPTButton cancelButton, nextButton;
    TextView extraView;

    /**
     * True only in datetime mode. There, next and back move between the calendar step and the time
     * step before confirming or closing.
     */
    Boolean twoStepMode = false;

    /**
     * The working result. Every path of onCreateView assigns it, so the listeners can count on it
     * being non-null once the view exists.
     */
    Calendar selectedCalendar;

    /**
     * Parses d with the given pattern, using dd.MM.yyyy when the pattern is empty. Any parse
     * failure, including a null d, gives the current time instead, so the result is never null.
     */
    private Date parseDate(String d, String format) {

        if (format.equalsIgnoreCase(""))format = "dd.MM.yyyy";
        SimpleDateFormat parser = new SimpleDateFormat(format);
        Date ret;
        try {
            ret =  parser.parse(d);
        } catch (Exception e) {
            Calendar cal = Calendar.getInstance(Locale.GERMAN);
            ret = cal.getTime();
        }

        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Outside taps and the back key do not close the dialog; only the two buttons do.
        setCancelable(false);
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fragment_date_time_picker, container, false);

        // getArguments must be non-null, because these keys are the fragment's inputs.
        this.viewId = getArguments().getInt("viewID");
        this.dateString = getArguments().getString("sDate");
        this.timeString = getArguments().getString("sTime");
        // sType must be non-null because the switch below dereferences it. sTime must also be
        // non-null, and an empty string means no preset time.
        this.type = getArguments().getString("sType");

        this.tag = getArguments().getString("sTag");

        this.calendarView = (CalendarView) rootView.findViewById(R.id.calendar_view);
        this.timePicker = (TimePicker) rootView.findViewById(R.id.time_picker);

        this.yearText = (TextView) rootView.findViewById(R.id.year_textView);
        this.dateText = (TextView) rootView.findViewById(R.id.date_text_view);

        this.cancelButton = (UIRSPTButton) rootView.findViewById(R.id.cancel_button);
        this.nextButton = (UIRSPTButton) rootView.findViewById(R.id.next_button);

        this.cancelButton.setOnClickListener(backClickListener);
        this.nextButton.setOnClickListener(nextClickListener);

        this.calendarView.setOnDateChangeListener(dateChangeListener);
        this.timePicker.setOnTimeChangedListener(timeChangeListener);

        // cal drives the header text and, in time mode, the starting value of the time picker.
        Calendar cal = Calendar.getInstance(Locale.GERMAN);

        if (this.dateString != null) {

            // sDate is expected as yyyyMMdd. A value that cannot be parsed falls back to the
            // current date and time through parseDate.
            Date providedDate = this.parseDate(this.dateString, "yyyyMMdd");
            cal.setTime(providedDate);

            if (providedDate != null) {
                calendarView.setDate(providedDate.getTime());
                // A separate instance from cal, so later changes to cal do not affect it unless
                // the time branch below reassigns it.
                selectedCalendar = Calendar.getInstance(Locale.GERMAN);
                selectedCalendar.setTime(providedDate);
            }

        } else {

            cal = Calendar.getInstance(Locale.GERMAN);
            calendarView.setDate(cal.getTimeInMillis());
            selectedCalendar = cal;
        }

        // The first four characters are read as HHmm, so 0930 sets the hour to 9 and the minute to
        // 30. A string shorter than four characters, or one with non-digits there, throws here.
        // selectedCalendar is then replaced by cal, which also carries the preset date.
        if (this.timeString.length() != 0) {

            cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(this.timeString.substring(0, 2)));
            cal.set(Calendar.MINUTE, Integer.valueOf(this.timeString.substring(2, 4)));
            selectedCalendar = cal;
        }

        // The header shows the year on its own, and a German weekday, month name and day of the
        // month.
        yearText.setText("" + cal.get(Calendar.YEAR));

        Date date = cal.getTime();

        DateFormat day = new SimpleDateFormat("EEEE", Locale.GERMAN);
        DateFormat month = new SimpleDateFormat("MMMM", Locale.GERMAN);

        String day_string = day.format(date);
        String month_string = month.format(date);

        dateText.setText(day_string + ", " + month_string + " " + cal.get(Calendar.DAY_OF_MONTH));

        // An unknown type skips every visibility change and keeps whatever the layout declares.
        switch (type) {

            case "date":

                // Date-only mode hides the time picker. Its hour and minute are still copied into
                // the result when the user confirms.
                this.timePicker.setVisibility(View.GONE);

                if (this.extraView != null) this.extraView.setVisibility(View.GONE);

                this.calendarView.setVisibility(View.VISIBLE);

                this.nextButton.setText(getString(R.string.apply));

                timePicker.setIs24HourView(true);
                break;

            case "datetime":

                this.timePicker.setVisibility(View.GONE);

                if (this.extraView != null) this.extraView.setVisibility(View.GONE);

                this.calendarView.setVisibility(View.VISIBLE);
                this.nextButton.setText("Weiter");
                // Starts at the calendar step, and nextClickListener moves on to the time step.
                this.twoStepMode = true;

                timePicker.setIs24HourView(true);
                break;

            case "time":

                this.calendarView.setVisibility(View.GONE);
                this.timePicker.setVisibility(View.VISIBLE);

                if (extraView != null) extraView.setVisibility(View.VISIBLE);

                // Sets the picker's start value from cal, which includes the sTime value when one
                // was given. Any exception here is ignored, and the picker keeps its own start
                // time.
                try {

                    Calendar c = Calendar.getInstance(Locale.GERMAN);
                    c.setTime(date);
                    timePicker.setMinute(c.get(Calendar.MINUTE));
                    timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));

                } catch (Exception e) {}

                this.nextButton.setText(getString(R.string.apply));

                timePicker.setIs24HourView(true);
                break;

            default:
                timePicker.setIs24HourView(true);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Implemented by the host that findHost returns. It receives the sTag argument and the chosen
     * date and time.
     */
    public interface DateTimeSelectionListener {
        void onDateTimeSelected(String tag, Calendar calendar);
    }

    /**
     * In datetime mode on the calendar step, it only switches to the time step. Otherwise it
     * completes selectedCalendar, notifies the host and closes the dialog.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // In two-step mode, switch from the calendar to the time picker
            if (calendarView.getVisibility() == View.VISIBLE && twoStepMode) {

                nextButton.setText(getString(R.string.apply));
                cancelButton.setText("Zurück");

                // The calendar fades out and is set GONE when its fade ends. The time picker fades
                // in and is set VISIBLE when its own fade ends.
                calendarView.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calendarView.setVisibility(View.GONE);
                    }
                });

                timePicker.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        timePicker.setVisibility(View.VISIBLE);
                        if (extraView != null) extraView.setVisibility(View.VISIBLE);
                    }
                });

                // Copies the picker's current time right away, so selectedCalendar holds a full
                // date and time even before the user touches the picker.
                selectedCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                selectedCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

            } else {

                // Needed again because the time listener fires only on changes. This covers a
                // picker left at its starting value.
                selectedCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                selectedCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                try {

                    // A host that does not implement DateTimeSelectionListener raises
                    // ClassCastException, which is swallowed. The dialog still closes but delivers
                    // no result.
                    DateTimeSelectionListener listener = (DateTimeSelectionListener) findHost();

                    if (listener != null) listener.onDateTimeSelected(tag, selectedCalendar);

                } catch (Exception e) {
                    // Ignore
                }

                dismiss();
            }
        }
    };

    /**
     * On the time step of datetime mode, it goes back to the calendar step. In every other case it
     * closes the dialog without notifying the host.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (twoStepMode && timePicker.getVisibility() == View.VISIBLE) {

                nextButton.setText("Weiter");
                cancelButton.setText("Abbruch");

                // Reverses the forward transition. The date and time already in selectedCalendar
                // stay as they are.
                calendarView.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        calendarView.setVisibility(View.VISIBLE);
                    }
                });

                timePicker.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        timePicker.setVisibility(View.GONE);
                        if (extraView != null) extraView.setVisibility(View.GONE);
                    }
                });

            } else {

                dismiss();
            }
        }
    };

    /**
     * Builds a new Calendar for the tapped day and makes it the result. Calendar.set keeps the
     * clock time of that new instance, so an hour and minute set earlier are lost until the next
     * button copies the picker's values back.
     */
    CalendarView.OnDateChangeListener dateChangeListener = new CalendarView.OnDateChangeListener() {
        @Override
        public void onSelectedDayChange(CalendarView view, int year, int monthOfYear, int dayOfMonth) {

            yearText.setText("" + year);

            Calendar cal = Calendar.getInstance(Locale.GERMANY);
            // monthOfYear is zero-based, as Calendar expects, so it passes through unchanged.
            cal.set(year, monthOfYear, dayOfMonth);

            Date date = cal.getTime();

            DateFormat day = new SimpleDateFormat("EEEE", Locale.GERMAN);
            DateFormat month = new SimpleDateFormat("MMMM", Locale.GERMAN);

            String day_string = day.format(date);
            String month_string = month.format(date);

            dateText.setText(day_string + ", " + month_string + " " + dayOfMonth);

            selectedCalendar = cal;
        }
    };

    /**
     * Keeps whichever Calendar is currently selectedCalendar in step with the picker while the
     * user scrolls it.
     */
    TimePicker.OnTimeChangedListener timeChangeListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker timePicker, int hour, int minute) {

            selectedCalendar.set(Calendar.HOUR_OF_DAY, hour);
            selectedCalendar.set(Calendar.MINUTE, minute);
        }
    };
}
