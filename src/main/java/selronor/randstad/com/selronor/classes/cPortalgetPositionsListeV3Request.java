/*
 * Request with a session id and VBid, both empty until assigned, over the base metadata filled in
 * at construction.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetPositionsListeV3Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String VBid = "";

    public cPortalgetPositionsListeV3Request(Context oContext)
    {
        super(oContext);
    }
}
