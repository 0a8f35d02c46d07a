/*
 * Holds a SessionID, the old password and a new password given twice. None has a default, so each
 * is null until assigned, and the constructor forwards the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPasswortWechselRequest extends cGeneralRequestParams {

    public String SessionID;
    public String oldPassword;
    public String newPassword;
    public String newPasswordConfirm;

    public cPasswortWechselRequest(Context context) {
        super(context);
    }
}
