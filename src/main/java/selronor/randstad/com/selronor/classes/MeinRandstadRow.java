/*
 * Holds the display data for one row: a title, subtitle, body, icon id, phone number with its
 * flag, and a link URL. Two constructors set these, and callers read them through public fields.
 */
package selronor.randstad.com.selronor.classes;

public class MeinRandstadRow {
    public int imgIcon;
    public String sTitel;
    public String sSubtitel;
    public String sBody;
    /**
     * Starts empty, and only the seven-argument constructor replaces it, so six-argument rows keep
     * the empty value instead of null.
     */
    public String sLinkURL = "";
    public String sTel;
    public Boolean bHasTel;

    public MeinRandstadRow(String Titel, String Subtitel, String Body, int iconGuid, Boolean HasTel, String Tel) {
        sTitel = Titel;
        sSubtitel = Subtitel;
        sBody = Body;
        imgIcon = iconGuid;
        bHasTel = HasTel;
        sTel = Tel;
    }

    public MeinRandstadRow(String Titel, String Subtitel, String Body, int iconGuid, Boolean HasTel, String Tel, String LinkURL) {
        sTitel = Titel;
        sSubtitel = Subtitel;
        sBody = Body;
        imgIcon = iconGuid;
        bHasTel = HasTel;
        sTel = Tel;
        sLinkURL = LinkURL;
    }
}
