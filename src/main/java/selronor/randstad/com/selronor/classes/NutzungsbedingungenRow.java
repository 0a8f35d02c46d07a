/*
 * Pairs a title with an sAbsprung string that the two-argument constructor picks from an integer
 * type code, and exposes both through read-only getters.
 */
package selronor.randstad.com.selronor.classes;

public class NutzungsbedingungenRow {

    private String sTitel;
    private String sAbsprung;

    public String getsAbsprung() {
        return sAbsprung;
    }
    public String getsTitel() { return sTitel; }

    public NutzungsbedingungenRow() {
        sTitel = "";
        sAbsprung = "";
    }

    public NutzungsbedingungenRow(String Titel, int Typ) {
        sTitel = Titel;

        // Typ 0, 2, 3 and 4 each pick a fixed sAbsprung string. Any other value, 1 included,
        // matches no case, which leaves sAbsprung null and makes getsAbsprung return null.
        switch (Typ) {
            case 0: sAbsprung = "Nutzungsbedingungen";
                break;
            case 2: sAbsprung = "Lizenzen";
                break;
            case 3: sAbsprung = "Datenschutz";
                break;
            case 4: sAbsprung = "Nutzungsbedingungen2";
                break;
        }

    }

}
