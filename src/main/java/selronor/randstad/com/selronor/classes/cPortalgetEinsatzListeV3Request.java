/*
 * Holds a SessionID and a POSid, each an empty string until set, over the base parameters built
 * from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetEinsatzListeV3Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String POSid = "";

    public cPortalgetEinsatzListeV3Request(Context context) {
        super(context);
    }

}
