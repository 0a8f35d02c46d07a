/*
 * Adds isEnabled and the FromDate, ToDate and AutoText strings, empty by default, to what
 * cGeneralSessionRequest holds; the constructor only passes the Context up.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

public class cSetChatDisponentAbwesenheitV1Request extends cGeneralSessionRequest {

    public int isEnabled = 0;  //int formt 0/1
    public String FromDate = "";
    public String ToDate = "";
    public String AutoText = "";

    public cSetChatDisponentAbwesenheitV1Request(Context oContext) {
        super(oContext);
    }
}
