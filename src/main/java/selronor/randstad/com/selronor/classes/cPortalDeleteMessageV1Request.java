/*
 * Holds a SessionID and a MessageId, both empty by default, plus the base parameters
 * cGeneralRequestParams builds from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalDeleteMessageV1Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String MessageId = "";

    public cPortalDeleteMessageV1Request(Context context) {
        super(context);
    }

}
