/*
 * Shows a filterable list of Attachment rows, each with a checkbox, and stores each row's checked
 * state in the Attachment's cacheable flag. setItems supplies the list, which becomes both the
 * shown list and the source for filtering. The nested filter replaces the shown list with a subset
 * that holds the same Attachment objects, so checks made in a filtered view stay visible in the
 * full list. getView builds each row and ties the checkbox and the row tap to the clearing
 * helpers, which apply the single-select and pinned-item rules before the tapped item's flag is
 * set; getCheckedItems and getSelectedItem then read the result from the full list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.Attachment;
import selronor.randstad.com.selronor.view_components.UIRSPTCheckbox;

public class CheckboxAdapter extends BaseAdapter implements Filterable
{
    Context context;
    /**
     * When true, every check change first clears all flags, so at most one item stays checked.
     */
    Boolean singleSelect;

    /**
     * The list on screen; getCount and getView read it, and each published filter result replaces
     * it.
     */
    ArrayList<Attachment> items = null;
    /**
     * The unfiltered list from setItems; filtering always starts from it, and the getters read
     * checks from it.
     */
    ArrayList<Attachment> originalItems = null;
    /**
     * The last published filter result, the same reference as items after filtering; kept so the
     * clearing helpers reach it.
     */
    ArrayList<Attachment> filteredItems = null;
    private ItemFilter filter;

    private class ItemFilter extends Filter
    {
        /**
         * Keeps items whose file name or URL contains the constraint, ignoring case; for example
         * the constraint "PDF" keeps an item named "report.pdf". Android runs this off the UI
         * thread, and it reads originalItems, so setItems must have been called first.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0)
            {

                ArrayList<Attachment> list = new ArrayList<>();
                for (int i = 0; i < originalItems.size(); i++) {

                    Attachment item = originalItems.get(i);
                    String option1 = item.getFileName();
                    String option2 = item.getUrl();

                    if (option1.toLowerCase().contains(constraint.toString().toLowerCase()) || option2.toLowerCase().contains(constraint.toString().toLowerCase()))
                    {
                        list.add(item);
                    }
                }

                results.count = list.size();
                results.values = list;

            }
            else //when search field is empty
            {
                // An empty or null constraint returns the full list object itself, not a copy, so
                // items and originalItems become the same list again.
                results.count = originalItems.size();
                results.values = originalItems;
            }
            return results;

        }


        /**
         * Runs on the UI thread and swaps in the new shown list; its elements are the same objects
         * as in originalItems, so flags set on shown rows also appear in the full list.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (ArrayList<Attachment>) results.values;
            filteredItems = items;
            notifyDataSetChanged();
        }

    }

//CONSTRUCTOR
    public CheckboxAdapter(Context context, Boolean single_select) {

        this.context = context;
        this.singleSelect = single_select;
    }

//PRIVATE METHODS
    private void clearSelections() {

        // Unchecks every item in all three lists; the filtered lists share their objects with
        // originalItems, so all loops reach the same Attachments.
        if (items != null)
            for (int x = 0; x < items.size(); x++)
                items.get(x).setCacheable(false);
        if (filteredItems != null)
            for (int x = 0; x < filteredItems.size(); x++)
                filteredItems.get(x).setCacheable(false);
        if (originalItems != null)
            for (int x = 0; x < originalItems.size(); x++)
                originalItems.get(x).setCacheable(false);

        // Redraws the rows so their checkboxes reflect the cleared flags.
        notifyDataSetChanged();
    }

    private void clearHighlights() {

        // Unchecks only pinned items and leaves unpinned checks in place; used when an unpinned
        // item is checked or any item is unchecked.
        if (items != null)
            for (int x = 0; x < items.size(); x++)
                if(items.get(x).pinned)
                    items.get(x).setCacheable(false);
        if (filteredItems != null)
            for (int x = 0; x < filteredItems.size(); x++)
                if(filteredItems.get(x).pinned)
                    filteredItems.get(x).setCacheable(false);
        if (originalItems != null)
            for (int x = 0; x < originalItems.size(); x++)
                if(originalItems.get(x).pinned)
                    originalItems.get(x).setCacheable(false);

        notifyDataSetChanged();
    }

//PUBLIC METHODS
    public ArrayList<Attachment> getCheckedItems() {

        // Collects checked items from the full list, so items hidden by the current filter are
        // included; returns an empty list, never null, when nothing is set or checked.
        ArrayList<Attachment> checkedItems = new ArrayList<>();

        if (originalItems != null)
            for (int x = 0; x < originalItems.size(); x++)
                if (originalItems.get(x).getCacheable())
                    checkedItems.add(originalItems.get(x));

        return checkedItems;
    }
    public Attachment getSelectedItem()
    {
        // Returns the last checked item in list order, e.g. with items 1 and 3 checked it returns
        // item 3; null when none is checked or no list was set.
        Attachment item = null;

        if (originalItems != null)
            for (int x = 0; x < originalItems.size(); x++)
                if (originalItems.get(x).getCacheable())
                    item = originalItems.get(x);

        return item;
    }
    public void setItems(ArrayList<Attachment> filter_items)
    {
        // Both fields get the same list reference, so the first filter pass starts from this exact
        // list, and later changes to it show in the adapter.
        this.items = filter_items;
        this.originalItems = filter_items;
    }

//OVERRIDDEN METHODS
    @Override
    public int getCount()
    {
        if (items == null)
            return 0;

        return items.size();
    }
    @Override
    public Filter getFilter()
    {
        if (filter == null)
            filter = new ItemFilter();

        return filter;
    }
    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0; rows read their data straight
        // from items by position.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call, so each row starts with fresh views and no
        // listeners from earlier rows.
        convertView = inflater.inflate(R.layout.filter_item_layout, null);

        LinearLayout checkbox_layout = convertView.findViewById(R.id.filter_option);
        TextView item_title = convertView.findViewById(R.id.filter_item_title);
        TextView item_subTitle = convertView.findViewById(R.id.filter_item_sub_title);

        final UIRSPTCheckbox checkbox = convertView.findViewById(R.id.filter_checkbox);

        // The flag is copied to the checkbox before any listener is attached, so this does not
        // trigger onCheckedChanged.
        if (items.get(position).getCacheable())
            checkbox.setChecked(true);
        else
            checkbox.setChecked(false);

        // The tag carries the position into the listener; here it equals the captured position.
        checkbox.setTag(position);

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // Single-select clears every flag first; the flag stored at the end then leaves at
                // most this item checked.
                if(singleSelect)
                    clearSelections();

                // Checking a pinned item makes it the only checked item by clearing all others;
                // checking an unpinned item, or unchecking any item, only unchecks pinned items.
                // Clearing runs before the flag is stored below, so it cannot undo the new state.
                if(!items.get(position).pinned || !isChecked)
                    clearHighlights();
                else
                    clearSelections();

                items.get((int)checkbox.getTag()).setCacheable(isChecked);
            }
        });
        // A row tap applies the same pinned rule using the state before the toggle (pinned and
        // unchecked means a pinned item is about to be checked), then toggles the checkbox, which
        // fires the listener above and applies the rule again with the new state.
        checkbox_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(!items.get(position).pinned || checkbox.isChecked())
                    clearHighlights();
                else
                    clearSelections();

                if (!checkbox.isChecked())
                    checkbox.setChecked(true);
                else
                    checkbox.setChecked(false);
            }
        });


        item_title.setText(items.get(position).getFileName());

        // The URL subtitle appears only when it is non-empty; GONE removes its space so the row
        // collapses to the title.
        if(items.get(position).getUrl().length()>0){
            item_subTitle.setText(items.get(position).getUrl());
            item_subTitle.setVisibility(View.VISIBLE);
        }
        else
            item_subTitle.setVisibility(View.GONE);

        return convertView;
    }
}
