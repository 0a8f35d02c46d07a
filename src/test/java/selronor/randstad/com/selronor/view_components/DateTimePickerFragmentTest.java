/*
 * Robolectric tests of DateTimePickerFragment, which reports its choice to its host activity
 * through DateTimeSelectionListener. The show helper passes the day as yyyyMMdd text, an empty
 * time, the mode and the tag "von" as arguments, then idles so the dialog's view exists. In
 * "datetime" mode the first next click only swaps the calendar for the time picker; the second
 * click reports the tag and a Calendar joining the given date with the chosen time. Cancel reports
 * nothing and removes the dialog.
 */
package selronor.randstad.com.selronor.view_components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selronor.randstad.com.selronor.R;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerFragmentTest {

    /**
     * The host keeps the last tag and Calendar it was given; calendar stays null until a selection
     * arrives, and the tests use that to tell whether the callback fired.
     */
    public static class Host extends AppCompatActivity implements DateTimePickerFragment.DateTimeSelectionListener {
        String tag;
        Calendar calendar;

        @Override
        public void onDateTimeSelected(String tag, Calendar calendar) {
            this.tag = tag;
            this.calendar = calendar;
        }
    }

    /** Opens the picker of the given type on 15 March 2024 for the field "von". */
    private static DateTimePickerFragment show(Host host, String type) {
        Bundle args = new Bundle();
        args.putInt("viewID", 1);
        args.putString("sDate", "20240315");
        args.putString("sTime", "");
        args.putString("sType", type);
        args.putString("sTag", "von");
        DateTimePickerFragment picker = new DateTimePickerFragment();
        picker.setArguments(args);
        picker.show(host.getSupportFragmentManager(), "picker");
        // Idling runs the queued show transaction, so the returned fragment already has a view.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void dateTimeModeAsksForTheTimeAfterTheDateAndReturnsBoth() {
        Host host = Robolectric.setupActivity(Host.class);
        View view = show(host, "datetime").getView();
        view.findViewById(R.id.next_button).performClick();
        // Advancing the looper clock by 500 ms lets any delayed work posted by the first click run
        // before the visibilities are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, view.findViewById(R.id.calendar_view).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.time_picker).getVisibility());
        // No result yet: in datetime mode the first click only moves to the time step.
        assertTrue(host.calendar == null);

        TimePicker timePicker = view.findViewById(R.id.time_picker);
        timePicker.setHour(14);
        timePicker.setMinute(30);
        view.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The date comes from the arguments and the time from the picker, giving 15 March 2024 at
        // 14:30.
        assertEquals("von", host.tag);
        assertEquals(2024, host.calendar.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, host.calendar.get(Calendar.MONTH));
        assertEquals(15, host.calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, host.calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, host.calendar.get(Calendar.MINUTE));
    }

    @Test
    public void cancelReportsNoDate() {
        Host host = Robolectric.setupActivity(Host.class);
        DateTimePickerFragment picker = show(host, "date");
        picker.getView().findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.calendar);
        // Cancel dismisses the dialog as well as leaving the listener uncalled.
        assertFalse(picker.isAdded());
    }
}
