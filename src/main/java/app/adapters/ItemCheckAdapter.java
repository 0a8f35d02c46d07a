/*
 * Shows JSON rows either as section headings or as checkable task rows, and reports taps to a
 * listener. getView reads Text1, Text2, VonBis, the lowercase "typ" key and the cChecked flag from
 * the row at the given position. A typ of -1 inflates a heading with Text1 only; any other value
 * gives a row with three texts and a checkbox. A checkbox change and a row tap both call the
 * listener with the position and the row object. The adapter never writes cChecked itself, so the
 * caller has to update the data.
 */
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
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.UIRSPTCheckbox;

public class ItemCheckAdapter extends BaseAdapter {

    Context context;
    JSONArray items;
    ItemActionListener listener;

    public ItemCheckAdapter(Context context, JSONArray items, ItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(JSONArray items)
    {
        // Swaps the array without notifying, so the caller calls notifyDataSetChanged afterwards.
        this.items = items;
    }

    @Override
    public int getCount() {
        if(items != null) return items.length();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw JSONObject, or null when the position can't be read.
        try {return items.getJSONObject(position);}
        catch (JSONException e){e.printStackTrace();}
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        JSONObject row = null;
        String Text1 = "";
        String Text2 = "";
        String VonBis = "";
        int Typ = 0;
        int cChecked = 0;
        try {
            row = items.getJSONObject(position);
            Text1 = AppUtils.getJsonString(row, "Text1", "");
            Text2 = AppUtils.getJsonString(row, "Text2", "");
            VonBis = AppUtils.getJsonString(row, "VonBis", "");
            Typ = Integer.valueOf(AppUtils.getJsonString(row, "typ", "0"));
            // Only a value of 1 counts as checked below.
            cChecked = AppUtils.getJsonInt(row, "cChecked", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject item = row;
        // convertView is never refilled: each heading or row gets a new view. convertView is
        // returned unchanged only when the row couldn't be read.
        View v = convertView;

        if(item != null) {
            // type -1 is a section heading
            if (Typ == -1) {
                v = inflater.inflate(R.layout.mobicards_dashboard_aufgabe_item_new, null);
                TextView headline = (TextView)v.findViewById(R.id.heading);
                headline.setText(Text1);
            } else {
                v = inflater.inflate(R.layout.item_check_row, null);

                TextView item0 = (TextView) v.findViewById(R.id.aufgabe_text1);
                TextView item1 = (TextView) v.findViewById(R.id.aufgabe_text2);
                TextView item2 = (TextView) v.findViewById(R.id.aufgabe_date);

                item0.setText(Text1);
                item1.setText(Text2);
                item2.setText(VonBis);

                UIRSPTCheckbox chkbox = (UIRSPTCheckbox) v.findViewById(R.id.chk_pwordnd_item);
                // The state is set before the change listener is attached, so this initial
                // setChecked doesn't fire onItemAction.
                chkbox.setChecked(cChecked == 1 ? true : false);
                chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (listener != null) listener.onItemAction(position, item);
                    }
                });

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) listener.onItemAction(position, item);
                    }
                });
            }
        }

        return v;
    }

    public interface ItemActionListener
    {
        public void onItemAction(int position, JSONObject item);
    }
}
