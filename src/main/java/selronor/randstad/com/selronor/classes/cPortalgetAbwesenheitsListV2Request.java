/*
 * Holds SessionID, nlid, kdid and a von/bis pair as strings, all empty by default. The format of
 * von and bis is left to whoever fills them, over the Context-based base.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetAbwesenheitsListV2Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String nlid = "";
    public String kdid = "";
    public String von = "";
    public String bis = "";

    public cPortalgetAbwesenheitsListV2Request(Context context) {
        super(context);
    }

}
