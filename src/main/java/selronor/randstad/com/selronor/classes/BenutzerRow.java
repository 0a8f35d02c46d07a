/*
 * Holds a user name, a full name and a LoginState, and is written into BenutzerArray's serialized
 * string. With no serialVersionUID declared, changing this class can stop older strings from
 * decoding.
 */
package selronor.randstad.com.selronor.classes;

import java.io.Serializable;

import login.LoginState;

public class BenutzerRow implements Serializable {


    public String benutzerName;
    public String vollerName;
    public LoginState loginState;

    BenutzerRow() {

    }

    public BenutzerRow(String vollerName, String benutzerName, LoginState loginState) {
        this.vollerName = vollerName;
        this.benutzerName = benutzerName;
        this.loginState = loginState;

    }


    }
