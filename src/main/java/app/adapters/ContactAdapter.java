/*
 * Lists contact entries from a JSON array as read-only input rows, where each row's "typ" decides
 * whether it is plain text, a phone number that starts a call when tapped, or an e-mail address
 * that opens a mail app. setItems replaces the array; each getView inflates a fresh row and
 * configures it from the row's "Info" and "Text" values.
 */
package app.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.secure.AppUtils;

import models.InputType;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

@SuppressWarnings("FieldCanBeLocal")
public class ContactAdapter extends BaseAdapter {
    Context context = null;
    JSONArray items = null;
    Intent callIntent;
    /**
     * Request code sent with the CALL_PHONE permission request, so the hosting Activity can match
     * the result.
     */
    public int requestCode = 120;

    public ContactAdapter(Context context){
        this.context = context;
        this.items = new JSONArray();
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View rowView = inflater.inflate(R.layout.s_contactrow , null);
        UIRSPTInput txtRow = rowView.findViewById(R.id.contact_row_control);

        String typ = "";
        String text = "";
        String info = "";

        // A row that cannot be read leaves typ empty, so none of the cases below apply and the
        // bare inflated row is returned.
        try {
            JSONObject row = items.getJSONObject(position);
            info = AppUtils.getJsonString(row,"Info","");
            text = AppUtils.getJsonString(row,"Text","");
            typ = AppUtils.getJsonString(row,"typ","");
        }catch (JSONException err){
            err.printStackTrace();
        }

        // Copied to a final local so the click listeners can capture it.
        final String value = text;

        // An empty typ maps to -1; it and any value other than 0, 1 or 2 fall through without
        // configuring the row.
        switch(typ.isEmpty() ? -1 : Integer.valueOf(typ)){
            case 0:{ // normal text
                txtRow.setup(context,info,false,false, InputType.DATE);
                // TYPE_NULL and no focus keep the value visible but stop the keyboard from editing
                // it.
                txtRow.getEtField().setInputType(android.text.InputType.TYPE_NULL);
                txtRow.getEtField().setFocusable(false);
                txtRow.getEtField().setText(value);
                break;
            }
            case 1:{ // phone
                txtRow.setup(context,info,false,false, InputType.DATE);
                txtRow.setFocusable(false);
                txtRow.getEtField().setFocusable(false);
                txtRow.getEtField().setText(value);

                txtRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // E.g. a value of "0301234" becomes the URI "tel:0301234".
                        String okPhone = "tel:"+value;
                        callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(okPhone));
                        // Without CALL_PHONE the tap only asks for the permission, which needs
                        // context to be an Activity; this method does not place the call after the
                        // request, so the user has to tap again once it is granted.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity)context,new String[]{Manifest.permission.CALL_PHONE},requestCode);

                        }else{
                            context.startActivity(callIntent);
                        }

                    }
                });

                break;
            }
            case 2:{ // email
                txtRow.setup(context,info,false,false, InputType.DATE);
                txtRow.setFocusable(false);
                txtRow.getEtField().setFocusable(false);
                txtRow.getEtField().setText(value);

                txtRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The subject is fixed to "Kontakt" and the body left empty.
                        i.setData(Uri.parse(
                                "mailto:"+value+"?subject=Kontakt&body="));
                        context.startActivity(i);
                    }
                });

                break;
            }

        }

        return rowView;
    }
}
