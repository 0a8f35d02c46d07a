/*
 * Feeds an expandable list from a JSON array whose elements are themselves arrays: each inner
 * array is one group and its JSON objects are the rows. Group 0 renders chat rows (initial,
 * highlighted name, date, highlighted last message, badge, document icon), and group 1 renders
 * pinned rows with a pinned or silenced state. Rows with typ -2 render placeholder layouts.
 * setData supplies the data, search term, heading text and header mode that every later
 * getGroupView and getChildView call reads. Taps are passed to a ChatActionListener as the row's
 * position within its group.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.secure.AppUtils;
import app.secure.HighlightBuilder;
import selronor.randstad.com.selronor.R;

public class ChatListAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Outer array of groups, where each element must be a JSONArray of row objects; while null,
     * getGroupCount reports 0 and the list shows nothing.
     */
    JSONArray groups=null;
    ChatActionListener listener;
    /**
     * An empty string turns highlighting off; getChildView calls equals on it, so it must never be
     * set to null.
     */
    String searchText="";
    String emptyText="";
    /**
     * Only the value 1 shows the clear-all trash button on the group 0 header; any other value
     * hides it.
     */
    int groupZeroMode=0;

    public ChatListAdapter(Context context, ChatActionListener listener){
        this.context =context;
        this.listener=listener;
    }

    /**
     * Only swaps the stored references and fields without copying or notifying, so the list shows
     * the new data once the caller refreshes it.
     */
    public void setData(JSONArray jData,String searchText,String emptyText,int mode){
        groups=jData;
        this.searchText=searchText;
        this.emptyText=emptyText;
        this.groupZeroMode=mode;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        JSONArray children=null;
        try { children=groups.getJSONArray(groupPosition);
        }catch (Exception ex){}
        if(children!=null){
            JSONObject child=null;
            try {
                child=children.getJSONObject(childPosition);
            }catch (Exception ex){}

            if(child!=null) return child;
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View childView = mInflater.inflate(R.layout.chatlist_wc_childadapter, null);
        JSONArray children=null;
        try { children=groups.getJSONArray(groupPosition);
        } catch (JSONException e) { }

        if(children!=null){
            JSONObject child=null;
            try {
                child=children.getJSONObject(childPosition);
            } catch (JSONException e) {}

            if(child!=null){
                // Group 0 holds the chat rows.
                if(groupPosition==0){
                    int typ=AppUtils.getJsonInt(child,"typ",0);
                    // A typ -2 row is an empty-group placeholder and is returned with the layout
                    // untouched, unlike group 1, which also sets a message.
                    if(typ==-2){
                        childView=mInflater.inflate(R.layout.chatlist_wc_childadapter, null);
                        return childView;
                    }
                    childView = mInflater.inflate(R.layout.chatlist_item, null);
                    ConstraintLayout mainLayout=childView.findViewById(R.id.chatItemLayout);
                    TextView txtChar=childView.findViewById(R.id.txtChar);
                    TextView txtName=childView.findViewById(R.id.txtChatName);
                    TextView txtDate=childView.findViewById(R.id.txtDate);
                    TextView txtLastmsg=childView.findViewById(R.id.txtLastmsg);
                    TextView txtBadge=childView.findViewById(R.id.txtBadge);
                    FrameLayout btnMore=childView.findViewById(R.id.btnMore);

                    // The name defaults to "N", so the initial letter shows something when the key
                    // is missing.
                    String name=AppUtils.getJsonString(child,"Name","N");
                    String date=AppUtils.getJsonString(child,"Datum","");
                    String text=AppUtils.getJsonString(child,"Text1","");
                    int badge=AppUtils.getJsonInt(child,"badge",0);
                    int msgtyp=AppUtils.getJsonInt(child,"msgtyp",0);
                    int isDeleted=AppUtils.getJsonInt(child,"isDeleted",0);


                    HighlightBuilder hname = new HighlightBuilder(context, name, HighlightBuilder.MatchMode.IgnoreCase);
                    HighlightBuilder htext= new HighlightBuilder(context, text, HighlightBuilder.MatchMode.IgnoreCase);
                    // Spans are added only for a non-empty search term, matching
                    // case-insensitively as set on the builders; names use size 20 and message
                    // text size 16.
                    if(!searchText.equals("")){
                        HighlightBuilder.SpanStyle nameStyle=HighlightBuilder.styleOf(searchText,-2)
                                .size(20)
                                .color(context.getResources().getColor(R.color.colorAppBlue));
                        hname.add(nameStyle);
                        HighlightBuilder.SpanStyle textStyle=HighlightBuilder.styleOf(searchText,-2)
                                .size(16)
                                .color(context.getResources().getColor(R.color.colorAppBlue));
                        htext.add(textStyle);
                    }

                    // Math.min guards an empty name: with length 0 this becomes substring(0,0),
                    // which is "", instead of throwing.
                    txtChar.setText(name.substring(0,Math.min(1,name.length())));
                    txtName.setText(hname.build(), TextView.BufferType.SPANNABLE);
                    txtDate.setText(date);
                    txtLastmsg.setText(htext.build(), TextView.BufferType.SPANNABLE);
                    // The document icon appears only for msgtyp 1 rows that are not deleted;
                    // otherwise it keeps the layout's own visibility.
                    if(msgtyp==1 && isDeleted==0){
                        ImageView iconDoc=childView.findViewById(R.id.iconDoc);
                        iconDoc.setVisibility(View.VISIBLE);
                    }

                    // INVISIBLE keeps the badge's space reserved when the count is 0 or below,
                    // whereas pinned rows use GONE.
                    if(badge>0){
                        txtBadge.setText(Integer.toString(badge));
                        txtBadge.setVisibility(View.VISIBLE);
                    }
                    else
                        txtBadge.setVisibility(View.INVISIBLE);

                    // Only childPosition is reported, so the listener has to index into group 0
                    // itself.
                    mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(listener!=null) listener.onItemOpen(childPosition);
                        }
                    });

                    btnMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(listener!=null) listener.onDetailsClick(childPosition);

                        }
                    });
                }
                // Group 1 holds pinned entries; the typ -2 placeholder here also shows the no-pins
                // message.
                if(groupPosition==1) {
                    int typ=AppUtils.getJsonInt(child,"typ",0);
                    if(typ==-2){
                        childView=mInflater.inflate(R.layout.chatlist_wc_childadapter, null);
                        TextView descr_txt=childView.findViewById(R.id.descr_txt);
                        descr_txt.setText(context.getString(R.string.txt_msg_nopin));
                        return childView;
                    }
                    childView = mInflater.inflate(R.layout.chatlist_adapter_item_pin, null);


                    LinearLayout mainLayout2 =childView.findViewById(R.id.mainLayout2);
                    FrameLayout btnMore =childView.findViewById(R.id.btnMore);
                    TextView txtState=childView.findViewById(R.id.txtState);
                    TextView txtName=childView.findViewById(R.id.txtName);
                    TextView txtBadge=childView.findViewById(R.id.txtBadge);
                    ImageView iconSilence=childView.findViewById(R.id.iconSilence);

                    String name=AppUtils.getJsonString(child,"Name","");
                    int issilenced=AppUtils.getJsonInt(child,"isSilenced",0);
                    int badge=AppUtils.getJsonInt(child,"badge",0);

                    // isSilenced 0 gives the blue pinned style, with a badge when the count is
                    // above 0. Any other value gives the green silenced style, with the icon shown
                    // and the badge hidden whatever its count.
                    if(issilenced==0){
                        btnMore.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAppBlue));
                        txtState.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAppBlue));
                        txtState.setText(context.getString(R.string.msg_pin_txt));
                        iconSilence.setVisibility(View.GONE);

                        if(badge>0){
                            txtBadge.setText(Integer.toString(badge));
                            txtBadge.setVisibility(View.VISIBLE);
                        }
                        else
                            txtBadge.setVisibility(View.GONE);
                    }
                    else {
                        btnMore.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
                        txtState.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
                        txtState.setText(context.getString(R.string.mgs_silence_txt));
                        iconSilence.setVisibility(View.VISIBLE);
                        txtBadge.setVisibility(View.GONE);
                    }

                    // Pinned names are highlighted at size 20 only; pinned rows have no message
                    // text.
                    HighlightBuilder hname = new HighlightBuilder(context, name, HighlightBuilder.MatchMode.IgnoreCase);
                    if(!searchText.equals("")){
                        HighlightBuilder.SpanStyle nameStyle=HighlightBuilder.styleOf(searchText,-2)
                                .size(20)
                                .color(context.getResources().getColor(R.color.colorAppBlue));
                        hname.add(nameStyle);
                    }
                    txtName.setText(hname.build(), TextView.BufferType.SPANNABLE);

                    // Taps on the row body and on the more button report the position within group
                    // 1 through separate callbacks.
                    mainLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(listener!=null) listener.onPinClick(childPosition);
                        }
                    });
                    btnMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(listener!=null) listener.onMoreClick(childPosition);
                        }
                    });
                }
            }
        }

        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        JSONArray children=null;
        try {   children=groups.getJSONArray(groupPosition);
        }catch (Exception ex){}
        if(children==null)
            return 0;
        else
            return children.length();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        JSONArray children=null;
        try {   children=groups.getJSONArray(groupPosition);
        }catch (Exception ex){}
        if(children==null)
            return null;
        else
            return children;
    }

    @Override
    public int getGroupCount() {
        if(groups==null)
            return 0;
        else
            return groups.length();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        JSONArray children=null;
        convertView=mInflater.inflate(R.layout.chatlist_wc_groupadapter,null);
        LinearLayout mainLayout=convertView.findViewById(R.id.mainLayout);
        ImageView imgExpand=convertView.findViewById(R.id.imgExpand);
        TextView groupname=convertView.findViewById(R.id.groupName);
        View line=convertView.findViewById(R.id.view2);
        ImageView trashButton=convertView.findViewById(R.id.trashButton);

        try {
            children=groups.getJSONArray(groupPosition);
        } catch (JSONException e) { e.printStackTrace();
        }

        if(children!=null) {
            // The divider line is hidden once the group has at least one row; for an empty group
            // it keeps the layout's visibility.
            if(children.length()>0) line.setVisibility(View.GONE);

            imgExpand.setVisibility(View.VISIBLE);
            mainLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.colorNewGrey4));
            groupname.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));

            // The arrow reflects the expanded state the list passes in, so it flips on each redraw
            // after expanding or collapsing.
            if (isExpanded)
                imgExpand.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.combine_white_up));
            else
                imgExpand.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.combine_while_down));

            if(groupPosition==0) {
                if(groupZeroMode==1) {
                    trashButton.setVisibility(View.VISIBLE);
                    trashButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onClearAll();
                        }
                    });
                }
                else
                    trashButton.setVisibility(View.INVISIBLE);

                groupname.setText(emptyText.equals("") ? context.getString(R.string.chatlist_no_active) : emptyText);   //show the given heading text, or the default heading if none is set
            }
            // The group 1 header always shows its button, but that button calls onShowAll rather
            // than clearing anything.
            if(groupPosition==1) {
                trashButton.setVisibility(View.VISIBLE);
                groupname.setText(context.getString(R.string.chatlist_pin_parents));
                trashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener!=null) listener.onShowAll();
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * The int positions are child indices within group 0 (onItemOpen, onDetailsClick) or group 1
     * (onPinClick, onMoreClick).
     */
    public interface ChatActionListener {
        void onShowAll();
        void onClearAll();
        void onItemOpen(int pos);
        void onDetailsClick(int pos);
        void onPinClick(int pos);
        void onMoreClick(int pos);
    }
}
