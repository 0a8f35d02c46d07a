/*
 * Holds SessionID, kdid and nlid strings, all empty by default, added to the base parameters
 * cGeneralRequestParams derives from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetEqualPayListV2Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String kdid = "";
    public String nlid = "";

    public cPortalgetEqualPayListV2Request(Context context) {
        super(context);
    }

}
