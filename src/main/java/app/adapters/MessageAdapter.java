/*
 * Renders a conversation from a JSON array of message objects into list rows: tinted chat bubbles
 * placed by sender, a load-more row, image messages decoded from Base64, document messages,
 * clickable links and a status line with a read check mark. chatId doubles as a selection state
 * set through updateChat. While it is empty, rows respond to taps and long presses. Once it holds
 * a message id, that message is highlighted with a recall button, and most tap, long-press and
 * load-more handlers are not attached. All actions are passed to a MessageActions listener.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.secure.AppUtils;
import app.secure.HighlightBuilder;
import selronor.randstad.com.selronor.R;

public class MessageAdapter extends BaseAdapter {
    Context context;
    JSONArray items=null;
    /**
     * An empty string means no message is selected; otherwise it holds the id of the selected
     * message.
     */
    String chatId="";
    MessageActions listener;

    public MessageAdapter(Context context,MessageActions listener) {
        this.context = context;
        this.listener=listener;
    }
    /**
     * Stores the reference only; callers that need a redraw use updateChat instead.
     */
    public void setItems(JSONArray items){
        this.items=items;
    }
    /**
     * Invalidating and then signalling a change makes every visible row rebuild, so the selection
     * highlight and handlers follow the new id.
     */
    public void updateChat(String id,JSONArray items){
        chatId=id;
      setItems(items);
      notifyDataSetInvalidated();
      notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        if(items!=null)
            return items.length();
        else
            return 0;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        JSONObject item=null;
        try {
            item=items.getJSONObject(i);
        }catch (JSONException ex){}

        String Datum="",Text1="",origsender="",file_data="",filename="";
        int isMine=0,isread=0,msgtyp=-1,file_type=-1,isDeleted=0;
        if(item!=null){
            Datum=AppUtils.getJsonString(item,"Datum","");
            Text1=AppUtils.getJsonString(item,"Text1","");
            isMine=AppUtils.getJsonInt(item,"isMine",0);
            isread=AppUtils.getJsonInt(item,"isread",0);
            origsender=AppUtils.getJsonString(item,"OriginalSender","");
            msgtyp=AppUtils.getJsonInt(item,"msgtyp",0);
            file_type=AppUtils.getJsonInt(item,"file_type",0);
            file_data=AppUtils.getJsonString(item,"file_data","");
            filename=AppUtils.getJsonString(item,"filename","");
            isDeleted=AppUtils.getJsonInt(item,"isDeleted",0);
        }

        View rowView=null;
        // The image layout is chosen by the same three conditions that later trigger Base64
        // decoding, so both layouts must provide every view id looked up below.
        if(msgtyp==3 && file_type==2 && file_data.length()>0){
            rowView = mInflater.inflate(R.layout.message_image_item, null);
        }
        else{
            rowView = mInflater.inflate(R.layout.message_item, null);
        }

        TextView textStatus =rowView.findViewById(R.id.txtDate);  //initialize view elements
        TextView txtMessage=rowView.findViewById(R.id.txtMessage);
        ConstraintLayout mainListLayout=rowView.findViewById(R.id.mainListLayout);
        ConstraintLayout mainLayout=rowView.findViewById(R.id.bubbleLayout);
        mainLayout.setBackground(context.getDrawable(R.drawable.chat_bubble));
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mainLayout.getLayoutParams();
        float density=context.getResources().getDisplayMetrics().density;
        // 48dp converted to pixels; for example, density 2.0 gives 96 px, used to push the bubble
        // away from one side.
        int margin=(int)(48*density);

        // A msgtyp 2 row acts as the load-more button only while nothing is selected, and it
        // reports the current count, for example 30 when 30 rows are loaded. With a selection
        // active, it falls through and renders as an ordinary message.
        if(msgtyp==2 && chatId.equals("")){
            textStatus.setText("");
            textStatus.setVisibility(View.INVISIBLE);
            txtMessage.setText(Text1);
            mainLayout.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorAppBlue)));
            mainListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null) listener.onLoadMoreClick(getCount());
                }
            });
            txtMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null) listener.onLoadMoreClick(getCount());
                }
            });

            params.setMarginEnd(margin);
            return rowView;
        }


        final String finalId=AppUtils.getJsonString(item,"id","");
        final String finalFileName=filename;

        if(finalId.equals(chatId)){ //show recall button for clicked message item
            mainListLayout.setBackgroundColor(context.getColor(R.color.colorSelectedBackground));    //change background color
            // Passing mainListLayout as the root attaches the recall button inside the row, and
            // the returned view is searched for its button.
            View childView = View.inflate(context, R.layout.message_recall_button, mainListLayout);
            ImageButton btnCancel =childView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {   //register recall button click event
                @Override
                public void onClick(View view) {
                    if (listener!=null)
                        listener.onRecallClick(finalId);
                }

            });
        }

        if(isMine==1 && chatId.equals("")) {    //register long click events only for current user's message
            mainListLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(listener!=null)
                        listener.onMessageLongPress(finalId);
                    return true;
                }
            });
            txtMessage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(listener!=null)
                        listener.onMessageLongPress(finalId);
                    return true;
                }
            });
        }

        // Deleted document messages get no icon and no tap handler.
        if(msgtyp==3 && isDeleted==0){
            ImageView iconDoc=rowView.findViewById(R.id.iconDoc);
            iconDoc.setVisibility(View.VISIBLE);
            if(file_type==2 && file_data.length()>0) {
                byte[] imgbytes=new byte[0];
                // Invalid Base64 leaves the empty array, so decodeByteArray returns null and the
                // icon keeps the layout's image.
                try { imgbytes=Base64.decode(file_data, Base64.DEFAULT); } catch (IllegalArgumentException e) { }
                Bitmap bitMapImage= BitmapFactory.decodeByteArray(imgbytes,0,imgbytes.length);
                // Landscape bitmaps are turned 90 degrees so they show in portrait; for example,
                // 800x600 becomes 600x800.
                if(bitMapImage!=null && bitMapImage.getWidth()>bitMapImage.getHeight()){
                    Matrix mat = new Matrix();
                    mat.postRotate(90);
                    bitMapImage=Bitmap.createBitmap(bitMapImage, 0, 0, bitMapImage.getWidth(), bitMapImage.getHeight(), mat, true);
                }
                if(bitMapImage!=null) iconDoc.setImageBitmap(bitMapImage);


                if(chatId.equals("")) {
                    mainListLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null && finalId.length() > 0)
                                listener.onImageClick(finalId,finalFileName);
                        }
                    });

                    txtMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null && finalId.length() > 0)
                                listener.onImageClick(finalId,finalFileName);
                        }
                    });
                }
            }
            else if(chatId.equals("")) {
                mainListLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null && finalId.length() > 0)
                            listener.onDocumentClick(finalId);
                    }
                });

                txtMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null && finalId.length() > 0)
                            listener.onDocumentClick(finalId);
                    }
                });
            }
        }

        //extract links and make them clickable
        ArrayList<String> urls= AppUtils.extractUrls(Text1);
        HighlightBuilder htextBuilderLink = new HighlightBuilder(context, Text1);
        for(final String link:urls) {
            htextBuilderLink.add(HighlightBuilder.styleOf(link, -2)
                    .matching(link)
                    .background(context.getResources().getColor(R.color.colorPrimary1))
                    .onClick(new HighlightBuilder.ClickListener() {
                        @Override
                        public void onClick() {
                            String linkUrl=link;
                            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                                linkUrl = "http://" + link;
                            }
                            Activity activity=(Activity)context;
                            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                            activity.startActivity(intent);
                        }
                    }));
        }
        SpannableString linkText = htextBuilderLink.build();
        txtMessage.setText(linkText, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what delivers touches to the clickable spans; without it the links
        // would not react.
        txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
        txtMessage.setTextIsSelectable(false);

        // With no original sender this reads "D ✓"; with sender S it reads "S: D ✓", and only the
        // check mark is restyled below.
        String status=(origsender.length()>0 ? origsender+": " : "")+Datum+" \u2713";      //prepare message status string
        HighlightBuilder hbuilder = new HighlightBuilder(context, status);

        HighlightBuilder.SpanStyle checkMarkStyle;    //apply color to status check mark. Green if message is already read by receiver else gray.
        if (isread==0) {
            checkMarkStyle = new HighlightBuilder.SpanStyle("\u2713", 0).bold(true).color(context.getResources().getColor(R.color.grey2));
        }
        else {
            checkMarkStyle = new HighlightBuilder.SpanStyle("\u2713", 0).bold(true).color(context.getResources().getColor(R.color.colorGreen));
        }
        hbuilder.add(checkMarkStyle);

        textStatus.setText(hbuilder.build(), TextView.BufferType.SPANNABLE);

        if(isMine==0) { //margin on the end side for messages from other users, on the start side for the current user's messages
            mainLayout.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.colorBlue)));
            params.setMarginEnd(margin);
        }
        else {
            mainLayout.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.colorGreen)));
            params.setMarginStart(margin);
        }
        // Reapplies the params so the margin change made on this row takes effect.
        mainLayout.setLayoutParams(params);
        return rowView;
    }

    /**
     * Message ids are the rows' "id" strings; onLoadMoreClick receives the number of messages
     * already loaded.
     */
    public interface MessageActions {
        void onLoadMoreClick(int count);
        void onDocumentClick(String msgID);
        void onImageClick(String msgID,String fname);
        void onMessageLongPress(String msgID);
        void onRecallClick(String msgID);
    }
}
