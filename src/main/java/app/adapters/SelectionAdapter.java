/*
 * Lists JSON objects as selectable rows, each showing a display name highlighted by the current
 * search term and a checkbox that reflects its isVisible flag. Rows with typ -2 instead show a
 * plain text notice. Both checkbox changes and taps on the row report the position and the row's
 * object to an ItemCheckListener; the adapter itself never changes the data.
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

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.UIRSPTCheckbox;
import app.secure.AppUtils;
import app.secure.HighlightBuilder;

public class SelectionAdapter extends BaseAdapter {
    Context context;
    JSONArray items=null;
    /**
     * An empty string disables highlighting; it must not be null because getView calls equals on
     * it.
     */
    String highlightText="";
    ItemCheckListener listener;

    public SelectionAdapter(Context context,JSONArray items,ItemCheckListener listener){
        this.context=context;
        this.items =items;
        this.listener=listener;
    }

    /**
     * Replaces the data and search term without notifying, so the list redraws only when the
     * caller refreshes it.
     */
    public void setItems(JSONArray items,String highlighText){
        this.items=items;
        highlightText=highlighText;
    }
    @Override
    public int getCount() {
        if(items!=null)
            return items.length();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        Object mydatarow=null;
        try {
            JSONObject row = items.getJSONObject(position);
            mydatarow=row;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mydatarow;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        JSONObject item=null;
        try {
            item = items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        View rowView=null;
        if(item==null) return convertView;

        int typ=AppUtils.getJsonInt(item,"typ",0);

        // A typ -2 row is a notice showing Text1 on a dark grey background, with a fixed fallback
        // text when the key is missing.
        if(typ==-2){
            rowView=mInflater.inflate(R.layout.browser_w_faqadapter,null);
            rowView.setBackgroundColor(context.getResources().getColor(R.color.colorDarkGrey));
            TextView txtanswer=(TextView)rowView.findViewById(R.id.txtanswer);
            txtanswer.setText(AppUtils.getJsonString(item,"Text1","Kein Daten"));
            return rowView;
        }

        String groupname=AppUtils.getJsonString(item,"Anzeigename","");
        int isVisible=AppUtils.getJsonInt(item,"isVisible",0);
        rowView = mInflater.inflate(R.layout.browseradapter_item, null);

        TextView txtgroupname=(TextView)rowView.findViewById(R.id.txtgroupname);
        HighlightBuilder hGroupProject= new HighlightBuilder(context, groupname, HighlightBuilder.MatchMode.IgnoreCase);   //highlight text matchin with search text
        if(!highlightText.equals("")){
            HighlightBuilder.SpanStyle nameStyle=HighlightBuilder.styleOf(highlightText,-2)
                    .size(16)
                    .color(context.getResources().getColor(R.color.colorAppBlue));
            hGroupProject.add(nameStyle);
        }
        txtgroupname.setText(hGroupProject.build(), TextView.BufferType.SPANNABLE);

        final UIRSPTCheckbox chkIsVisible=(UIRSPTCheckbox)rowView.findViewById(R.id.chkIsVisible);
        // The box is checked only when isVisible is exactly 1. It is set before the listener is
        // attached, so building the row fires no callback.
        chkIsVisible.setChecked(isVisible==1 ? true : false);

        final JSONObject finalItem=item;
        chkIsVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener gets the position and the object but not isChecked, so it must
                // derive the new state from the item itself.
                if(listener!=null) listener.onItemChecked(position,finalItem);
            }
        });

        // Tapping the row reports the same event but does not toggle the checkbox, so the list
        // shows the change only once the data is updated and redrawn.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null) listener.onItemChecked(position,finalItem);
            }
        });

        return rowView;
    }

    public interface ItemCheckListener {
        void onItemChecked(int pos,JSONObject item);
    }
}
