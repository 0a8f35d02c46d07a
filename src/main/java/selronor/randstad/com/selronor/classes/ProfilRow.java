/*
 * Holds a left and right text pair filled by the two-argument constructor; the no-argument
 * constructor leaves both null.
 */
package selronor.randstad.com.selronor.classes;

public class ProfilRow {

    public ProfilRow() {
    }

    public String profilLeftText;
    public String profilRightText;

    public ProfilRow(String Titel, String Text) {

        profilLeftText = Titel;
        profilRightText = Text;
    }
}
