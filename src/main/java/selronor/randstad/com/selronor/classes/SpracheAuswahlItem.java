/*
 * Represents one entry in a selection list. It is either a bare item of a type the caller chooses,
 * or a type-1 item carrying text, a culture code, an icon id and a checked flag that setChecked
 * can change later.
 */
package selronor.randstad.com.selronor.classes;

public class SpracheAuswahlItem {

    private String Text = "";
    private String CultureCode = "";
    private boolean IsChecked = false;
    /**
     * Items built with the type-only constructor keep -1 as their icon.
     */
    private int Icon = -1;
    private int type;

    /**
     * Only this constructor sets a type other than 1; the text and culture code stay empty and
     * IsChecked stays false.
     */
    public SpracheAuswahlItem(int newType) {
        this.type = newType;
    }

    public SpracheAuswahlItem(String newText, String newCultureCode, int newIcon) {
        this.type = 1;
        Text = newText;
        CultureCode = newCultureCode;
        Icon = newIcon;
    }

    public SpracheAuswahlItem(String newText, String newCultureCode, boolean newIsChecked, int newIcon) {
        this.type = 1;
        Text = newText;
        CultureCode = newCultureCode;
        IsChecked = newIsChecked;
        Icon = newIcon;
    }

    public String getText() {
        return Text;
    }

    public String getCultureCode() {
        return CultureCode;
    }

    public boolean isChecked() {
        return IsChecked;
    }

    public void setChecked(boolean newIsChecked) {
        IsChecked = newIsChecked;
    }

    public int getType() { return this.type; }

    public int getIcon() { return this.Icon; }
}
