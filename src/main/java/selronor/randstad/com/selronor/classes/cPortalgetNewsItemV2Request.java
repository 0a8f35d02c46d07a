/*
 * Holds a SessionID and an AufgabenID, both empty by default. It has the same fields as the Mik
 * news item request but is a separate type over the Context-based base.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

    public class cPortalgetNewsItemV2Request extends cGeneralRequestParams {

        public String SessionID = "";
        public String AufgabenID = "";

        public cPortalgetNewsItemV2Request(Context context) {
            super(context);
        }

    }
