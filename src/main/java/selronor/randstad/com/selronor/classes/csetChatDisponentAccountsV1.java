/*
 * Request carrying a session id and the string list ListoAccounts, empty until the caller adds
 * entries, together with the base metadata.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import java.util.ArrayList;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class csetChatDisponentAccountsV1 extends cGeneralRequestParams {
    public String SessionID = "";
    public ArrayList<String> ListoAccounts = new ArrayList();

    public csetChatDisponentAccountsV1(Context context)
    {   super(context);  }
}
