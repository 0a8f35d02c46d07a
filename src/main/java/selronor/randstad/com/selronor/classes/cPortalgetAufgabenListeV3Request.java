/*
 * Adds only a SessionID, empty until set, to the base parameters that cGeneralRequestParams builds
 * from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetAufgabenListeV3Request extends cGeneralRequestParams {
    public String SessionID = "";

    public cPortalgetAufgabenListeV3Request(Context context) {
        super(context);
    }

}
