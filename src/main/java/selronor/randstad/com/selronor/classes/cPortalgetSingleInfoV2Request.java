/*
 * Request with a session id, nlid, kdid and iT, all empty strings until set, plus the base
 * metadata captured when it is constructed.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetSingleInfoV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String nlid = "";
    public String kdid = "";
    public String iT = "";

    public cPortalgetSingleInfoV2Request(Context oContext)
    {    super(oContext);    }
}
