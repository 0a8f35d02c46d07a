/*
 * Request with a session id and rcpt, hsh_rdcnt, hsh_lsttime, acc and msgcntfiltr, each an empty
 * string until set, over the base device metadata.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cgetChatListeRequest extends cGeneralRequestParams {
    public String SessionID = "";
    public String  rcpt = "";
    public String hsh_rdcnt = "";
    public String hsh_lsttime = "";
    public String acc = "";
    public String msgcntfiltr = "";

    public cgetChatListeRequest(Context oContext)
    {  super(oContext);   }
}
