/*
 * Shows a JSONArray of entries as swipeable rows and handles two actions: swiping reveals a delete
 * button that reports the position to an ItemActionListener, and the link button opens whatever
 * the entry points to. generateView builds each row from Text1, Text2, Datum and typ, where typ -2
 * becomes an error row and typ 3 a row that cannot be swiped. The link handler re-reads the entry
 * when tapped and picks, in this order, a landing page for typ "3", an external url, or the detail
 * screen for aufgabenid. Landing page content is passed on through ThisApplication.sessionManager
 * rather than through the Intent.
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

import selronor.randstad.com.selronor.LandingPageActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.aktuelles.AktuellesDetailActivity;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.ParcelableItem;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

public class SwipeItemAdapter extends BaseSwipeAdapter {

	Context context;
	
	/**
	 * Starts as an empty array in the constructor; setItems may replace it with null, which
	 * getCount treats as empty.
	 */
	JSONArray items = null;
	
	ItemActionListener listener;
	
	public interface ItemActionListener {
		void onItemAction(int index);
	}
	
	public SwipeItemAdapter(Context c, ItemActionListener itemActionListener) {
		context = c;
		listener = itemActionListener;
		
		items = new JSONArray();
	}
	
	/**
	 * Does not notify the list, so the caller must trigger the redraw.
	 */
	public void setItems(JSONArray jA)
	{
		items = jA;
	}
	
	/**
	 * Typed access to an entry, since getItem returns null; an out-of-range index or a null array
	 * gives null.
	 */
	public JSONObject getItemObject(int i)
	{
		if(items != null) {
			try {
				return items.getJSONObject(i);
			} catch(Exception e)
			{
				return null;
			}
		}
		
		return null;
	}
	
	@Override
	public int getSwipeLayoutResourceId(int i) {
		// Every row uses the same SwipeLayout id from its layout.
		return R.id.swipe_web_link;
	}
	
	@Override
	public View generateView(final int i, ViewGroup viewGroup) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View cell = null;

		JSONObject row = null;
		String itemText_1 = "";
		String itemText_2 = "";
		String itemDate = "";
		int itemType = 0;
		
		try {
			row = items.getJSONObject(i);
			
			itemText_1 = AppUtils.getJsonString(row, "Text1","");
			itemText_2 = AppUtils.getJsonString(row, "Text2","");
			itemDate = AppUtils.getJsonString(row, "Datum","");
			// If the entry can't be read, typ stays 0 and an ordinary row with empty texts is
			// built.
			itemType = Integer.valueOf(AppUtils.getJsonString(row,"typ","0"));
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		// error handling
		if(itemType == -2) {
			// For error rows Text1 carries the message, and swiping is turned off so no delete
			// button can be reached.
			cell = inflater.inflate(R.layout.item_swipe_error,null);
			
			TextView errorText = cell.findViewById(R.id.item_empty_text);
			errorText.setText(itemText_1);
			
			SwipeLayout swipeLayout = cell.findViewById(getSwipeLayoutResourceId(i));
			swipeLayout.setSwipeEnabled(false);
			
			return cell;
		}
		
		cell = inflater.inflate(R.layout.item_swipe_list, null);
		
		TextView title_1 = cell.findViewById(R.id.swipe_item_title1);
		TextView title_2 = cell.findViewById(R.id.swipe_item_title2);
		TextView date = cell.findViewById(R.id.swipe_item_date);
		
		UIRSPTButton url_link = cell.findViewById(R.id.swipe_item_url_link);
		
		title_1.setText(itemText_1);
		title_2.setText(itemText_2);
		date.setText(itemDate);
		
		// typ 3 rows open a landing page and cannot be swiped, so they have no delete action;
		// every other row gets the delete handler.
		if(itemType == 3) {
			SwipeLayout swipeLayout = cell.findViewById(getSwipeLayoutResourceId(i));
			swipeLayout.setSwipeEnabled(false);
		} else {
			// The position is stored on the button and read back on click.
			cell.findViewById(R.id.swipe_delete).setTag(i);
			cell.findViewById(R.id.swipe_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = (int)view.getTag();
					
					if(listener != null) {
						listener.onItemAction(index);
					}
				}
			});
		}
		
		url_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// the item is read from the current list at click time
					JSONObject item = items.getJSONObject(i);
					if(item != null) {
						String sAktuellesID = AppUtils.getJsonString(item, "aufgabenid", "");
						String sAktuellesTitle = AppUtils.getJsonString(item, "Text1", "");
						String itemType = AppUtils.getJsonString(item, "typ", "");
						String sUrl = AppUtils.getJsonString(item, "url", "");
						
						Intent intent;
						
						// The same typ 3 that turned off swiping in generateView routes here,
						// compared as the string "3".
						if(itemType.equals("3")) {
							
							// process landingpage
							JSONObject landingPage;
							landingPage = item.getJSONObject("lp");
							if(landingPage == null) {
								return;
							}
							
							ArrayList<ParcelableItem> lItems = new ArrayList<>();
							
							JSONArray jLPItems = landingPage.getJSONArray("List");
							// This loop's i is a new variable that hides the captured row
							// position, which is no longer needed once the entry has been read.
							for (int i = 0; i < jLPItems.length(); i++) {
								JSONObject lpItem;
								lpItem = jLPItems.getJSONObject(i);
								
								// save current landingpage ID
								if (ThisApplication.sessionManager.landingPageId.equals("")) {
									ThisApplication.sessionManager.landingPageId = lpItem.getString("landingpage_id");
								}
								
								String sAnime = lpItem.getString("AnimTyp");
								
								// AnimTyp is mapped through an int code; an unknown or differently
								// cased name, e.g. "fadein", ends as AnimationType.NULL.
								AnimationType type = AnimationType.NULL;
								int animeTypeInt = -1;
								if(sAnime.equals("FromLeft")) {
									animeTypeInt = 0;
								} else if(sAnime.equals("FromRight")) {
									animeTypeInt = 1;
								} else if(sAnime.equals("FromBottom")) {
									animeTypeInt = 2;
								} else if(sAnime.equals("FromTop")) {
									animeTypeInt = 3;
								} else if(sAnime.equals("FadeIn")) {
									animeTypeInt = 4;
								}
								
								switch(animeTypeInt) {
									case 0:
										type = AnimationType.FromLeft;
										break;
									case 1:
										type = AnimationType.FromRight;
										break;
									case 2:
										type = AnimationType.FromBottom;
										break;
									case 3:
										type = AnimationType.FromTop;
										break;
									case 4:
										type = AnimationType.FadeIn;
										break;
									default:
										type = AnimationType.NULL;
										break;
								}
								
								// Each of these keys must be present, since getInt and getString
								// throw JSONException otherwise, which ends the tap in the catch
								// below without starting an activity.
								lItems.add(new ParcelableItem(
										lpItem.getInt("number"),
										lpItem.getString("Title"),
										lpItem.getString("Text"),
										lpItem.getString("BGColor"),
										lpItem.getString("TXTColor"),
										lpItem.getString("Illustration"),
										type));
							}
							
							// An empty list leaves the session's earlier landing page items in
							// place and opens nothing.
							if (lItems.size() > 0) {
								ThisApplication.sessionManager.landingPageItems = lItems;
							}
							
							if (lItems.size() <= 0) return;
							// LandingPageActivity gets no extras; its items are in the session
							// manager.
							intent = new Intent(context, LandingPageActivity.class);

							context.startActivity(intent);
						} else if(!sUrl.equals("")) {
							// Reached only when typ is not "3"; a non-empty url wins over
							// aufgabenid.
							intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(sUrl));
							context.startActivity(intent);
						} else if(!sAktuellesID.equals("")) {
							intent = new Intent(context, AktuellesDetailActivity.class);
							// Passes the id and the Text1 title under the keys sAktuellesID and
							// sTitle.
							intent.putExtra("sAktuellesID", sAktuellesID);
							intent.putExtra("sTitle", sAktuellesTitle);
							context.startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		return cell;
	}
	
	/**
	 * Empty because generateView already fills each row when it builds it.
	 */
	@Override
	public void fillValues(int i, View view) {
		
	}
	
	@Override
	public int getCount() {
		if(items != null) { return items.length(); }
		else { return 0; }
	}
	
	@Override
	public Object getItem(int i) {
		// Entries are read through getItemObject instead.
		return null;
	}
	
	@Override
	public long getItemId(int i) {
		return 0;
	}
}
