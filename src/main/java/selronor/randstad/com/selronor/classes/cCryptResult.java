/*
 * Groups a Key, a Salt and a Data string, each starting empty.
 */
package selronor.randstad.com.selronor.classes;

public class cCryptResult {
    public String Key = "";
    public String Salt = "";
    public String Data = "";
}
