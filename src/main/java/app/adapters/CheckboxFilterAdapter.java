/*
 * Shows a filterable list of Attachment rows and records each row's checked state in the
 * Attachment's cacheable flag. setItems supplies the list that both filtering and getSelectedItem
 * start from, and the nested filter replaces the shown list with a subset holding the same
 * objects. getView draws each row in one of two looks chosen by highlightSelected: a visible
 * checkbox, or a hidden checkbox with swapped colors that mark checked rows. A checkbox change
 * clears all flags in single-select mode, may report the item to the OnItemCheckedListener, and
 * then stores the new state.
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

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.Attachment;
import selronor.randstad.com.selronor.view_components.UIRSPTCheckbox;

public class CheckboxFilterAdapter extends BaseAdapter implements Filterable
{
    Context context;
    Boolean singleSelect;

    /**
     * Optional; it is null-checked before each call and is only reached in single-select highlight
     * mode.
     */
    OnItemCheckedListener listener;

    ArrayList<Attachment> items = null;
    ArrayList<Attachment> originalItems = null;
    ArrayList<Attachment> filteredItems = null;

    /**
     * When true, rows hide the checkbox and mark their state by colors instead; changing it takes
     * effect only when getView rebuilds the rows.
     */
    public Boolean highlightSelected = false;

    private ItemFilter filter;

    private class ItemFilter extends Filter
    {
        /**
         * Keeps items whose file name or URL contains the constraint, ignoring case; for example
         * "lo" matches "Logo.png". Android runs this off the UI thread, and it reads
         * originalItems, so setItems must come first.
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
                // An empty or null constraint hands back originalItems itself, so the shown list
                // becomes the full list object again.
                results.count = originalItems.size();
                results.values = originalItems;
            }
            return results;

        }


        /**
         * Runs on the UI thread; the result shares its Attachment objects with originalItems, so
         * flags set in a filtered view reach the full list.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (ArrayList<Attachment>) results.values;
            filteredItems = items;
            notifyDataSetChanged();
        }

    }

//INTERFACE
    public interface OnItemCheckedListener
    {
        /**
         * Receives the item whose checkbox changed, both when it is checked and when it is
         * unchecked; at that moment its flag has just been cleared, because the new state is
         * stored after this call.
         */
        void onItemChecked(Attachment item);
    }

//CONSTRUCTOR
    public CheckboxFilterAdapter(Context context, Boolean single_select, OnItemCheckedListener listener)
    {
        this.context = context;
        this.singleSelect = single_select;
        this.listener = listener;
    }

//PRIVATE METHODS
    private void clearSelections()
    {
        // Unchecks every item reachable from the three lists, then redraws; filtered lists share
        // their objects with originalItems.
        if (items != null)
            for (int x = 0; x < items.size(); x++)
                items.get(x).setCacheable(false);
        if (filteredItems != null)
            for (int x = 0; x < filteredItems.size(); x++)
                filteredItems.get(x).setCacheable(false);
        if (originalItems != null)
            for (int x = 0; x < originalItems.size(); x++)
                originalItems.get(x).setCacheable(false);

        notifyDataSetChanged();
    }

//PUBLIC METHODS
    public Attachment getSelectedItem() {
        // Returns the last checked item in list order, or null when none is checked or no list was
        // set.
        Attachment item = null;

        if (originalItems != null)
            for (int x = 0; x < originalItems.size(); x++)
                if (originalItems.get(x).getCacheable())
                    item = originalItems.get(x);

        return item;
    }
    public void setItems(ArrayList<Attachment> filter_items)
    {
        // Both fields share one list reference, so filtering and getSelectedItem start from
        // exactly this list.
        this.items = filter_items;
        this.originalItems = filter_items;
    }

//OVERRIDDEN METHODS
    @Override
    public int getCount() {

        if (items == null)
            return 0;

        return items.size();
    }
    @Override
    public Filter getFilter() {
        if (filter == null){
            filter = new ItemFilter();
        }
        return filter;
    }
    @Override
    public Object getItem(int i) {
        return null;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Every call inflates a fresh row, so colors and checkbox state come only from the code
        // below.
        convertView = inflater.inflate(R.layout.filter_item_layout, null);

        LinearLayout highlight_layout = convertView.findViewById(R.id.filter_highlight);
        LinearLayout checkbox_layout = convertView.findViewById(R.id.filter_option);

        TextView item_title = convertView.findViewById(R.id.filter_item_title);
        TextView item_subTitle = convertView.findViewById(R.id.filter_item_sub_title);

        final UIRSPTCheckbox checkbox = convertView.findViewById(R.id.filter_checkbox);

        // Highlight mode: the checkbox is INVISIBLE, so it keeps its space but is not drawn; a
        // checked row gets a grau1 background with rot1 text, and an unchecked row gets the
        // reverse.
        if (highlightSelected) {
            checkbox.setVisibility(View.INVISIBLE);

            int textColor = 0;
            int subtextColor = 0;
            int layoutColor = 0;

            if (items.get(position).getCacheable()) {
                layoutColor = ContextCompat.getColor(context, R.color.grau1);
                textColor = ContextCompat.getColor(context, R.color.rot1);
                subtextColor = ContextCompat.getColor(context, R.color.rot1);
            } else {
                layoutColor = ContextCompat.getColor(context, R.color.rot1);
                textColor = ContextCompat.getColor(context, R.color.grau1);
                subtextColor = ContextCompat.getColor(context, R.color.grau1);
            }
            highlight_layout.setBackgroundColor(layoutColor);
            item_title.setTextColor(textColor);
            item_subTitle.setTextColor(subtextColor);
        }
        else {
            // Checkbox mode copies the flag into the checkbox before the listener is attached, so
            // this does not trigger onCheckedChanged.
            if (items.get(position).getCacheable())
                checkbox.setChecked(true);
            else
                checkbox.setChecked(false);
        }

        checkbox.setTag(position);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Single-select clears all flags before the new state is stored, leaving at most
                // this item checked; the listener callback runs between those two steps.
                if(singleSelect) {
                    clearSelections();

                    if(highlightSelected) {
                        if(listener!=null)
                            listener.onItemChecked(items.get((int) checkbox.getTag()));
                    }
                }

                items.get((int)checkbox.getTag()).setCacheable(isChecked);
            }
        });
        // Tapping anywhere on the row toggles the checkbox, which fires the listener above to
        // store the state.
        checkbox_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkbox.isChecked())
                    checkbox.setChecked(true);
                else
                    checkbox.setChecked(false);
            }
        });


        item_title.setText(items.get(position).getFileName());

        // The URL subtitle appears only when it is non-empty; GONE removes its space.
        if(items.get(position).getUrl().length()>0){
            item_subTitle.setText(items.get(position).getUrl());
            item_subTitle.setVisibility(View.VISIBLE);
        }
        else
            item_subTitle.setVisibility(View.GONE);

        return convertView;
    }
}
