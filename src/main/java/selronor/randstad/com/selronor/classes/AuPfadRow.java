/*
 * Pairs a left and a right setting string with an int tag. The empty constructor leaves both
 * strings null and tag 0.
 */
package selronor.randstad.com.selronor.classes;

 public class AuPfadRow {

     public String auSettingLeft;
     public String auSettingRight;
     public int tag;

     public AuPfadRow(){


     }
     public AuPfadRow(String auSettingLeft, String auSettingRight, int tag){

         this.auSettingLeft = auSettingLeft;
         this.auSettingRight = auSettingRight;
         this.tag = tag;
     }



	}
