/*
 * Holds a SessionID and an NLId, both empty strings at first, above the base parameters built from
 * the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetKundenListeV3Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String NLId = "";

    public cPortalgetKundenListeV3Request(Context context) {
        super(context);
    }

}
