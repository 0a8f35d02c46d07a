package selronor.randstad.com.selronor.view_components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.global.ThisApplication;

@RunWith(RobolectricTestRunner.class)
public class StringPickerTest {

    @Test
    public void theCheckedEntryGoesToThePickerCallback() {
        String[] picked = new String[2];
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
        list.getAdapter().getView(1, null, list).findViewById(R.id.filter_option).performClick();
        picker.findViewById(R.id.select_button).performClick();

        assertEquals("geb", picked[0]);
        assertEquals("Februar", picked[1]);
        assertTrue(picker.isFinishing());
    }
}
