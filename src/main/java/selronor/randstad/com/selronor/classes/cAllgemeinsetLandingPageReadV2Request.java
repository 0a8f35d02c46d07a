/*
 * Carries a SessionID and a LandingPageID, both empty by default, on top of the parameters
 * cGeneralRequestParams builds from the given Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cAllgemeinsetLandingPageReadV2Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String LandingPageID = "";

    public cAllgemeinsetLandingPageReadV2Request(Context context) {
        super(context);
    }

}
