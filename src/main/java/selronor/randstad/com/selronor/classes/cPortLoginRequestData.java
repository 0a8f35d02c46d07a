/*
 * Collects login fields from SessionID, UserName, Password, Pin and PinID through DeviceID,
 * PushId, build and TOTP, each an empty string by default, over the Context-based base parameters.
 * tp and isModif are ints that start at 0.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortLoginRequestData extends cGeneralRequestParams {

    public int tp = 0;
    public String SessionID = "";
    public String UserName = "";
    public String Password = "";
    public String Pin = "";
    public String PinID = "";
    public String DeviceID = "";
    public String PushId = "";
    public String build = "";
    public String TOTP = "";
    public int isModif = 0;

    public cPortLoginRequestData(Context context) {
        super(context);
    }

}
