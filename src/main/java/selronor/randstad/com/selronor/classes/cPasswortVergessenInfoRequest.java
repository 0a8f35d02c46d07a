/*
 * Carries a single UserName, null until assigned, in addition to the base request parameters
 * derived from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPasswortVergessenInfoRequest extends cGeneralRequestParams {
    public String UserName;

    public cPasswortVergessenInfoRequest(Context context) {
        super(context);
    }
}
