/*
 * Request carrying a session id, a State string and the string list ListAktuelles, which starts
 * empty and is filled by the caller, over the base metadata.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import java.util.ArrayList;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cSetAktuellesStateV1Request extends cGeneralRequestParams {
    public String SessionID = "";
      public ArrayList<String> ListAktuelles = new ArrayList();
    public String State = "";

    public cSetAktuellesStateV1Request(Context oContext)
    {      super(oContext);    }
}
