/*
 * Carries two parallel lists, items and labels, through a Parcel; writeToParcel writes items then
 * labels, and the Parcel constructor reads them back in that order.
 */
package selronor.randstad.com.selronor.view_components;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SelectedItems implements Parcelable {
    ArrayList items;
    ArrayList labels;

    protected SelectedItems(Parcel in) {
        items = new ArrayList();
        // Elements are read with this class's loader, so items may hold any type Parcel.writeList
        // can write; labels must contain only strings because they go through writeStringList.
        in.readList(items, getClass().getClassLoader());
        labels = in.createStringArrayList();
    }

    public SelectedItems(ArrayList items, ArrayList labels) {
        this.labels = labels;
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(items);
        parcel.writeStringList(labels);
    }

    public static final Creator<SelectedItems> CREATOR = new Creator<SelectedItems>() {
        @Override
        public SelectedItems createFromParcel(Parcel in) {
            return new SelectedItems(in);
        }

        @Override
        public SelectedItems[] newArray(int size) {
            return new SelectedItems[size];
        }
    };
}
