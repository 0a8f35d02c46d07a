/*
 * Holds one attendance row as name, personnel number and position strings, three int colors and
 * three info strings. The full constructor copies each argument unchanged.
 */
package selronor.randstad.com.selronor.classes;

public class AnwesenheitRow {

    public String name;
    public String persnr;
    public String position;
    /**
     * The three color fields are plain ints stored exactly as passed. The empty constructor leaves
     * them 0, and strings stay null.
     */
    public int infoFieldcolor;
    public int shiftFieldcolor;
    public int anwesenheitTextcolor;
    public String anwesenheitTopInfo;
    public String anwesenheitBottomInfo;
    public String anwesenheitShiftInfo;

    public AnwesenheitRow() {
    }

    public AnwesenheitRow(String name, String persnr, String position, int infoFieldcolor, int shiftFieldcolor, int anwesenheitTextcolor, String anwesenheitTopInfo, String anwesenheitBottomInfo, String anwesenheitShiftInfo) {
        this.name = name;
        this.persnr = persnr;
        this.position = position;
        this.infoFieldcolor = infoFieldcolor;
        this.shiftFieldcolor = shiftFieldcolor;
        this.anwesenheitTextcolor = anwesenheitTextcolor;
        this.anwesenheitTopInfo = anwesenheitTopInfo;
        this.anwesenheitBottomInfo = anwesenheitBottomInfo;
        this.anwesenheitShiftInfo = anwesenheitShiftInfo;
    }
}
