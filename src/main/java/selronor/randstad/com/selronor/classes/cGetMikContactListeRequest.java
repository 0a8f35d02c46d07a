/*
 * Combines a SessionID with six id strings, from AccountID to ESID, and a group of int filter
 * fields, over the base parameters cGeneralRequestParams builds from the Context.
 */
package selronor.randstad.com.selronor.classes;

import android.content.Context;

import selronor.randstad.com.selronor.classes.Generic.cGeneralRequestParams;

public class cGetMikContactListeRequest extends cGeneralRequestParams {

    public String SessionID = "";
    public String AccountID = "";
    public String NLID = "";
    public String KDID = "";
    public String VBID = "";
    public String POSID = "";
    public String ESID = "";
    /**
     * The filter field and the five iFilter_ flags below all start at 0, and each keeps that value
     * until the caller sets it.
     */
    public int filter = 0;
    public int iFilter_Mitarbeiter_mit_laufendem_Einsatz = 0;
    public int iFilter_Mitarbeiter_mit_geplantem_Einsatz = 0;
    public int iFilter_Mitarbeiter_mit_abgelaufenem_Einsatz = 0;
    public int iFilter_Mitarbeiter_ohne_Einsatz = 0;
    public int iFilter_alle_Mitarbeiter_anzeigen = 0;

    public cGetMikContactListeRequest(Context context) {
        super(context);
    }

}
