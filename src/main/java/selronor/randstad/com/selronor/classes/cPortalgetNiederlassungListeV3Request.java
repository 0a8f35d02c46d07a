/*
 * Holds a SessionID and a filter, where filter is a string that defaults to empty, over the
 * Context-based base parameters from cGeneralRequestParams.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetNiederlassungListeV3Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String filter = "";

    public cPortalgetNiederlassungListeV3Request(Context context) {
        super(context);
    }

}
