package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.secure.AppUtils;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

/**
 * Adapter for appointment rows held as JSON objects. The list starts empty, so getCount is 0 until
 * setItems is called.
 */
public class AppointmentAdapter extends BaseAdapter {
	
	Context context;
	JSONArray items = null;
	String mailAddress;
	int mode;
	
	public AppointmentAdapter(Context c, int operationMode) {
		context = c;
		mode = operationMode;
		
		items = new JSONArray();
	}
	
	public void setItems(JSONArray jA) {
		items = jA;
	}
	
	public void setMailAddress(String m) {
		mailAddress = m;
	}
	
	@Override
	public int getCount() {
		return items.length();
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
		JSONObject row;
		
		String name = "";
		String persNr = "";
		String text = "";
		String from = "";
		String to = "";
		
		int type = -2;
		
		try {
			row = items.getJSONObject(i);
			
			// Only the string "true", in any case, marks a non-customer; a missing key reads as
			// "false".
			Boolean notCustomer = Boolean.valueOf(AppUtils.getJsonStringOrDefault(row,"KeinKunde","false"));
	
			if(notCustomer) {
				View notFound = LayoutInflater.from(context).inflate(R.layout.item_error,null);
				TextView errorText = notFound.findViewById(R.id.item_error_text);
				errorText.setText(context.getString(R.string.no_data_available));
	
				// This cell is tagged with its position, while normal cells carry a ViewHolder.
				notFound.setTag(i);
				return notFound;
			}
	
			// A missing or non-numeric "typ" throws here, so type stays -2 and the remaining
			// fields stay empty.
			type = Integer.valueOf(AppUtils.getJsonString(row,"typ",""));
			
			name = AppUtils.getJsonString(row,"aName","");
			persNr = AppUtils.getJsonString(row,"aPersNr","");
			text = AppUtils.getJsonString(row,"aText","");
			from = AppUtils.getJsonString(row,"aVon","");
			to = AppUtils.getJsonString(row,"aBis","");
			
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		
		View tableView;
		
		// -2 covers both an unreadable row and a row whose typ is -2. Only in the second case was
		// aName read, and it is shown as the message.
		if(type != -2) {
			// A new view is inflated on every call; the recycled view and its tag are never read
			// back.
			tableView = LayoutInflater.from(context).inflate(R.layout.item_appointment, null);
			ViewHolder holder = new ViewHolder();
			
			holder.nameView = tableView.findViewById(R.id.appointment_item_name);
			holder.persNrView = tableView.findViewById(R.id.appointment_item_persNr);
			holder.fromView = tableView.findViewById(R.id.appointment_item_from);
			holder.toView = tableView.findViewById(R.id.appointment_item_to);
			holder.textView = tableView.findViewById(R.id.appointment_item_text);
			holder.mailButton = tableView.findViewById(R.id.appointment_item_button_mail);
			
			holder.nameView.setText(name);
			holder.persNrView.setText(persNr);
			holder.fromView.setText(from);
			holder.toView.setText(to);
			holder.textView.setText(text);
	
			// The address is captured when the row is built. A later setMailAddress reaches a row
			// only once getView runs again.
			final String address = mailAddress;
			
			// INVISIBLE keeps the button's space in the row.
			if(mode == 0) {
				holder.mailButton.setVisibility(View.INVISIBLE);
			} else {
				// Example: name "A", persNr "7", from "8:00", to "9:00" gives both subject texts
				// with "A" and "7 8:00-9:00" placed after them.
				final String subject = context.getString(R.string.kontakt_date_subject) + name + context.getString(R.string.kontakt_date_subject_2) + persNr + " " + from + "-" + to;
				holder.mailButton.setText(context.getString(R.string.kontakt_date_button_text));
				holder.mailButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Subject and body are URI-encoded so spaces or '&' cannot split the
						// query. A null address gives an empty recipient.
						intent.setData(Uri.parse("mailto:" + (address != null ? address : "") + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(context.getString(R.string.kontakt_date_body))));
						context.startActivity(intent);
					}
				});
			}
			tableView.setTag(holder);
		} else {
			tableView = LayoutInflater.from(context).inflate(R.layout.item_error, null);
			tableView.setTag(null);
			
			TextView errorText = tableView.findViewById(R.id.item_error_text);
			if(errorText != null) {
				errorText.setText(name);
			}
		}
		
		return tableView;
	}
	
	static class ViewHolder {
		TextView nameView;
		TextView persNrView;
		TextView fromView;
		TextView toView;
		TextView textView;
		
		UIRSPTButton mailButton;
	}
}
