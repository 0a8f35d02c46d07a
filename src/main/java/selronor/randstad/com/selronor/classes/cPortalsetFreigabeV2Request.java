/*
 * Request holding a session id and von, bis, navtyp and nlid, all empty strings until set, over
 * the base device metadata.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalsetFreigabeV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String von = "";
    public String bis = "";
    public String navtyp = "";
    public String nlid = "";

    public cPortalsetFreigabeV2Request(Context oContext)
    {    super(oContext);    }
}
