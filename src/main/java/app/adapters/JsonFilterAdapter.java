/*
 * Shows a list of JSON entries as table rows and narrows them with a text search combined with a
 * confirmation-status mode. setData puts the same array into originalData and filteredData and
 * resets the mode to NONE. getFilter().filter(...) has JsonFilter build a new filteredData from
 * originalData and publish it, after which notifyDataSetChanged redraws the rows. getCount never
 * returns less than 1, so an empty result still shows one placeholder row from getView.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filters.StatusFilter;
import selronor.randstad.com.selronor.R;
import app.secure.AppUtils;

public class JsonFilterAdapter extends BaseAdapter implements Filterable {

    Context context;
    /**
     * This is what getView renders: either originalData itself or an array built by the last
     * filter pass.
     */
    private JSONArray filteredData = null;
    private JSONArray originalData = null;
    private JsonFilter filter;
    private StatusFilter filterMode = StatusFilter.NONE;

    public JsonFilterAdapter(Context c) {
        this.context = c;
        filteredData = new JSONArray();
    }

    public void setData(JSONArray data) {
        filterMode = StatusFilter.NONE;
        originalData = data;
        filteredData = data;
    }

    /**
     * Only stores the mode, which performFiltering alone reads, so the rows change only after the
     * next filter call.
     */
    public void setFilterMode(StatusFilter mode) {
        filterMode = mode;
    }

    @Override
    public int getCount() {
        // Starts at 1 so a null filteredData also counts as one row, and a length of 0 is likewise
        // turned into 1, matching the empty-row branch in getView.
        int count = 1;

        if (filteredData != null) {
            count = filteredData.length();
        }

        //there is always one empty row if no positive, return count
        return count != 0 ? count : 1;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Covers both cases where getCount reported its placeholder row, so the position i is
        // ignored here.
        if (filteredData == null || filteredData.length() == 0) {
            return LayoutInflater.from(context).inflate(R.layout.table_row_empty, null);
        } else {
            JSONObject json = null;
            String sName, sFarbe, sDepartment, sGroup, aStart, sEnd, sPosition, sSection, sTazName = "", sTazColor = "";
            int bIstUnbestaetigt = 1;

            if (filteredData != null) {
                try {
                    json = filteredData.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A missing istUnbestaetigt reads as "0", which the subtitle below shows as
                // confirmed.
                bIstUnbestaetigt = Integer.valueOf(AppUtils.getJsonString(json, "istUnbestaetigt", "0"));
                sName = AppUtils.getJsonString(json, "aName", "");
                sFarbe = AppUtils.getJsonString(json, "aFarbe", "");
                sDepartment = AppUtils.getJsonString(json, "aDepartment", "");
                sGroup = AppUtils.getJsonString(json, "aGroup", "");
                aStart = AppUtils.getJsonString(json, "aStart", "");
                sEnd = AppUtils.getJsonString(json, "aEnd", "");
                sPosition = AppUtils.getJsonString(json, "aPositon", "");
                sSection = AppUtils.getJsonString(json, "aSection", "");
                sTazName = AppUtils.getJsonString(json, "aTazName", "");
                sTazColor = AppUtils.getJsonString(json, "aTazColor", "");

            } else {
                sName = "";
                sFarbe = "";
                sDepartment = "";
                sGroup = "";
                aStart = "";
                sEnd = "";
                sPosition = "";
                sSection = "";
            }

            //Add general row
            LayoutInflater inflater = LayoutInflater.from(context);
            View row = inflater.inflate(R.layout.module_table_row, null);

            TextView titleLabel = (TextView) row.findViewById(R.id.module_table_cell_title);
            TextView subTitleLabel = (TextView) row.findViewById(R.id.module_table_cell_subtitle);
            TextView subTitle2Label = (TextView) row.findViewById(R.id.module_table_cell_subtitle2);
            TextView subTitle3Label = (TextView) row.findViewById(R.id.module_table_cell_subtitle3);
            TextView subTitle4Label = (TextView) row.findViewById(R.id.module_table_cell_subtitle4);
            TextView tazLabel = (TextView) row.findViewById(R.id.module_table_cell_taz);

            tazLabel.setText(sTazName);
            // Colors are stored without the leading "#", so it is added here, and "#000000" is
            // passed to parseHexColorOr as the alternative.
            tazLabel.setTextColor(AppUtils.parseHexColorOr("#" + sTazColor, "#000000"));
            titleLabel.setText(sName);
            subTitleLabel.setText(bIstUnbestaetigt == 0 ? context.getString(R.string.confirmed) : context.getString(R.string.no_confirmed));
            subTitleLabel.setTextColor(AppUtils.parseHexColorOr("#" + sFarbe, "#000000"));

            // Joins department and section as "D / S" when both are present. With only one
            // present, that one is shown alone, and with neither the label keeps its layout text.
            if (!sDepartment.isEmpty() && !sSection.isEmpty()) {
                subTitle2Label.setText(sDepartment + " / " + sSection);
            } else {
                if (!sDepartment.isEmpty()) {
                    subTitle2Label.setText(sDepartment);
                }
                if (!sSection.isEmpty()) {
                    subTitle2Label.setText(sSection);
                }
            }
            // Same rule for group and position, e.g. group "A" with an empty position shows just
            // "A".
            if (!sGroup.isEmpty() && !sPosition.isEmpty()) {
                subTitle3Label.setText(sGroup + " / " + sPosition);
            } else {
                if (!sGroup.isEmpty()) {
                    subTitle3Label.setText(sGroup);
                }
                if (!sPosition.isEmpty()) {
                    subTitle3Label.setText(sPosition);
                }
            }

            // Always set, so two empty dates give " - ".
            subTitle4Label.setText(aStart + " - " + sEnd);

            return row;
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused for every later filter call.
        if (filter == null)
            filter = new JsonFilter();

        return filter;
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so the
     * adapter's shown data only changes in publishResults.
     */
    private class JsonFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            String sName, sComment, sDepartment, sGroup, aStart, sEnd, sPosition, sSection;
            int bIstUnbestaetigt;
            sName = sComment = sDepartment = sGroup = aStart = sEnd = sPosition = sSection = "";
            boolean isPositive;
            bIstUnbestaetigt = 0;

            // A null constraint returns originalData unchanged and skips the status mode. An empty
            // but non-null constraint keeps every entry on text and then applies the mode.
            if (constraint != null) {

                JSONArray filterList = new JSONArray();

                //Filter by text
                for (int i = 0; i < originalData.length(); i++) {

                    isPositive = false;

                    // values are read anew for every entry
                    sName = sComment = sDepartment = sGroup = aStart = sEnd = sPosition = sSection = "";
                    // Resetting here stops a previous entry's values from matching when this
                    // entry's read fails. A failed read leaves all fields empty and
                    // istUnbestaetigt at 0.
                    bIstUnbestaetigt = 0;

                    JSONObject json = null;
                    try {
                        json = originalData.getJSONObject(i);
                        bIstUnbestaetigt = Integer.valueOf(AppUtils.getJsonString(json, "istUnbestaetigt", "0"));

                        // Text fields are only read when there is search text, since an empty
                        // constraint passes every entry without comparing.
                        if (constraint.length() > 0) {
                            sName = AppUtils.getJsonString(json, "aName", "");
                            sComment = AppUtils.getJsonString(json, "aComment", "");
                            sDepartment = AppUtils.getJsonString(json, "aDepartment", "");
                            sGroup = AppUtils.getJsonString(json, "aGroup", "");
                            aStart = AppUtils.getJsonString(json, "aStart", "");
                            sEnd = AppUtils.getJsonString(json, "aEnd", "");
                            sPosition = AppUtils.getJsonString(json, "aPositon", "");
                            sSection = AppUtils.getJsonString(json, "aSection", "");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Set positive values for filtering
                    if (constraint.length() != 0) {
                        // Case-insensitive substring match over eight fields, including aComment
                        // although getView does not show it, and the first hit ends the chain. For
                        // example, "ber" matches aName "Berlin" because "berlin" contains "ber".
                        if (sName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            isPositive = true;
                        } else if (sComment.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            isPositive = true;
                        } else if (sDepartment.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            isPositive = true;
                        } else if (sGroup.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            isPositive = true;
                        } else if (sPosition.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            isPositive = true;
                        } else if (sEnd.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            isPositive = true;
                        } else if (aStart.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            isPositive = true;
                        } else if (sSection.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            isPositive = true;
                        }
                    } else {
                        isPositive = true;
                    }

                    // BESTAETIGTE drops entries with istUnbestaetigt 1 and UN_BESTAETIGTE drops
                    // those with 0. Any other mode, such as NONE, keeps the text result.
                    // Continuing the example, "Berlin" with istUnbestaetigt 0 is dropped under
                    // UN_BESTAETIGTE.
                    switch (filterMode) {
                        case BESTAETIGTE:
                            if (bIstUnbestaetigt == 1) {
                                isPositive = false;
                            }
                            break;

                        case UN_BESTAETIGTE:
                            if (bIstUnbestaetigt == 0) {
                                isPositive = false;
                            }
                            break;
                    }
                    // All positive + All Status or text Status with positive ==> Adding
                    if (isPositive) {
                        filterList.put(json);
                    }
                }

                filterList.length();

                // The result is a new array, so originalData keeps all entries for the next
                // search.
                results.count = filterList.length();
                results.values = filterList;

            } else {
                results.count = originalData.length();
                results.values = originalData;
            }


            return results;
        }


        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // Replaces the shown array on the UI thread, and getCount and getView read it on the
            // next redraw.
            filteredData = (JSONArray) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
