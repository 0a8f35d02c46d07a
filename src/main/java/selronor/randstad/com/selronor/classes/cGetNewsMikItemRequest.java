/*
 * Holds a SessionID and an AufgabenID, both empty strings initially, alongside the base parameters
 * built from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cGetNewsMikItemRequest extends cGeneralRequestParams {

        public String SessionID = "";
        public String AufgabenID = "";

        public cGetNewsMikItemRequest(Context context) {
            super(context);
        }

}
