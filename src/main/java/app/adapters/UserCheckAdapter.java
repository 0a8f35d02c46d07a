/*
 * Shows user rows from a JSON array, each with a user name, full name, NL value and a checkbox,
 * and reports toggles by position. getView fills a new row view from UserName, VollerName, NL and
 * the isChecked flag, where only 1 shows as checked. A checkbox change and a row tap both call
 * onToggle with the row's position. The adapter never changes isChecked itself, so the caller has
 * to update the data and refresh the list.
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

public class UserCheckAdapter extends BaseAdapter {

    Context context;
    JSONArray items;
    UserToggleListener listener;

    public UserCheckAdapter(Context context, JSONArray items, UserToggleListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(JSONArray items) {
        // Replaces the array without calling notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) return items.length();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            // Returns the raw row, or null if the position can't be read.
            return items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
        try {
            // If this read fails, row stays null and the getters below are called with null.
            row = items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String UserName = AppUtils.getJsonString(row, "UserName", "");
        String VollerName = AppUtils.getJsonString(row, "VollerName", "");
        String NL = AppUtils.getJsonString(row, "NL", "");

        int isChecked = AppUtils.getJsonInt(row, "isChecked", 0);

        View v = inflater.inflate(R.layout.fav_create_user_c, null);
        TextView user_user_c_UserName = (TextView) v.findViewById(R.id.lbl_pwordnd_username);
        TextView user_user_c_VollerName = (TextView) v.findViewById(R.id.lbl_fav_create_u_voller_name);
        TextView user_user_c_NL = (TextView) v.findViewById(R.id.lbl_fav_create_u_nl);

        user_user_c_UserName.setText(UserName);
        user_user_c_VollerName.setText(VollerName);
        user_user_c_NL.setText(NL);

        UIRSPTCheckbox chkbox = (UIRSPTCheckbox) v.findViewById(R.id.chk_pwordnd_item);
        // The checked state is set before the listener is attached, so filling the row doesn't
        // fire onToggle.
        chkbox.setChecked(isChecked == 1);
        chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listener != null) listener.onToggle(position);
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onToggle(position);
            }
        });

        return v;
    }

    /**
     * Receives only the position, so the row has to be fetched from the adapter's data.
     */
    public interface UserToggleListener {
        void onToggle(int position);
    }
}
