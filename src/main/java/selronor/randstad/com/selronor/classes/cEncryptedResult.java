/*
 * Holds the same Key, Salt and Data trio of strings, each initialised empty.
 */
package selronor.randstad.com.selronor.classes;

public class cEncryptedResult {
    public String Key = "";
    public String Salt = "";
    public String Data = "";
}
