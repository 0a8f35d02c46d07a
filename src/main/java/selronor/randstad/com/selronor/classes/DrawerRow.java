/*
 * Plain data holder for a drawer row: icon value, title and action number.
 */
package selronor.randstad.com.selronor.classes;

public class DrawerRow {
    public int icon;
    public String title;
    public int action;

    public DrawerRow(int icon, String title, int action) {
        this.icon = icon;
        this.title = title;
        this.action = action;
    }
}
