/*
 * Holds a contact string with Boolean phone and email flags. The one-argument constructor sets
 * both flags false.
 */
package selronor.randstad.com.selronor.classes;

public class KontaktRow {

	public String kontaktString;
	public Boolean phone;
	public Boolean email;
	
	public KontaktRow(String kontaktString){
	    
		this.kontaktString = kontaktString;
		this.phone = false;
		this.email = false;
		
	}

	public KontaktRow(String kontaktString, Boolean phone, Boolean mail) {
		this.kontaktString = kontaktString;
		this.phone = phone;
		this.email = mail;
	}

}
