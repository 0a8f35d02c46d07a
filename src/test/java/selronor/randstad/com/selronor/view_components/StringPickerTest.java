/*
 * Robolectric tests of the StringPicker activity. It reads title, single-choice flag, tag and a
 * parcelable list of Attachment from its intent, and hands the checked entry to the shared
 * ThisApplication.sessionManager.pickerCallback rather than returning an activity result. The
 * tests cover selecting an entry, the pinned flag surviving a parcel round trip, and cancelling in
 * a recreated instance.
 */
package selronor.randstad.com.selronor.view_components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.global.ThisApplication;

@RunWith(RobolectricTestRunner.class)
public class StringPickerTest {

    @Test
    public void theCheckedEntryGoesToThePickerCallback() {
        // An array so the lambda can store the tag and file name it receives.
        String[] picked = new String[2];
        // The callback is global session state, so it is set before the picker starts.
        ThisApplication.sessionManager.pickerCallback = (tag, item) -> {
            picked[0] = tag;
            picked[1] = item.getFileName();
        };
        Intent intent = new Intent().putExtra("title", "Monat").putExtra("singleChoice", true).putExtra("tag", "geb")
                .putParcelableArrayListExtra("data", new ArrayList<>(Arrays.asList(
                        new Attachment("Januar", "", false, 1, "1"),
                        new Attachment("Februar", "", false, 2, "2"))));
        StringPicker picker = Robolectric.buildActivity(StringPicker.class, intent).setup().get();

        ListView list = picker.findViewById(R.id.pickerList);
        // Row 1 is "Februar", since row 0 is "Januar"; the row view is built from the adapter and
        // its option clicked.
        list.getAdapter().getView(1, null, list).findViewById(R.id.filter_option).performClick();
        picker.findViewById(R.id.select_button).performClick();

        assertEquals("geb", picked[0]);
        assertEquals("Februar", picked[1]);
        // Confirming a choice also finishes the activity.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aPinnedEntryArrivesPinned() {
        Intent intent = new Intent().putExtra("singleChoice", false).putParcelableArrayListExtra("data",
                new ArrayList<>(Arrays.asList(new Attachment("Alle", "", true, true, 5, ""))));
        Parcel parcel = Parcel.obtain(); // as the system hands the intent to the picker
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The activity gets an intent rebuilt from the parcel, so pinned must survive Attachment's
        // parcel round trip.
        StringPicker picker = Robolectric.buildActivity(StringPicker.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        assertTrue(picker.items.get(0).pinned);
    }

    @Test
    public void cancelAfterARecreationClosesThePicker() {
        ThisApplication.sessionManager.pickerCallback = (tag, item) -> { };
        ActivityController<StringPicker> controller = Robolectric.buildActivity(StringPicker.class, new Intent().putExtra("singleChoice", true)).setup();
        controller.recreate(); // the callback went to the first instance
        // The intent has no data, so the list is empty; cancel must still finish the recreated
        // instance.
        controller.get().findViewById(R.id.cancel_button).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
