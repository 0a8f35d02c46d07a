/*
 * Request with a session id, AccountID and an int isSilenced that defaults to 0, over the base
 * device metadata.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class csetChatDisponentGroupSettingV1Request  extends cGeneralRequestParams {
    public String SessionID= "";
    public String AccountID = "";
    public int isSilenced= 0;

    public csetChatDisponentGroupSettingV1Request(Context context) { super(context); }
}
