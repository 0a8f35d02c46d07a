/*
 * Holds pwd, usr and keyfield strings with no initial value, so each stays null until set, over
 * the cGeneralRequestParams base.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPasswortSetzenV4Request extends cGeneralRequestParams {
    public String pwd;
    public String usr;
    public String keyfield;

    public cPasswortSetzenV4Request(Context context) {
        super(context);
    }
}
