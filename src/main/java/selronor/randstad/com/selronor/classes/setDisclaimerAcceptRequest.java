/*
 * Request with a session id and status, both empty until set, added to the base device metadata.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class setDisclaimerAcceptRequest extends cGeneralRequestParams {
    public String SessionID ="";
    public String status ="";

    public setDisclaimerAcceptRequest(Context context) { super(context);  }


}
