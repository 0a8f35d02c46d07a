/*
 * Request with a session id, rcpt, CText, SendAS and file_typ, each an empty string until the
 * caller sets it, on top of the base metadata.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cSendChatRequest extends cGeneralRequestParams {
    public String SessionID  = "";
    public String rcpt  = "";
    public String CText = "";
    public String SendAS = "";
    public String file_typ = "";

    public cSendChatRequest(Context oContext)
    {
        super(oContext);
    }


}
