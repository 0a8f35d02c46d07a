/*
 * Shows a JSONArray of rows as a list, each row either a single-text "no record" line or a
 * checkable row with three texts, and stores each checkbox state inside its own row object under
 * "cChecked". getView draws a row and tags its checkbox with a Bundle holding the row index.
 * checkListener uses that index to write each change back into the shared array, and getCheckedIds
 * later scans the array for the "id" of every checked row. A tap on a checkable row's layout sends
 * that row's "id" to the RowSelectListener instead.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.RowSelectListener;
import app.secure.AppUtils;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.UIRSPTCheckbox;

public class CheckableRowAdapter extends BaseAdapter {

    Context context;
    RowSelectListener listener;
    /**
     * Starts null, but the constructor replaces it with an empty array, so getCount returns 0
     * until setRows supplies data.
     */
    JSONArray rows = null;

    public ArrayList getCheckedIds(){
        ArrayList ids = new ArrayList();

        // An empty array gives an empty list. A row without "cChecked" counts as unchecked through
        // the "0" default.
        for (int ix = 0; ix <= (rows.length()-1); ix++) {
            try {
                JSONObject jo = rows.getJSONObject(ix);
                // Example: a row {"id":"17","cChecked":1} reads as 1, so "17" is added to the
                // list.
                int checked = Integer.valueOf(AppUtils.getJsonString(jo, "cChecked", "0"));
                if ( checked == 1 ) {
                    ids.add(AppUtils.getJsonString(jo, "id", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    public CheckableRowAdapter(Context context, RowSelectListener listener){
        this.context=context;
        this.listener = listener;
        rows = new JSONArray();
    }

    public void setRows(JSONArray data){
        this.rows = data;
    }

    @Override
    public int getCount() {
        return rows.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reads the row index from the Bundle tag set in getView and mirrors the new state into the
     * tag's "Status" and the row's "cChecked". Later getCheckedIds and getView calls read that
     * value back.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            Bundle tag = (Bundle) compoundButton.getTag();
            int row = tag.getInt("Row");
            // If the row lookup fails, the put calls below write into this detached object and
            // leave the array unchanged.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject = rows.getJSONObject(row);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (b){
                tag.putInt("Status", 1);
                compoundButton.setTag(tag);

                try {
                    jsonObject.put("cChecked", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                tag.putInt("Status", 0);
                compoundButton.setTag(tag);

                try {
                    jsonObject.put("cChecked", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * The layout's tag is the Integer position set in getView. The row is looked up again at click
     * time, and only its "id" is passed on, under the key "id". Nothing happens when no listener
     * was given.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            if(listener!=null){
                Integer rowpos = (Integer)v.getTag();

                try {
                    JSONObject jsonObject = rows.getJSONObject(rowpos);
                    String acct = AppUtils.getJsonString(jsonObject, "id", "");
                    Bundle args = new Bundle();
                    args.putString("id", acct);
                    listener.onArgumentsReceived(args);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject jsonObject;
        // -2 doubles as the no-record marker. A row whose "typ" is missing or not numeric keeps -2
        // and is drawn as the empty-row layout. Because "typ" is parsed first, that failure also
        // leaves Text1 empty.
        int action = -2;
        int jsonChecked = 0; // default: unchecked
        String Text1 = "", Text2 = "", stunden = "";
        try {
            jsonObject = rows.getJSONObject(position);
            action = Integer.valueOf(AppUtils.getJsonString(jsonObject, "typ", ""));
            Text1 = AppUtils.getJsonString(jsonObject, "Text1", "");
            Text2 = AppUtils.getJsonString(jsonObject, "Text2", "");
            stunden = AppUtils.getJsonString(jsonObject, "Stunden", "");
            // Parsed last, so a bad "cChecked" value leaves the state at 0 but keeps the texts
            // already read.
            jsonChecked = Integer.valueOf(AppUtils.getJsonString(jsonObject, "cChecked", "0"));

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // define view by type
        View view = null;

        UIRSPTCheckbox checkbox = null;
        RelativeLayout layout = null;
        if(action==-2){
            // get the inflater and inflate the XML layout for each item
            view = LayoutInflater.from(context).inflate(R.layout.listrow_norecord, null);
            view.setTag(position);
            TextView label = (TextView) view.findViewById(R.id.TextViewRowTableEmpty);
            if(label != null) {
                label.setText(Text1);
            }
        } else {
            // get the inflater and inflate the XML layout for each item
            view = LayoutInflater.from(context).inflate(R.layout.listrow_checkable, null);

            TextView timesum = (TextView) view.findViewById(R.id.tableTextRowTimeSum);
            TextView name = (TextView) view.findViewById(R.id.tableTextRowName);
            TextView person = (TextView) view.findViewById(R.id.tableTextRowPerson);

            checkbox = (UIRSPTCheckbox) view.findViewById(R.id.tableCheckBox);
            layout = (RelativeLayout) view.findViewById(R.id.RelativeLayoutCheckableRow);

            checkbox.setOnCheckedChangeListener(checkListener);
            layout.setOnClickListener(clickListener);
            layout.setTag(position);

            name.setText(Text1);
            person.setText(Text2);
            timesum.setText(stunden);

            view.setTag(position);
        }

        // Only the checkable branch looked up a checkbox. For the no-record layout, checkbox is
        // still null.
        if(action!=-2){
            Bundle bu;
            int status = 0;

            if (jsonChecked == 0){
                bu = new Bundle();
                status = 0;
            } else {
                bu = new Bundle();
                status = 1;
            }

            bu.putInt("Status", status);
            bu.putInt("Row", position);
            // The tag must be set before setChecked, because a state change runs checkListener,
            // which reads "Row" from this Bundle.
            checkbox.setTag(bu);

            checkbox.setChecked(!(status==0));
        }

        return view;

    }
}
