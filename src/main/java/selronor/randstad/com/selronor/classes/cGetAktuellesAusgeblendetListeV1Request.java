/*
 * Adds a SessionID, empty by default, to the base parameters that cGeneralRequestParams builds
 * from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cGetAktuellesAusgeblendetListeV1Request extends cGeneralRequestParams {

    public String SessionID = "";

    public cGetAktuellesAusgeblendetListeV1Request(Context context) {
        super(context);
    }

}
