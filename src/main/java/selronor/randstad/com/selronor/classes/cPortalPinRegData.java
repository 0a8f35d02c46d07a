/*
 * Holds SessionID, Password, Pin, PushId and build strings, each starting empty, over the base
 * parameters the constructor sets up by passing the Context to cGeneralRequestParams.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalPinRegData extends cGeneralRequestParams {

    public String SessionID = "";
    public String Password = "";
    public String Pin = "";
    public String PushId = "";
    public String build = "";

    public cPortalPinRegData(Context context) {
        super(context);
    }

}
