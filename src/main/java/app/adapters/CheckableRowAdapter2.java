/*
 * Renders selectable JSON rows, highlighting occurrences of a filter text in each shown field, and
 * reports taps and checkbox toggles to an OnRowActionListener with the row's position and JSON
 * object. Rows arrive at construction or through setItemsWithFilter, which also sets the highlight
 * text. getView picks one of three layouts per row: an error row for "typ" -2, a detailed row when
 * department or group text is present, or a name-only row, with the check mark taken from
 * "cChecked".
 */
package app.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.secure.AppUtils;
import app.secure.HighlightBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.UIRSPTCheckbox;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess", "unused"})
public class CheckableRowAdapter2 extends BaseAdapter {

    Context context;
    JSONArray items;
    // Starts empty so getView's equals check runs without highlighting before any filter is set.
    String filterText = "";
    OnRowActionListener listener;

    public interface OnRowActionListener {
        void onRowClick(int pos, JSONObject obj);
    }


    public CheckableRowAdapter2(Context context, JSONArray items,OnRowActionListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    // Replaces rows and filter text together but does not notify observers; new rows and
    // highlighting appear only after the adapter is refreshed.
    public void setItemsWithFilter(JSONArray items,String filter){
        this.items = items;
        this.filterText = filter;
    }

    @Override
    public int getCount() {
        if(this.items != null)
            return items.length();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the array holds no object at that position.
        try{
            return items.getJSONObject(position);
        }catch (JSONException err){
            err.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the rows are replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String name;
        JSONObject object = null;
        try {
            object = items.getJSONObject(position);
        }catch (JSONException err){
            err.printStackTrace();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        if(object != null) {
            int typ = AppUtils.getJsonInt(object,"typ",0);
            // Rows with typ -2 carry a message in "Text1" and get no checkbox or click handling.
            if(typ == -2){
                // error row scenario
                View errorView = inflater.inflate(R.layout.s_noitem, null);
                errorView.setBackgroundColor(context.getResources().getColor(R.color.error));
                TextView lblText = errorView.findViewById(R.id.no_item_cell_text_label);
                lblText.setText(AppUtils.getJsonString(object,"Text1","Kein Daten"));
                return errorView;
            }else{
                name = AppUtils.getJsonString(object,"AnzeigeName","");
                String abteiling = AppUtils.getJsonString(object,"pd_depart","");
                String gruppe = AppUtils.getJsonString(object,"pd_grp","");
                String heute = AppUtils.getJsonString(object,"taz_heute","");
                String flugsymbol = AppUtils.getJsonString(object,"bestref","");

                int checked = AppUtils.getJsonInt(object,"cChecked",0);
                View rowView;
                // Example: department "Lager" with an empty group gives length 5, so the detailed
                // layout is used; both empty gives 0 and the name-only layout.
                if(abteiling.length() + gruppe.length() > 0) {
                    // contains details
                    rowView = inflater.inflate(R.layout.s_checkable_row_item2, null);
                    // member details
                    TextView lblName = rowView.findViewById(R.id.mri_name);
                    TextView lblAbteilung = rowView.findViewById(R.id.mri_label_detail1);
                    TextView lblGruppe = rowView.findViewById(R.id.mri_label_detail2);
                    TextView lblHeute = rowView.findViewById(R.id.mri_label_detail3);
                    TextView lblFlugsymbol = rowView.findViewById(R.id.mri_icon);

                    // install highlighting if necessary
                    HighlightBuilder nameTextBuilder = new HighlightBuilder(context,name, HighlightBuilder.MatchMode.IgnoreCase);
                    HighlightBuilder abteilungTextBuilder = new HighlightBuilder(context,abteiling, HighlightBuilder.MatchMode.IgnoreCase);
                    HighlightBuilder gruppeTextBuilder = new HighlightBuilder(context,gruppe, HighlightBuilder.MatchMode.IgnoreCase);
                    HighlightBuilder heuteTextBuilder = new HighlightBuilder(context,heute, HighlightBuilder.MatchMode.IgnoreCase);
                    HighlightBuilder flugsymbolTextBuilder = new HighlightBuilder(context,flugsymbol, HighlightBuilder.MatchMode.IgnoreCase);

                    // Every field gets the same case-insensitive highlight of the filter text at
                    // size 16 in the mint colour; with an empty filter no style is added.
                    if(!filterText.equals("")){
                        nameTextBuilder.add(HighlightBuilder.styleOf(filterText,-2)
                                .size(16).color(context.getResources().getColor(R.color.mint)));
                        abteilungTextBuilder.add(HighlightBuilder.styleOf(filterText,-2)
                                .size(16).color(context.getResources().getColor(R.color.mint)));
                        gruppeTextBuilder.add(HighlightBuilder.styleOf(filterText,-2)
                                .size(16).color(context.getResources().getColor(R.color.mint)));
                        heuteTextBuilder.add(HighlightBuilder.styleOf(filterText,-2)
                                .size(16).color(context.getResources().getColor(R.color.mint)));
                        flugsymbolTextBuilder.add(HighlightBuilder.styleOf(filterText,-2)
                                .size(16).color(context.getResources().getColor(R.color.mint)));
                    }
                    // Strings are built only after all styles are added, and are set with
                    // BufferType.SPANNABLE so the spans stay on the labels.
                    SpannableString nameStr = nameTextBuilder.build();
                    SpannableString abteilungStr = abteilungTextBuilder.build();
                    SpannableString gruppenStr = gruppeTextBuilder.build();
                    SpannableString heuteStr = heuteTextBuilder.build();
                    SpannableString flugsStr = flugsymbolTextBuilder.build();

                    lblName.setText(nameStr, TextView.BufferType.SPANNABLE);
                    lblAbteilung.setText(abteilungStr, TextView.BufferType.SPANNABLE);
                    lblGruppe.setText(gruppenStr, TextView.BufferType.SPANNABLE);
                    lblHeute.setText(heuteStr, TextView.BufferType.SPANNABLE);
                    lblFlugsymbol.setText(flugsStr,TextView.BufferType.SPANNABLE);
                }else{
                    // only name, clean row
                    rowView = inflater.inflate(R.layout.s_checkable_row_item, null);
                    // member details
                    TextView lblName = rowView.findViewById(R.id.mri_name);
                    // install highlighting if necessary
                    HighlightBuilder nameTextBuilder = new HighlightBuilder(context,name, HighlightBuilder.MatchMode.IgnoreCase);
                    // Only the name exists in this layout, so only it is highlighted.
                    if(!filterText.equals("")){
                        nameTextBuilder.add(HighlightBuilder.styleOf(filterText,-2)
                                .size(16).color(context.getResources().getColor(R.color.mint)));
                    }
                    SpannableString nameStr = nameTextBuilder.build();
                    lblName.setText(nameStr, TextView.BufferType.SPANNABLE);
                }

                // checkable mark
                final UIRSPTCheckbox checkbox = rowView.findViewById(R.id.mri_imagecheckbox);
                // Only the value 1 shows as checked; any other or missing value leaves it
                // unchecked. The state is set before the listener is attached below, so this call
                // does not reach onRowClick.
                checkbox.setChecked(checked == 1);
                // A final copy lets both listeners capture the row object.
                final JSONObject item = object;
                // Toggling the box and tapping the row report the same position and object, so the
                // listener cannot tell which one fired; because every redraw re-reads "cChecked",
                // a toggle survives scrolling only if that value is updated in the row.
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(listener!=null){
                            listener.onRowClick(position,item);
                        }
                    }
                });

                // when the row is touched.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onRowClick(position,item);
                        }
                    }
                });

                return rowView;
            }
        }
        // Reached only when the row could not be read; the recycled view, which may be null, is
        // returned as is.
        return convertView;
    }

}
