/*
 * Request with a session id, AccountID, AccountIDToArchiv and the int isArchived, which defaults
 * to 0, on top of the base device metadata.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class csetChatArchivstateRequest extends cGeneralRequestParams {
    public String SessionID = "";
    public  String   AccountID = "";
    public String AccountIDToArchiv = "";
    public int isArchived = 0;  //int formt 0/1

    public csetChatArchivstateRequest(Context context)
    {   super(context);  }

}
