/*
 * Holds a SessionID and a KDid, both empty strings initially, with base parameters initialised
 * from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetAuftragListeV3Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String KDid = "";

    public cPortalgetAuftragListeV3Request(Context context) {
        super(context);
    }

}
