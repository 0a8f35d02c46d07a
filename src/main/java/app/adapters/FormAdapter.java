/*
 * Builds one form cell per JSON entry, each with a date-type input labelled from the entry's Name
 * and filled with its Bezeichunung value. Position 2 is treated differently: getView stores its
 * input in inputView and attaches clickListener. That listener detaches itself and calls
 * FormActionListener.onAction at most once while firstClick stays true.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.InputType;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;
import app.secure.AppUtils;

public class FormAdapter extends BaseAdapter {

    Context context;
    JSONArray items = null;
    private UIRSPTInput inputView;
    private FormActionListener listener;
    /**
     * Public so the owner can set it back to true, which lets onAction fire again after a later
     * setClickListener.
     */
    public Boolean firstClick = true;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Detaches first, so further taps on the input no longer reach this listener.
            removeClickListener();

            if (firstClick) {
                listener.onAction();
                firstClick = false;
            }

        }
    };

    public interface FormActionListener {
        void onAction();
    }

    /**
     * Only usable once getView has built position 2, because that is where inputView is assigned.
     */
    public void removeClickListener() {
        inputView.setOnClickListener(null);
    }

    public void setClickListener() {
        inputView.setOnClickListener(clickListener);
    }

    public FormAdapter(Context c, FormActionListener listener) {
        this.context = c;
        this.listener = listener;
        items = new JSONArray();
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.length() : 0;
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
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // A fresh cell is inflated on every call, and the recycled view passed in is not reused.
        view = inflater.inflate(R.layout.form_cell, null);

        UIRSPTInput input = (UIRSPTInput) view.findViewById(R.id.input_field);

        String sName, sBezeichnung;
        sName = sBezeichnung = "";
        int bTyp = -1;

        try {
            JSONObject item = items.getJSONObject(i);

            sName = AppUtils.getJsonString(item, "Name", "");
            sBezeichnung = AppUtils.getJsonString(item, "Bezeichunung", "");
            bTyp = AppUtils.getJsonInt(item, "Typ", -1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Colons are stripped from the label, e.g. Name "Start:" becomes "Start".
        input.setup(this.context, sName.replace(":", ""), false, false, InputType.DATE);
        input.getEtField().setText(sBezeichnung);
        if (i == 2) inputView = input;

        // When a listener was given, every entry whose Typ is not 2 is disabled, including a
        // missing Typ, which is read as -1.
        if (listener != null && bTyp != 2) {
            input.setEnabled(false);
        }

        if (i == 2) {
            setClickListener();
        }

        return view;
    }
}
