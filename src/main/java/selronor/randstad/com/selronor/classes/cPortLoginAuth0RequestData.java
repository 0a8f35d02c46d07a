/*
 * Holds EMail, SelectedUserName, DeviceID, PushId, build and TOTP, each an empty string by
 * default, over the base parameters cGeneralRequestParams builds from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortLoginAuth0RequestData extends cGeneralRequestParams {

    public String EMail = "";
    public String SelectedUserName = "";
    public String DeviceID = "";
    public String PushId = "";
    public String build = "";
    public String TOTP = "";

    public cPortLoginAuth0RequestData(Context context) {
        super(context);
    }
}
