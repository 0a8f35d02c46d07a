/*
 * Holds four string fields, SessionID, hsh_badge, AccountID and NLID, each empty by default, on
 * top of the cGeneralRequestParams base that the constructor initialises with the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cGetChatUebersichtListeV1Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String hsh_badge = "";
    public String AccountID = "";
    public String NLID = "";

    public cGetChatUebersichtListeV1Request(Context context) {
        super(context);
    }

}
