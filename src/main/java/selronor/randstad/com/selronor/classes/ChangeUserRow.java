/*
 * Holds a user name, a full name, an ident key and a nullable Boolean login state.
 */
package selronor.randstad.com.selronor.classes;

public class ChangeUserRow {


    public String Benutzername;
    public String VollerName;
    public String identKey;
    public Boolean loginState;

    /**
     * Both names start as "", while identKey and loginState stay null.
     */
    public ChangeUserRow (){
        Benutzername = "";
        VollerName = "";
    }

    /**
     * This constructor takes VollerName first, but the four-argument one takes Benutzername first.
     */
    public ChangeUserRow (String VollerName, String Benutzername){
        this.Benutzername = Benutzername;
        this.VollerName = VollerName;
        this.identKey = null;
        this.loginState = null;
    }

    public ChangeUserRow (String Benutzername, String VollerName, String identKey, Boolean loginState){
        this.Benutzername = Benutzername;
        this.VollerName = VollerName;
        this.identKey = identKey;
        this.loginState = loginState;
    }
}
