/*
 * Holds a SessionID and a FileID, both empty strings by default, over the base parameters built
 * from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cGetChatFileRequest extends cGeneralRequestParams {
    public String SessionID = "";
    public String FileID = "";

    public cGetChatFileRequest(Context context) {
        super(context);
    }
}
