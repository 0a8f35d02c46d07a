/*
 * Tests text and status filtering in four list adapters. Three of them run Android's asynchronous
 * Filter, which the static filter helper drives to completion, while AlertFilterAdapter filters at
 * once through applyFilter. Each test loads JSON rows with the adapter's setter, filters, and then
 * checks getCount and the text of inflated rows; the title and name helpers inflate the row at a
 * position and read a single TextView from it. CheckListsTest calls filter too, so its waiting
 * loop serves both classes.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import app.filters.StatusFilter;
import app.types.FragmentType;
import selronor.randstad.com.selronor.R;

@RunWith(RobolectricTestRunner.class)
public class ListFiltersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the adapter's filter and waits until its results are published on the main thread. */
    static void filter(Filterable adapter, String text) throws InterruptedException {
        // A one-element array lets the filter-listener lambda set a flag that the loop below can
        // read.
        final boolean[] done = {false};
        adapter.getFilter().filter(text, count -> done[0] = true);
        // The loop runs at most 400 rounds of a 5 ms sleep, so it waits roughly two seconds. The
        // sleep gives the filter's worker thread time to finish, and idling the main looper
        // delivers publishResults and the listener. If the flag is still false afterwards, the
        // assertion fails.
        for (int i = 0; i < 400 && !done[0]; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("filter finished", done[0]);
    }

    /**
     * Each call inflates a fresh row with a new parent, so nothing is carried over from earlier
     * getView calls.
     */
    private String title(JsonFilterAdapter adapter, int i) {
        return ((TextView) adapter.getView(i, null, new FrameLayout(context)).findViewById(R.id.module_table_cell_title)).getText().toString();
    }

    @Test
    public void shiftsFilterByTextAcrossFieldsAndByStatus() throws Exception {
        JsonFilterAdapter adapter = new JsonFilterAdapter(context);
        // Three shifts: the first is confirmed and has "Lager" in aDepartment; the second is
        // unconfirmed and has "lager links" in aComment; the third is unconfirmed and has "Büro"
        // in aSection.
        adapter.setData(new JSONArray("["
                + "{\"istUnbestaetigt\":\"0\",\"aName\":\"Anna Berg\",\"aDepartment\":\"Lager\",\"aFarbe\":\"2A9D5C\",\"aTazColor\":\"000000\"},"
                + "{\"istUnbestaetigt\":\"1\",\"aName\":\"Ben Ott\",\"aComment\":\"lager links\",\"aFarbe\":\"E74536\",\"aTazColor\":\"000000\"},"
                + "{\"istUnbestaetigt\":\"1\",\"aName\":\"Cem Kaya\",\"aSection\":\"Büro\",\"aFarbe\":\"E74536\",\"aTazColor\":\"000000\"}]"));

        // "LAGER" matches the first row's department and the second row's comment regardless of
        // case, so two rows remain, in their original order.
        filter(adapter, "LAGER");
        assertEquals(2, adapter.getCount());
        assertEquals("Anna Berg", title(adapter, 0));
        assertEquals("Ben Ott", title(adapter, 1));

        // BESTAETIGTE keeps the confirmed shifts (istUnbestaetigt 0, shown as "Bestätigt"), UN_BESTAETIGTE the unconfirmed ones
        adapter.setFilterMode(StatusFilter.BESTAETIGTE);
        // With BESTAETIGTE set, an empty text still applies the status filter, which leaves only
        // the confirmed row.
        filter(adapter, "");
        assertEquals(1, adapter.getCount());
        assertEquals("Anna Berg", title(adapter, 0));
        adapter.setFilterMode(StatusFilter.UN_BESTAETIGTE);
        // The status and the text must both match: of the two "lager" rows, only the unconfirmed
        // one passes UN_BESTAETIGTE.
        filter(adapter, "lager");
        assertEquals(1, adapter.getCount());
        assertEquals("Ben Ott", title(adapter, 0));

        // nothing left: one empty row
        filter(adapter, "berg");
        // "berg" matches only the confirmed row, which the unconfirmed mode removes, so the
        // adapter reports one placeholder row that has no title view.
        assertEquals(1, adapter.getCount());
        assertEquals(null, adapter.getView(0, null, new FrameLayout(context)).findViewById(R.id.module_table_cell_title));

        // new data resets the status filter
        adapter.setData(new JSONArray("[{\"istUnbestaetigt\":\"1\",\"aName\":\"Dora\",\"aFarbe\":\"E74536\",\"aTazColor\":\"000000\"}]"));
        filter(adapter, "");
        assertEquals("Dora", title(adapter, 0));
    }

    @Test
    public void shiftsWithoutColoursDrawAndStayShownWhileTheStatusFilterRuns() throws Exception {
        JsonFilterAdapter adapter = new JsonFilterAdapter(context);
        // These rows have no aFarbe or aTazColor keys, and drawing them must still succeed.
        adapter.setData(new JSONArray("[{\"istUnbestaetigt\":\"1\",\"aName\":\"Ben Ott\"},{\"istUnbestaetigt\":\"0\",\"aName\":\"Anna Berg\"}]"));
        assertEquals("Anna Berg", title(adapter, 1));

        // performFiltering runs on the filter's own thread: the shown rows stay until publishResults replaces them
        adapter.setFilterMode(StatusFilter.UN_BESTAETIGTE);
        // performFiltering is protected, so reflection opens it and runs it on the test thread
        // without publishResults ever being called.
        Method background = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        background.setAccessible(true);
        background.invoke(adapter.getFilter(), "");
        // Running performFiltering alone leaves the displayed rows untouched, so both rows are
        // still counted.
        assertEquals(2, adapter.getCount());
        // A full filter run publishes its result, which leaves only the unconfirmed row.
        filter(adapter, "");
        assertEquals(1, adapter.getCount());
        assertEquals("Ben Ott", title(adapter, 0));
    }

    @Test
    public void employeeSearchMatchesAnyColumnButAbsenceOnlyInHours() throws Exception {
        EmployeeListAdapter adapter = new EmployeeListAdapter(context);
        // The word "Abwesend" appears in the first row's name and in the second row's Stunden
        // value; the third row has Stunden "x" and a SchichtName.
        adapter.setData(new JSONArray("["
                + "{\"Typ\":\"0\",\"Name\":\"Max Abwesend-Maier\",\"PersonalNr\":\"11\",\"Stunden\":\"7,5\"},"
                + "{\"Typ\":\"0\",\"Name\":\"Eva Roth\",\"PersonalNr\":\"12\",\"Stunden\":\"abwesend\"},"
                + "{\"Typ\":\"0\",\"Name\":\"Ali Xu\",\"PersonalNr\":\"13\",\"Stunden\":\"x\",\"SchichtName\":\"Spät\"}]"));

        // Only the row whose hours read "abwesend" matches, even though the first row's name
        // contains the same word.
        filter(adapter, "Abwesend");
        assertEquals(1, adapter.getCount());
        assertEquals("Eva Roth", name(adapter, 0));

        filter(adapter, "x");
        // The expected single match for "x" is the third row.
        assertEquals(1, adapter.getCount());
        assertEquals("Ali Xu", name(adapter, 0));

        filter(adapter, "spät");
        // SchichtName is also searched, and regardless of case.
        assertEquals("Ali Xu", name(adapter, 0));

        // no match gives the "nothing found" row
        filter(adapter, "zzz");
        // With no match, the adapter reports one row that carries txt_content instead of a name
        // field.
        assertEquals(1, adapter.getCount());
        assertNotNull(adapter.getView(0, null, new FrameLayout(context)).findViewById(R.id.txt_content));

        filter(adapter, "");
        // An empty text restores all three rows.
        assertEquals(3, adapter.getCount());
    }

    private String name(EmployeeListAdapter adapter, int i) {
        return ((TextView) adapter.getView(i, null, new FrameLayout(context)).findViewById(R.id.txt_mitarbeiter_name)).getText().toString();
    }

    @Test
    public void alertFilterKeepsOnlyAlertRows() throws Exception {
        AlertFilterAdapter adapter = new AlertFilterAdapter(context);
        // Two rows: one with Alert "1" and colour fields, and one with Alert "0" and no colours.
        adapter.setItems(new JSONArray("[{\"Typ\":\"3\",\"PersonalName\":\"A\",\"Alert\":\"1\",\"EQPFristColor\":\"E74536\",\"HueDFristColor\":\"2A9D5C\"},{\"Typ\":\"3\",\"PersonalName\":\"B\",\"Alert\":\"0\"}]"));

        // applyFilter takes effect at once, so the count is checked without the filter helper.
        adapter.applyFilter(FragmentType.ALERTS);
        assertEquals(1, adapter.getCount());
        TextView name = adapter.getView(0, null, new FrameLayout(context)).findViewById(R.id.arit_name);
        assertEquals("A", name.getText().toString());

        // FragmentType.NONE brings back every row.
        adapter.applyFilter(FragmentType.NONE);
        assertEquals(2, adapter.getCount());
    }
}
