/*
 * Pairs a FreigabeID, which is null until set, with a Freigabeliste that starts as an empty list.
 */
package selronor.randstad.com.selronor.classes;

import java.util.ArrayList;

public class cFreigabe {
    public ArrayList<String> Freigabeliste = new ArrayList<>();
    public String FreigabeID;
}
