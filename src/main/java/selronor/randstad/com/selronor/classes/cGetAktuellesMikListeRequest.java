/*
 * Has the same fields as the V4 list request, a SessionID plus an NLID, but is a separate type
 * extending cGeneralRequestParams with the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cGetAktuellesMikListeRequest extends cGeneralRequestParams {

    public String SessionID = "";
    public String NLID = "";

    public cGetAktuellesMikListeRequest(Context context) {
        super(context);
    }

}
