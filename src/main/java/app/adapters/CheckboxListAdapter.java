/*
 * Shows a JSONArray of checklist entries as rows with two titles, a date range and a checkbox, and
 * forwards each tap to an ItemCheckListener. getView reads Text1, Text2, VonBis, typ and cChecked
 * from the entry at the position, and a typ of -2 turns the row into a placeholder with a fixed
 * message. A change of the checkbox and a tap anywhere on the row both report the position and the
 * entry object, so the listener works out the new state itself.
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

public class CheckboxListAdapter extends BaseAdapter {
	
	// Checkbox list for checklists
	
	public interface ItemCheckListener {
		/**
		 * Gets the list position and the entry itself, not the new checked state.
		 */
		void onItemChecked(int i, JSONObject row);
	}
	
	Context context;
	JSONArray items;
	ItemCheckListener listener;
	
	public CheckboxListAdapter(Context c, JSONArray jA, ItemCheckListener l) {
		context = c;
		items = jA;
		listener = l;
	}
	
	public void setItems(JSONArray jA)
	{
		// Does not notify the list, so the caller must call notifyDataSetChanged for the new
		// entries to show.
		items = jA;
	}
	
	@Override
	public int getCount() {
		// A null array counts as empty, so getView is never asked for a row.
		if(items != null) {
			return items.length();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int i) {
		try {
			// Returns null when the position is outside the array.
			return items.getJSONObject(i);
		} catch(JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// without an item the given view is returned unchanged
		View cell = view;
		
		JSONObject row = null;
		String itemText_1 = "";
		String itemText_2 = "";
		String itemDate = "";
		int itemType = 0;
		int itemChecked = 0;
		
		try {
			row = items.getJSONObject(i);
			
			itemText_1 = AppUtils.getJsonString(row,"Text1","");
			itemText_2 = AppUtils.getJsonString(row,"Text2","");
			itemDate = AppUtils.getJsonString(row,"VonBis","");
			// typ is stored as a string and parsed; a missing key gives 0, an ordinary row.
			itemType = Integer.valueOf(AppUtils.getJsonString(row, "typ", "0"));
			itemChecked = AppUtils.getJsonInt(row,"cChecked",0);
		} catch(JSONException e) {
			e.printStackTrace();
		}

		if(row != null) {
			// A typ of -2 marks a placeholder entry: its own texts are ignored and the fixed
			// placeholder string is shown.
			if(itemType == -2) {
				cell = inflater.inflate(R.layout.item_checkbox_empty,null);
				TextView text = cell.findViewById(R.id.item_empty_text);
				
				text.setText(context.getString(R.string.aktuelles_no_hidden));
				
				return cell;
			}
			
			cell = inflater.inflate(R.layout.item_checkbox, null);
			
			TextView title_1 = cell.findViewById(R.id.checkbox_list_title1);
			TextView title_2 = cell.findViewById(R.id.checkbox_list_title2);
			TextView date = cell.findViewById(R.id.checkbox_list_date);
			UIRSPTCheckbox checkBox = cell.findViewById(R.id.checkbox_list_checkbox);
			
			title_1.setText(itemText_1);
			title_2.setText(itemText_2);
			date.setText(itemDate);
			
			// Only a cChecked of exactly 1 shows as ticked; the state is set before the listener
			// is attached, so filling the row fires no callback.
			checkBox.setChecked(itemChecked == 1);
			
			final JSONObject item = row;
			final int position = i;
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					if(listener != null) {
						listener.onItemChecked(position,item);
					}
				}
			});
			// A tap on the row body reports the same as toggling the box.
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(listener != null) {
						listener.onItemChecked(position,item);
					}
				}
			});
		}
		
		return cell;
	}
}
