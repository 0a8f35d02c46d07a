package selronor.randstad.com.selronor.view_components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selronor.randstad.com.selronor.R;

@RunWith(RobolectricTestRunner.class)
public class StringPickerV2Test {

    public static class Host extends AppCompatActivity implements StringPickerV2.StringPickerListener {
        String tag;
        Attachment item;

        @Override
        public void onItemSelected(String tag, Attachment item) {
            this.tag = tag;
            this.item = item;
        }

        @Override
        public void onItemsSelected(String tag, ArrayList checkedItems) {
        }
    }

    @Test
    public void searchNarrowsTheListAndTheCheckedEntryGoesBackToTheHost() {
        Host host = Robolectric.setupActivity(Host.class);
        Bundle args = new Bundle();
        args.putString("sTag", "grup");
        args.putBoolean("bSingleChoice", true);
        args.putBoolean("bSearchEnabled", true);
        args.putString("sHeader", "Gruppierung");
        args.putString("oData", new Gson().toJson(new ArrayList<>(Arrays.asList(
                new Attachment("Tag", "", false, 1, "1"),
                new Attachment("Woche", "", false, 2, "2"),
                new Attachment("Monat", "", false, 3, "3")))));
        StringPickerV2 picker = new StringPickerV2();
        picker.setArguments(args);
        picker.show(host.getSupportFragmentManager(), "picker");
        shadowOf(Looper.getMainLooper()).idle();

        View view = picker.getView();
        ListView list = view.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        ((SearchView) view.findViewById(R.id.searchView)).setQuery("WO", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.filter_option).performClick();
        view.findViewById(R.id.confirmButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("grup", host.tag);
        assertEquals("Woche", host.item.getFileName());
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("picker"));
    }
}
