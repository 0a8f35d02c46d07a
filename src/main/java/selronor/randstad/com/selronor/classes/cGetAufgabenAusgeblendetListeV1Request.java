/*
 * Holds just a SessionID beyond the base request parameters, which the constructor initialises by
 * handing the Context to cGeneralRequestParams.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cGetAufgabenAusgeblendetListeV1Request extends cGeneralRequestParams {

    public String SessionID = "";

    public cGetAufgabenAusgeblendetListeV1Request(Context context) {
        super(context);
    }

}
