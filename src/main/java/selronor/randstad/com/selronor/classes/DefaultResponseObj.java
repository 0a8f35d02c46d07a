/*
 * Starts as code -1 with the offline message, a null Obj and HTTP status "200" as a string. The
 * news screen reads -1 as unreachable and 0 as success.
 */
package selronor.randstad.com.selronor.classes;

import org.json.JSONObject;

public class DefaultResponseObj {
	public int  Code 						= -1;
	public String ErrorText					=  "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.";
	public JSONObject Obj 					= null;
	public String HttpStatusCode			= "200";
}
