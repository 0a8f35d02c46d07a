/*
 * Request with a session id and NewCultureCode, a field separate from the CultureCode that the
 * base constructor fills in.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cSetLanguageV1Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String NewCultureCode = "";  //z.b. de-DE

    public cSetLanguageV1Request(Context oContext)
    {      super(oContext);    }
}
