/*
 * Request holding a session id plus five more string fields, each empty until the caller sets it,
 * on top of the device metadata the base constructor collects.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetPlandaySchichtenV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String  von = "" ;
    public String bis = "";
    public String navid = "";
    public String navtyp = "";
    public String nlid = "";

    public cPortalgetPlandaySchichtenV2Request(Context oContext)
    {
        super(oContext);
    }
}
