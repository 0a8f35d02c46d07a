/*
 * Lists task cards from a JSON array through the swipe-layout library's adapter, with swiping
 * switched off on each card. generateView builds and fills every card from Text1, Text2 and Datum,
 * and fillValues is left empty, so all binding happens when a card is created. The card's button
 * reads its row again when tapped and opens one of three targets. For typ "3" it builds
 * landing-page items from the row's "lp" list, stores them in the shared session manager and
 * starts the landing page screen. Otherwise a non-empty url opens in an external viewer, and
 * failing that a non-empty aufgabenid opens the detail screen.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.animation.AnimationType;
import app.secure.AppUtils;
import selronor.randstad.com.selronor.AktuellesMikDetailActivity;
import selronor.randstad.com.selronor.LandingPageActivity;
import selronor.randstad.com.selronor.R;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.ParcelableItem;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

public class TaskSwipeAdapter extends BaseSwipeAdapter {

    Context context;
    JSONArray items = null;

    public TaskSwipeAdapter(Context context)
    {
        this.context = context;
        // An empty array keeps getCount at 0 until setItems is called.
        items = new JSONArray();

    }

    public void setItems(JSONArray items)
    {
        // No notify happens here, so the caller refreshes the list after swapping the items.
        this.items = items;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same id serves every position and is also used in generateView to find the card's
        // SwipeLayout.
        return R.id.swipe;
    }

    @Override
    public void fillValues(int position, View convertView) {
    }

    @Override
    public View generateView(final int position, ViewGroup parent)
    {
        String text1 = "";
        String text2 = "";
        String datum = "";

        try
        {
            JSONObject row = items.getJSONObject(position);
            {
                text1 = AppUtils.getJsonString(row, "Text1", "");
                text2 = AppUtils.getJsonString(row, "Text2", "");
                datum = AppUtils.getJsonString(row, "Datum", "");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        View v = null;
        v =  LayoutInflater.from(context).inflate(R.layout.mobicards_dashboard_aufgabe_item, null);

        SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.setSwipeEnabled(false);

        TextView item0 = (TextView) v.findViewById(R.id.aufgabe_text1);
        TextView item1 = (TextView) v.findViewById(R.id.aufgabe_text2);
        TextView item2 = (TextView) v.findViewById(R.id.aufgabe_date);
        UIRSPTButton item3 = (UIRSPTButton) v.findViewById(R.id.btn_aufgabe_delete);

        item0.setText(text1);
        item1.setText(text2);
        item2.setText(datum);

        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    // The row is read from the current items when the button is clicked, not when
                    // the view was built. A setItems call made after the view was built therefore
                    // changes what the button opens.
                    JSONObject row = items.getJSONObject(position);
                    if(row != null)
                    {
                        String aufgabenID = AppUtils.getJsonString(row, "aufgabenid", "");
                        String text1 = AppUtils.getJsonString(row, "Text1", "");
                        String typ = AppUtils.getJsonString(row, "typ", "");
                        String url = AppUtils.getJsonString(row, "url", "");

                        // type 3 opens the landing page built from the "lp" list
                        if(typ.equals("3"))
                        {
                            // getJSONObject throws JSONException when "lp" is missing or isn't an
                            // object. The click then ends in the catch below without opening
                            // anything.
                            JSONObject jsonLP = row.getJSONObject("lp");
                            if(jsonLP == null) return;

                            ArrayList<ParcelableItem> lplist = new ArrayList<ParcelableItem>();
                            JSONArray listLP = jsonLP.getJSONArray("List");
                            for(int i = 0; i < listLP.length(); i++)
                            {
                                JSONObject lp = listLP.getJSONObject(i);

                                // The session's landingPageId is filled from an entry's
                                // landingpage_id only while it is still an empty string, so once
                                // set it isn't overwritten by later entries or taps.
                                if (ThisApplication.sessionManager.landingPageId.equals(""))
                                    ThisApplication.sessionManager.landingPageId = lp.getString("landingpage_id");
                                // AnimTyp is mapped in two steps, string to index and then index
                                // to AnimationType. A value outside the five names, such as
                                // "Zoom", leaves the index at -1 and falls through to
                                // AnimationType.NULL.
                                int animIndex = -1;
                                String AnimTyp = lp.getString("AnimTyp");
                                switch (AnimTyp) {
                                    case "FromLeft":
                                        animIndex = 0;
                                        break;
                                    case "FromRight":
                                        animIndex = 1;
                                        break;
                                    case "FromBottom":
                                        animIndex = 2;
                                        break;
                                    case "FromTop":
                                        animIndex = 3;
                                        break;
                                    case "FadeIn":
                                        animIndex = 4;
                                        break;
                                }
                                AnimationType animType = null;
                                switch (animIndex)
                                {
                                    case 0:
                                        animType = AnimationType.FromLeft;
                                        break;
                                    case 1:
                                        animType = AnimationType.FromRight;
                                        break;
                                    case 2:
                                        animType = AnimationType.FromBottom;
                                        break;
                                    case 3:
                                        animType = AnimationType.FromTop;
                                        break;
                                    case 4:
                                        animType = AnimationType.FadeIn;
                                        break;
                                    default:
                                        animType = AnimationType.NULL;
                                }

                                // Each of these fields is required. A missing number, Title, Text,
                                // BGColor, TXTColor or Illustration throws JSONException, and
                                // nothing is opened for this tap.
                                ParcelableItem item = new ParcelableItem(lp.getInt("number"), lp.getString("Title"), lp.getString("Text"), lp.getString("BGColor"), lp.getString("TXTColor"), lp.getString("Illustration"), animType);
                                lplist.add(item);
                            }
                            // An empty list leaves the session's previous items in place and opens
                            // nothing.
                            if(lplist.size() > 0)
                                ThisApplication.sessionManager.landingPageItems = lplist;

                            if (lplist.size() <= 0) return;
                            // The intent carries no extras; the items are passed on through the
                            // sessionManager fields set above.
                            Intent intent = new Intent(TaskSwipeAdapter.this.context, LandingPageActivity.class);

                            TaskSwipeAdapter.this.context.startActivity(intent);
                        }
                        else if(!url.equals(""))
                        {
                            // A url is tried only when typ isn't "3", and it opens in whatever app
                            // handles ACTION_VIEW for it.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            TaskSwipeAdapter.this.context.startActivity(intent);
                        }
                        else
                        {
                            // Without a url or an aufgabenid the tap does nothing. Otherwise the
                            // id and Text1 go to the detail screen as sAktuellesID and sTitle.
                            if(aufgabenID.equals("")) return;
                            Intent intent = new Intent(TaskSwipeAdapter.this.context, AktuellesMikDetailActivity.class);
                            intent.putExtra("sAktuellesID", aufgabenID);
                            intent.putExtra("sTitle", text1);
                            TaskSwipeAdapter.this.context.startActivity(intent);
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });

        return v;
    }

    @Override
    public int getCount() {
        // If setItems was given null, the list shows no cards.
        if(items != null)
            return items.length();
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
}
