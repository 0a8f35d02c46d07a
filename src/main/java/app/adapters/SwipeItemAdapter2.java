/*
 * Feeds a swipe list from a JSONArray and builds each row view entirely in generateView. The row's
 * "typ" picks one of three layouts: a day header with swiping disabled, an entry row with edit and
 * delete buttons, or a break row that adds a detail button and hides empty texts. Each button
 * carries its row position as a tag. On click, edit and delete pass only that position to
 * ItemActionListener, while the detail button passes the row object, position and view to
 * ItemDetailListener. setRows replaces the array that getCount, getRow and the detail click all
 * read.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.ItemDetailListener;
import app.secure.AppUtils;
import selronor.randstad.com.selronor.R;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

// This is the swipe lv adapter.
public class SwipeItemAdapter2 extends BaseSwipeAdapter {

    /**
     * The constructor replaces this with an empty array. getCount still checks for null because
     * setRows accepts any value.
     */
    JSONArray rows = null;
    Context context;
    ItemDetailListener itemListener;
    ItemActionListener actionListener;
    public SwipeItemAdapter2(Context context, ItemDetailListener detailListener, ItemActionListener actionListener){
        this.context=context;
        this.itemListener = detailListener;
        this.actionListener = actionListener;
        rows = new JSONArray();

    }

    /**
     * Returns null instead of throwing when the array is missing, the index is out of range or the
     * entry is not a JSONObject, so callers holding a tagged position must check the result.
     */
    public JSONObject getRow(int pos){
        JSONObject row = null;
        if(rows!=null){
            try{
                row = rows.getJSONObject(pos);
            }catch (Exception e){
                row = null;
            }
        }
        return  row;
    }
    public void setRows(JSONArray data){rows = data;}

    @Override
    public int getCount() {
        if(rows!=null)
            return rows.length();
        return 0;
    }

    /**
     * The position is ignored; the day-header branch finds its swipe layout under this one id for
     * every row.
     */
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe_layout;
    }

    /**
     * Each method receives the position stored on the tapped edit or delete button.
     */
    public interface ItemActionListener{
        public void onEditRow(int pos);
        public void onDeleteRow(int pos);
    }

    // nothing to fill here, the rows are completely built in generateView
    public void fillValues(int position, View convertView) {
    }


    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reads "Text1", "Text2", "VonBis" and "typ" first, with empty or zero defaults, then inflates
     * the layout chosen by typ. Example: a row without "typ" parses the "0" default and gets the
     * break layout. If the row lookup itself fails, typ stays 0 and all three texts stay empty, so
     * all three are hidden.
     */
    public View generateView(final int position, ViewGroup parent){
        String Text1="",Text2="",Text3="";
        int typ = 0;
        try {
            JSONObject jsonObject = rows.getJSONObject(position);

            Text1 = AppUtils.getJsonString(jsonObject, "Text1", "");
            Text2 = AppUtils.getJsonString(jsonObject, "Text2", "");
            Text3 = AppUtils.getJsonString(jsonObject, "VonBis", "");
            typ = Integer.valueOf(AppUtils.getJsonString(jsonObject, "typ", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        View convertView = null;
        // Example: typ -1 gives the day header; 1, 2, 90 or 91 give the entry layout; any other
        // value, including 0, gives the break layout.
        switch(typ){
            case -1:
                convertView = LayoutInflater.from(context).inflate(R.layout.listrow_plsft_day, null);
                TextView tv = (TextView) convertView.findViewById(R.id.plslist_day);
                tv.setText(Text1);
                // Day headers offer no actions, so swiping is turned off and no button listeners
                // are attached.
                SwipeLayout swipeLayout = (SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(position));
                swipeLayout.setSwipeEnabled(false);
                break;
            case 1:
            case 2:
            case 90:
            case 91:
                convertView = LayoutInflater.from(context).inflate(R.layout.listrow_plsft_no_break, null);

                TextView text1 = (TextView)  convertView.findViewById(R.id.plslist_text1);
                TextView text2 = (TextView)  convertView.findViewById(R.id.plslist_text2);
                TextView text3 = (TextView)  convertView.findViewById(R.id.plslist_text3);

                text1.setText(Text1);
                text2.setText(Text2);
                text3.setText(Text3);

                // The handler reads the position back from the button's tag at click time.
                convertView.findViewById(R.id.plslist_breakedit).setTag(position);
                convertView.findViewById(R.id.plslist_breakedit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        if(actionListener!=null)
                            actionListener.onEditRow(pos);
                    }
                });
                convertView.findViewById(R.id.plslist_breakdelete).setTag(position);
                convertView.findViewById(R.id.plslist_breakdelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        if(actionListener!=null)
                            actionListener.onDeleteRow(pos);
                    }
                });
                break;
            default:
                convertView = LayoutInflater.from(context).inflate(R.layout.listrow_plsft_breaks, null);

                TextView fromTV = (TextView)  convertView.findViewById(R.id.plslist_text1);
                TextView untilTV = (TextView)  convertView.findViewById(R.id.plslist_text2);
                TextView totalTV = (TextView)  convertView.findViewById(R.id.plslist_text3);

                // empty texts are hidden
                if (Text1.length() == 0) {
                    fromTV.setVisibility(View.GONE);
                } else {
                    fromTV.setText(Text1);
                }
                if (Text2.length() == 0) {
                    untilTV.setVisibility(View.GONE);
                } else {
                    untilTV.setText(Text2);
                }
                if (Text3.length() == 0) {
                    totalTV.setVisibility(View.GONE);
                } else {
                    totalTV.setText(Text3);
                }

                convertView.setTag(position);

                UIRSPTButton detailButton = (UIRSPTButton) convertView.findViewById(R.id.plslist_detail);
                detailButton.setTag(position);
                // Looks the row up in the current array when clicked. If the lookup fails, null is
                // passed as the row, along with the position and the button.
                detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        JSONObject row;
                        try {
                            row = rows.getJSONObject(pos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            row = null;
                        }
                        itemListener.onItemDetail(row, pos, v);
                    }
                });

                // Edit and delete work as in the entry layout and report only the position.
                convertView.findViewById(R.id.plslist_breakedit).setTag(position);
                convertView.findViewById(R.id.plslist_breakedit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        if(actionListener!=null)
                            actionListener.onEditRow(pos);
                    }
                });
                convertView.findViewById(R.id.plslist_breakdelete).setTag(position);
                convertView.findViewById(R.id.plslist_breakdelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        if(actionListener!=null)
                            actionListener.onDeleteRow(pos);
                    }
                });
                break;
        }

        return  convertView;
    }


}
