/*
 * Holds SessionID, hsh and usr with no defaults, so each is null until set, above the
 * Context-based cGeneralRequestParams fields.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPasswortVergessenStep2Request extends cGeneralRequestParams {
    public String SessionID;
    public String hsh;
    public String usr;

    public cPasswortVergessenStep2Request(Context context) {
        super(context);
    }
}
