/*
 * Holds eight string fields, SessionID, a von/bis pair, kdid, grup, sort, auswertnach and nlid,
 * all empty by default, above the base that cGeneralRequestParams builds from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetBerichtV2Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String von = "";
    public String bis = "";
    public String kdid = "";
    public String grup = "";
    public String sort = "";
    public String auswertnach = "";
    public String nlid = "";

    public cPortalgetBerichtV2Request(Context context) {
        super(context);
    }

}
