/*
 * Request adding only a session id, empty by default, to the device metadata gathered by the base
 * constructor.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetProfileListeV2Request extends cGeneralRequestParams {
    public String SessionID = "";

    public cPortalgetProfileListeV2Request(Context oContext)
    {
        super(oContext);
    }
}
