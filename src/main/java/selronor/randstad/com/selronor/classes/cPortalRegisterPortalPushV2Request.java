/*
 * Holds a SessionID and a PushId, both empty strings at first, on top of the base request
 * parameters built from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalRegisterPortalPushV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String PushId = "";

    public cPortalRegisterPortalPushV2Request(Context context) {
        super(context);
    }

}
