/*
 * Holds SessionID, tag, nlid, sId and typ, each a string that defaults to empty, typ included,
 * alongside the base parameters built from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalgetAnwesenheitenV3Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String tag = "";
    public String nlid = "";
    public String sId = "";
    public String typ = "";

    public cPortalgetAnwesenheitenV3Request(Context context) {
        super(context);
    }

}
