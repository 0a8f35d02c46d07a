package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.secure.AppUtils;
import app.secure.HighlightBuilder;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.UIRSPTCheckbox;

/** extends BaseAdapter*/
public class SelectableRowAdapter extends BaseAdapter {

    Context context;
    String highlight = "";
    RowClickListener listener;
    JSONArray rows;

    /** Constructor: adapter class - for ListView
     * @param context Context in which it is created
     * @param data List with values to be shown in the ListView
     * @param listener receives the row clicks and checkbox changes
     */
    public SelectableRowAdapter(Context context, JSONArray data, RowClickListener listener)
    {

        this.context = context;
        this.rows = data;
        this.listener = listener;
    }

    /**
     * searched must not be null: getView calls highlight.equals on it; an empty string turns
     * highlighting off.
     */
    public void setData(JSONArray data, String searched){
        rows = data;
        this.highlight = searched;
    }


    /**
     * get the number of items in the ListView
     */
    public int getCount() {
        // A null row array counts as an empty list.
        if(rows!=null)
            return rows.length();
        return 0;
    }

    /**
     * get the object by a specific position in the listview
     */
    public Object getItem(int position) {
        try{
            return rows.getJSONObject(position);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get the ID of an object by a specific position in the listview
     */
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the array is unchanged.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        JSONObject jsonObject = null;
        try {
            jsonObject = rows.getJSONObject(position);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        // If the row cannot be read, the convertView passed in is returned unchanged, which may be
        // null.
        if(jsonObject!=null){

            int action = AppUtils.getJsonInt(jsonObject, "typ",0);
            final JSONObject row = jsonObject;

            // typ -2 marks the empty-record row; it has no checkbox and no click listener.
            if(action==-2){
                // get the inflater and inflate the XML layout for each item
                    convertView = inflater.inflate(R.layout.listrow_norecord, null);
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_even));

                    TextView emptyText = (TextView) convertView.findViewById(R.id.TextViewRowTableEmpty);
                    String text1 = AppUtils.getJsonString(row, "Text1", "Kein Daten");      // default
                    emptyText.setText(text1);

            } else {

                String anzeigename = AppUtils.getJsonString(row, "Anzeigename", "");
                int visibility = AppUtils.getJsonInt(jsonObject, "isVisible", 0);            // 1 to put checkbox

                    // get the inflater and inflate the XML layout for each item
                    convertView = inflater.inflate(R.layout.listrow_collectpair, null);
                    TextView name = (TextView) convertView.findViewById(R.id.collectpair_name);

                        HighlightBuilder hb = new HighlightBuilder(context, anzeigename, HighlightBuilder.MatchMode.IgnoreCase);
                          // With no search term the name is shown without any highlight style.
                          if(!highlight.equals("")) hb.add(
                                HighlightBuilder.styleOf(highlight, -2)
                                 .size(16.0F)
                                        .color(context.getResources().getColor(R.color.forestgreen)));

                    name.setText(hb.build(),TextView.BufferType.SPANNABLE);

                    UIRSPTCheckbox cb = (UIRSPTCheckbox)convertView.findViewById(R.id.collectpair_checkbox);
                    // The state is set before the listener is attached, so filling the row does
                    // not report a click.
                    cb.setChecked((visibility==1) ? true : false);
                    // A checkbox toggle and a row tap both send the same onRowClick(position,
                    // row), so the listener cannot tell them apart or see the new checked state.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if(listener!=null)
                                listener.onRowClick(position,  row);
                        }
                    });

                    // add listener for row click
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(listener!=null)
                                listener.onRowClick(position,  row);
                        }
                    });

            }
        }

       return  convertView;
    }

    /**
     * Receives the row position and its JSONObject for both row taps and checkbox changes.
     */
    public interface RowClickListener{
        void onRowClick(int pos, JSONObject row);
    }


}
