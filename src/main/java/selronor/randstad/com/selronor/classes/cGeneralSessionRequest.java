/*
 * Holds only a SessionID, added to whatever cGeneralRequestParams sets up from the given Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cGeneralSessionRequest extends cGeneralRequestParams {

    public String SessionID = "";

    public cGeneralSessionRequest(Context context) {
        super(context);
    }

}
