/*
 * Holds one booking row as three strings plus an int status. The three-argument constructor sets
 * status to 0, the same value the empty constructor leaves.
 */
package selronor.randstad.com.selronor.classes;

public class BuchungenRow {
    
    public String auftrag;
    public String einsätze;
    public String zeit;
    public int status;
    
    public BuchungenRow() {
        
    }

    public BuchungenRow(String auftrag, String einsätze, String zeit) {
        this.auftrag = auftrag;
        this.einsätze = einsätze;
        this.zeit = zeit;
        status = 0;
    }

    public BuchungenRow(String auftrag, String einsätze, String zeit, int status) {
        this.auftrag = auftrag;
        this.einsätze = einsätze;
        this.zeit = zeit;
        this.status = status;
    }
}
