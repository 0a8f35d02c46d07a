/*
 * Keeps an ordered list of BenutzerRow entries with add, insert, remove and clear operations. It
 * also converts the whole object to and from a Base64 string using Java serialization. The read
 * methods return null for an empty list, except getUserCount, which returns 0.
 */
package selronor.randstad.com.selronor.classes;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class BenutzerArray implements Serializable{

    public BenutzerArray() {
    }

    private ArrayList<BenutzerRow> alBenutzerRow = new ArrayList<BenutzerRow>();


    //Getter
    public ArrayList<BenutzerRow> getArray() {
        // Returns the live list rather than a copy, so callers' changes alter this object; an
        // empty list gives null.
        if (alBenutzerRow.size() != 0) {
            return alBenutzerRow;
        } else
            return null;
    }

    public int getUserCount() {
        if(alBenutzerRow.size()!= 0 ) {
            return alBenutzerRow.size();
        }
        else
            return 0;
    }


    /**
     * Gives null when empty. On a non-empty list, an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public BenutzerRow getBenutzerOnPosition(int iPosition) {
        if(alBenutzerRow.size()!= 0 ) {
            return alBenutzerRow.get(iPosition);
        }
        else
            return null;
    }


    //Add
    public void addBenutzer (BenutzerRow benutzerRow) {
        alBenutzerRow.add(benutzerRow);
    }

    public void addBenutzer (BenutzerRow benutzerRow, int iPosition) {
        // Shifts later entries up by one; iPosition must be in 0..size.
        alBenutzerRow.add(iPosition, benutzerRow);
    }

    //Delete
    public void deleteAll () {
        // Swaps in a new list, so a list obtained earlier from getArray keeps its old entries.
        alBenutzerRow = new ArrayList<BenutzerRow>();
    }

    public void removeBenutzer (int iPosition) {
        // Removing from an empty list does nothing. On a non-empty list, an out-of-range index
        // throws.
        if(alBenutzerRow.size() != 0) {
            alBenutzerRow.remove(iPosition);
        }
    }

    /**
     * Ignores this instance and returns a new decoded one. The input must come from
     * toBase64String; otherwise it throws IOException or ClassCastException, or
     * ClassNotFoundException if the classes are unknown.
     */
    public BenutzerArray fromBase64String(String objString) throws IOException, ClassNotFoundException {
        byte[] bytes = Base64.decode(objString, Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        BenutzerArray listakh = (BenutzerArray)ois.readObject();
        ois.close();
        return listakh;
    }

    public String toBase64String() throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // Writes every BenutzerRow with its LoginState. Any non-serializable member makes this
        // throw NotSerializableException.
        oos.writeObject(this);
        oos.close();
        // Base64.DEFAULT inserts line breaks, which fromBase64String decodes with the same flag.
        String str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return str;
    }
}
