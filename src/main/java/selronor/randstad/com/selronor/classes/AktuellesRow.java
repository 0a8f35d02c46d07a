/*
 * Holds one news list row as an optional bitmap plus header and text strings. The two-string
 * constructor leaves pic null, and the empty one leaves all three fields null.
 */
package selronor.randstad.com.selronor.classes;

import android.graphics.Bitmap;

public class AktuellesRow {
	 public Bitmap pic;
	 public String tvNewsHeader;
	 public String tvNews;

	 public AktuellesRow() {

	 }

	 public AktuellesRow(Bitmap pic, String tvNewsHeader, String tvNews) {
		 this.pic = pic;
		 this.tvNewsHeader = tvNewsHeader;
		 this.tvNews = tvNews;
	 }

	 public AktuellesRow(String tvNewsHeader, String tvNews) {
		 this.tvNewsHeader = tvNewsHeader;
		 this.tvNews = tvNews;
	 }

}
