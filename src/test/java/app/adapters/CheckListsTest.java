/*
 * Exercises three selectable list adapters under Robolectric. Each test inflates rows with getView
 * into a shared FrameLayout, toggles their checkboxes or clicks their row views, and reads the
 * adapter's checked or selected state back. Filtering steps reuse ListFiltersTest.filter, which
 * blocks until the asynchronous filter has published, so later checks on count and selection see
 * the filtered list.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.listeners.RowSelectListener;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.Attachment;

@RunWith(RobolectricTestRunner.class)
public class CheckListsTest {

    /**
     * The Robolectric application context is enough here because these adapters only inflate rows
     * and never start activities.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The parent is never attached or laid out; it only gives getView a ViewGroup to inflate rows
     * against.
     */
    private final FrameLayout parent = new FrameLayout(context);

    @Test
    public void releaseRowsCollectCheckedIdsAndHandTappedRowOn() throws Exception {
        final List<String> tapped = new ArrayList<>();
        RowSelectListener listener = args -> tapped.add(args.getString("id"));
        CheckableRowAdapter adapter = new CheckableRowAdapter(context, listener);
        // Row a starts checked through cChecked 1, while rows b and c carry no flag and start
        // unchecked.
        adapter.setRows(new JSONArray("[{\"typ\":\"0\",\"id\":\"a\",\"cChecked\":1},{\"typ\":\"0\",\"id\":\"b\"},{\"typ\":\"0\",\"id\":\"c\"}]"));

        View rowA = adapter.getView(0, null, parent);
        View rowB = adapter.getView(1, null, parent);
        // A pre-checked row must show its box ticked the first time the row is drawn.
        assertEquals(true, ((CompoundButton) rowA.findViewById(R.id.tableCheckBox)).isChecked());
        ((CompoundButton) rowB.findViewById(R.id.tableCheckBox)).setChecked(true);
        ((CompoundButton) rowA.findViewById(R.id.tableCheckBox)).setChecked(false);
        // The checked ids follow the current box state, so row a, which started checked and was
        // then unticked, drops out and only b remains.
        assertEquals(Arrays.asList("b"), adapter.getCheckedIds());

        // The tap goes to the row's layout rather than its checkbox, and the listener gets the
        // row's arguments, from which it records the id.
        rowB.findViewById(R.id.RelativeLayoutCheckableRow).performClick();
        assertEquals(Arrays.asList("b"), tapped);
    }

    /**
     * Each call inflates a fresh view for position i, so a toggle only shows up in later calls if
     * the adapter keeps the checked state per item rather than in the view.
     */
    private CompoundButton box(android.widget.BaseAdapter adapter, int i) {
        return adapter.getView(i, null, parent).findViewById(R.id.filter_checkbox);
    }

    @Test
    public void pickerOptionsExcludeThePinnedAllOptionAndFilterByText() throws Exception {
        // This is the only option built with the six-argument constructor, and the test expects it
        // to act as the pinned option that excludes all others.
        Attachment all = new Attachment("Alle", "", false, true, 0, "");
        Attachment active = new Attachment("Aktiv", "im Einsatz", false, 0, "");
        Attachment planned = new Attachment("Geplant", "", false, 0, "");
        CheckboxAdapter adapter = new CheckboxAdapter(context, false);
        adapter.setItems(new ArrayList<>(Arrays.asList(all, active, planned)));

        // Checking two ordinary options keeps both, in list order.
        box(adapter, 1).setChecked(true);
        box(adapter, 2).setChecked(true);
        assertEquals(Arrays.asList(active, planned), adapter.getCheckedItems());

        // the pinned option stands alone, and any other option clears it
        box(adapter, 0).setChecked(true);
        // Ticking the pinned option at index 0 clears the two ordinary options, so it is the only
        // item left checked.
        assertEquals(Arrays.asList(all), adapter.getCheckedItems());
        // A tap on the option row itself, rather than on its checkbox, also checks the option and
        // clears the pinned one.
        adapter.getView(1, null, parent).findViewById(R.id.filter_option).performClick();
        assertEquals(Arrays.asList(active), adapter.getCheckedItems());

        // "EINSATZ" matches the second text "im Einsatz" regardless of case, which leaves one
        // visible row.
        ListFiltersTest.filter(adapter, "EINSATZ");
        assertEquals(1, adapter.getCount());
        // a search that hides the checked option keeps it checked
        ListFiltersTest.filter(adapter, "geplant");
        assertEquals(Arrays.asList(active), adapter.getCheckedItems());
        // getSelectedItem still returns the hidden checked option, so selection is kept on the
        // items and not on the visible rows.
        assertSame(active, adapter.getSelectedItem());
        ListFiltersTest.filter(adapter, "");
        // An empty search restores all three options, the pinned one included.
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void singleChoicePickerKeepsOneSelectionAndReportsItWhenHighlighting() throws Exception {
        // Two plain options for a single-choice picker; neither starts checked.
        Attachment first = new Attachment("Köln", "NL 1", false, 0, "");
        Attachment second = new Attachment("Bonn", "NL 2", false, 0, "");
        final List<Attachment> reported = new ArrayList<>();
        // The true argument makes the picker single-choice, and reported::add records every option
        // the adapter reports.
        CheckboxFilterAdapter adapter = new CheckboxFilterAdapter(context, true, reported::add);
        adapter.setItems(new ArrayList<>(Arrays.asList(first, second)));

        box(adapter, 0).setChecked(true);
        box(adapter, 1).setChecked(true);
        // Checking the second box replaces the first selection instead of adding to it.
        assertSame(second, adapter.getSelectedItem());
        // The replaced option's getCacheable reads false after it has lost the selection.
        assertEquals(false, first.getCacheable());
        // Checkbox changes report nothing while highlightSelected is false.
        assertEquals(0, reported.size());

        // The field is set directly; once it is true, a tap on an option row both selects the
        // option and reports it.
        adapter.highlightSelected = true;
        adapter.getView(0, null, parent).findViewById(R.id.filter_option).performClick();
        assertSame(first, adapter.getSelectedItem());
        assertEquals(Arrays.asList(first), reported);
        // Filtering to the other option's name hides the selected row, yet the selection stays on
        // it.
        ListFiltersTest.filter(adapter, "Bonn");
        assertSame(first, adapter.getSelectedItem());
    }
}
