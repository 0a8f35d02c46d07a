/*
 * Holds a SessionID together with an AccountID, both starting empty; the Context goes straight to
 * the cGeneralRequestParams constructor.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cGetArchivListeV1Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String AccountID = "";

    public cGetArchivListeV1Request(Context context) {
        super(context);
    }

}
