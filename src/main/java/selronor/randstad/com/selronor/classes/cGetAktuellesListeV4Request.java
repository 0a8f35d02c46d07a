/*
 * Carries a SessionID and an NLID, both empty until the caller fills them, alongside the
 * Context-based parameters from cGeneralRequestParams.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cGetAktuellesListeV4Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String NLID = "";

    public cGetAktuellesListeV4Request(Context context) {
        super(context);
    }

}
