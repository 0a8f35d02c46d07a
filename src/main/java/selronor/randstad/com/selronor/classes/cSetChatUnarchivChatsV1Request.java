/*
 * Request with a session id, AccountID and the string list ListoAccounts, all empty at
 * construction, layered on the base device metadata.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import java.util.ArrayList;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cSetChatUnarchivChatsV1Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String  AccountID = "";
      public ArrayList<String> ListoAccounts = new ArrayList();

    public cSetChatUnarchivChatsV1Request(Context oContext)
    {   super(oContext);  }
}
