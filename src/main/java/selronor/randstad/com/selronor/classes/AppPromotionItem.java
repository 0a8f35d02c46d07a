/*
 * Builds one promotion entry from a JSON object in the constructor, then exposes it through
 * getters and setters. The entry has two titles, an icon bitmap decoded from Base64, a jump type
 * and jump value, three parsed colors and an id.
 */
package selronor.randstad.com.selronor.classes;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.json.JSONObject;

import app.secure.AppUtils;

public class AppPromotionItem {

	private Bitmap bImage;
	private int iJumpType;
	private String menuNavItem;
	private String sTitle1;
	private String sTitle2;

	private int bgColor;
	private int txt1Color;
	private int txt2Color;
	private String sID;


	public AppPromotionItem(JSONObject jsonObject) {

		this.sTitle1 = AppUtils.getJsonString(jsonObject, "Title1","");
		this.sTitle2 = AppUtils.getJsonString(jsonObject, "Title2","");
		// An empty or missing "Icon" gives a null bitmap. Otherwise the same key is read again and
		// its Base64 text is decoded.
		this.bImage = AppUtils.getJsonString(jsonObject, "Icon","").equals("") ? null : AppUtils.decodeBase64Bitmap(AppUtils.getJsonString(jsonObject, "Icon",""));
		// The jump value stays a string and defaults to "0" when absent.
		this.menuNavItem =AppUtils. getJsonString(jsonObject, "jumpvalue","0");
		// The key is read exactly as "jumtyp"; it defaults to 0 when absent.
		this.iJumpType = AppUtils.getJsonInt(jsonObject, "jumtyp",0);
		// Color values are hex digits without "#", for example "FF0000" becomes "#FF0000", opaque
		// red. Anything not six or eight hex digits makes Color.parseColor throw
		// IllegalArgumentException out of the constructor.
		this.bgColor = Color.parseColor("#"+AppUtils.getJsonStringOrDefault(jsonObject, "bgcolor","FFFFFF"));
		this.txt1Color = Color.parseColor("#"+AppUtils.getJsonStringOrDefault(jsonObject, "txtcolor1","000000"));
		this.txt2Color = Color.parseColor("#"+AppUtils.getJsonStringOrDefault(jsonObject, "txtcolor2","000000"));
		// sID has a getter but no setter, so it keeps the JSON value.
		this.sID = AppUtils.getJsonString(jsonObject, "id","");
	}

	public int getBgColor() {
		return this.bgColor;
	}

	public String getMenuNavItem() {
		return this.menuNavItem;
	}

	public int getTxt1Color() {
		return this.txt1Color;
	}

	public int getTxt2Color() {
		return this.txt2Color;
	}

	public Bitmap getbImage() {
		return this.bImage;
	}

	public int getiJumpType() {
		return this.iJumpType;
	}

	public String getsID() {
		return this.sID;
	}

	public String getsTitle1() {
		return this.sTitle1;
	}

	public String getsTitle2() {
		return this.sTitle2;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setMenuNavItem(String menuNavItem) {
		this.menuNavItem = menuNavItem;
	}

	public void setTxt1Color(int txt1Color) {
		this.txt1Color = txt1Color;
	}

	public void setTxt2Color(int txt2Color) {
		this.txt2Color = txt2Color;
	}

	public void setbImage(Bitmap bImage) {
		this.bImage = bImage;
	}

	public void setiJumpType(int iJumpType) {
		this.iJumpType = iJumpType;
	}

	public void setsTitle1(String sTitle1) {
		this.sTitle1 = sTitle1;
	}

	public void setsTitle2(String sTitle2) {
		this.sTitle2 = sTitle2;
	}

}
