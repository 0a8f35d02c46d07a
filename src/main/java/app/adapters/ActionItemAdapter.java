/*
 * Shows a list of JSON rows, each with a label and a delete control; tapping delete reports the
 * row position to the OnItemClickListener given at construction. Rows come from setItems, and a
 * row that cannot be read or whose "typ" is -2 is drawn as a mint-coloured placeholder showing
 * "Text1".
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.secure.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import selronor.randstad.com.selronor.R;

@SuppressWarnings("FieldCanBeLocal")
public class ActionItemAdapter extends BaseAdapter {

    Context context = null;
    JSONArray items = null;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    OnItemClickListener listener;

    public ActionItemAdapter(Context c, OnItemClickListener l){
        this.context = c;
        this.listener = l;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // With no items set the list is empty; setItems does not notify observers, so a new array
        // shows only after the owner refreshes the list.
        if(this.items != null){
            return items.length();
        }
        return 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView ;

        JSONObject row = null;
        try {
            // A null items array or an out-of-range position is swallowed here, leaving row null
            // so the placeholder branch below is used.
            row = items.getJSONObject(position);
        }catch (Exception ignored){

        }

        if(row != null && AppUtils.getJsonInt(row,"typ",0) != -2) {
            rowView = inflater.inflate(R.layout.s_actionitem, null);
            TextView lblName = rowView.findViewById(R.id.action_item_cell_label);

            // The position is stored in the view's tag so the click handler reads which row's
            // delete was tapped from the clicked view itself.
            rowView.findViewById(R.id.action_delete).setTag( position);
            rowView.findViewById(R.id.action_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int)v.getTag();
                    if(listener!=null)
                        listener.onItemClick(pos);
                }
            });

            lblName.setText(AppUtils.getJsonString(row, "AnzeigeName", ""));
        }else{
            rowView = inflater.inflate(R.layout.s_noitem, null);
            rowView.setBackgroundColor(context.getResources().getColor(R.color.mint));
            TextView lblText = rowView.findViewById(R.id.no_item_cell_text_label);
            lblText.setText(AppUtils.getJsonString(row,"Text1","Kein Empfänger hinzugefügt"));
        }

        return rowView;
    }


}
