/*
 * Holds a full JSON list of personnel rows and a visible subset, and draws each visible row with
 * name, personnel number and two deadline dates coloured from hex values in the row. setItems
 * makes both lists the same array; applyFilter then shows either everything or only rows flagged
 * as alerts and invalidates the list. Rows whose "Typ" is 1 or 2, and the single row shown when no
 * visible list exists, are drawn as a no-data placeholder.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.secure.AppUtils;

import app.types.FragmentType;

import selronor.randstad.com.selronor.R;

public class AlertFilterAdapter extends BaseAdapter {

    Context context;
    JSONArray allItems = null; // all items in this adapter
    private JSONArray visibleItems = null; // items currently shown

    public AlertFilterAdapter(Context context){
        this.context = context;
        // Starting with an empty visible array makes getCount return 0 until items are set.
        visibleItems = new JSONArray();
    }

    /**
     * Does nothing while no items are set; filter values other than NONE and ALERTS leave the
     * visible rows unchanged and skip the invalidation.
     */
    public void applyFilter(FragmentType filter){
        boolean changed = false;

        if(allItems != null){
            changed = true;
            switch(filter){
                // NONE shares the same array instance as allItems rather than copying it.
                case NONE: visibleItems = allItems; break;
                case ALERTS: {
                    visibleItems = new JSONArray();
                    for(int cc=0;cc<allItems.length();cc++){
                        JSONObject row;
                        try {
                            row = allItems.getJSONObject(cc);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        // check if object is alert
                        try {
                            // Rows without an "Alert" key throw here and are left out; only the
                            // exact string "1" keeps a row, e.g. "Alert":"1" is kept and
                            // "Alert":"0" is dropped.
                            String isCurrentRowAlert = row.getString("Alert");
                            if(isCurrentRowAlert.equals("1")){
                                visibleItems.put(row);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                default: changed = false; break;
            }
            if(changed)
                notifyDataSetInvalidated();
        }
    }

    public void setItems(JSONArray items) {
        allItems = items;
        // Pointing both fields at the same array restores the unfiltered view; unlike applyFilter
        // this does not notify observers.
        visibleItems = allItems;
    }

    @Override
    public int getCount() {
        if(this.visibleItems != null){
            return visibleItems.length();
        }
        // A null visible list still yields one row, which getView renders as the no-data
        // placeholder because rowType keeps its default of 1.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject row = null;
        int rowType = 1;
        String name = "";
        String personalNr = "";
        String eqpDate = "";
        String hueDate = "";
        String eqpColor = "";
        String hueColor = "";

        if(this.visibleItems != null) {
            try {
                row = visibleItems.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A missing "Typ" defaults to "1", which selects the placeholder layout below.
            rowType = Integer.valueOf(AppUtils.getJsonString(row, "Typ", "1"));
            name = AppUtils.getJsonString(row, "PersonalName", "");
            personalNr = AppUtils.getJsonString(row, "PersonalNr", "");
            eqpDate = AppUtils.getJsonString(row, "EQPFrist", "");
            hueDate = AppUtils.getJsonString(row, "HueDFrist", "");
            eqpColor = AppUtils.getJsonString(row, "EQPFristColor", "");
            hueColor = AppUtils.getJsonString(row, "HueDFristColor", "");
        }

        // types 1 and 2 give a NO DATA row.
        View rowView;
        if(rowType == 1|| rowType == 2){ // NO DATA
            rowView = LayoutInflater.from(context).inflate(R.layout.s_noitem, null);
        }else{
            rowView = LayoutInflater.from(context).inflate(R.layout.s_alert_row_item , null);

            TextView lblName = rowView.findViewById(R.id.arit_name);
            TextView lblNr = rowView.findViewById(R.id.arit_nr);
            TextView lblEQPValue = rowView.findViewById(R.id.arit_labeleqp);
            TextView lblHUEValue = rowView.findViewById(R.id.arit_labelhue);

            lblName.setText(name);
            lblNr.setText(personalNr);
            lblEQPValue.setText(eqpDate);
            // The stored colour lacks the leading hash, so it is prefixed before parsing, e.g.
            // "FF0000" becomes "#FF0000".
            int colorId = AppUtils.parseHexColor("#"+eqpColor);
            lblEQPValue.setTextColor(colorId);
            lblHUEValue.setText(hueDate);
            colorId = AppUtils.parseHexColor("#"+hueColor);
            lblHUEValue.setTextColor(colorId);
        }



        return rowView;
    }
}
