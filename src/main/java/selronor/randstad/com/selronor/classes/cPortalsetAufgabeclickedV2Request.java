/*
 * Request carrying a session id and AufgabenID, both empty until assigned, alongside the device
 * metadata the base constructor fills.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cPortalsetAufgabeclickedV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String AufgabenID = "";

    public cPortalsetAufgabeclickedV2Request(Context oContext){ super(oContext); }

}
