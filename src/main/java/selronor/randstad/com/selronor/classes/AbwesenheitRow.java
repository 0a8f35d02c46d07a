/*
 * Holds one absence row: a name, a personnel number, from and to dates as strings, and a type. The
 * empty constructor leaves every field null.
 */
package selronor.randstad.com.selronor.classes;

public class AbwesenheitRow {
    public String name;
    public String persNr;
    public String dateVon;
    public String dateBis;
    public String type;

    public AbwesenheitRow() {
    }

    public AbwesenheitRow(String name, String persNr, String dateVon, String dateBis, String type) {
        this.name = name;
        this.persNr = persNr;
        this.dateVon = dateVon;
        this.dateBis = dateBis;
        this.type = type;
    }
}
