/*
 * Adds a SessionID, empty until set, to the base parameters the constructor builds by passing the
 * Context to cGeneralRequestParams.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetKontaktListeV2Request extends cGeneralRequestParams {

    public String SessionID = "";

    public cPortalgetKontaktListeV2Request(Context context) {
        super(context);
    }
}
