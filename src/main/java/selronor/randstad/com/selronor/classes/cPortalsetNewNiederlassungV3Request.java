/*
 * Request with a session id and nlid, both empty until assigned, plus the device metadata gathered
 * by the base constructor.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalsetNewNiederlassungV3Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String nlid = "";

    public cPortalsetNewNiederlassungV3Request(Context oContext)
    {    super(oContext);    }
}
