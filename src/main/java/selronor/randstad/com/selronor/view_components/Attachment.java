/*
 * Describes one attachment (a type code, file name, URL, cacheable flag, format, label and pinned
 * flag) and lets it travel between Android components as a Parcelable. The protected Parcel
 * constructor and writeToParcel mirror each other, so the read order must match the write order
 * field for field. Both public constructors fix the format to "JSON".
 */
package selronor.randstad.com.selronor.view_components;

import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable {
    int type;
    String fileName;
    String url;
    Boolean cacheable;
    String format;
    String label = "";
    public Boolean pinned = false;

    protected Attachment(Parcel in) {
        type = in.readInt();
        fileName = in.readString();
        url = in.readString();
        // cacheable and pinned go through readValue and writeValue rather than a primitive
        // boolean, so a null Boolean survives the round trip.
        cacheable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Label is read before format, matching writeToParcel rather than the field order;
        // swapping either side would put the format text into label.
        label = in.readString();
        format = in.readString();
        pinned = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public Boolean getCacheable() {
        return cacheable;
    }


    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setCacheable(Boolean pCacheable) {
        this.cacheable = pCacheable;
    }

    /**
     * This constructor leaves pinned at its default false.
     */
    public Attachment(String fileName, String url, Boolean cacheable, int type, String label) {
        this.type = type;
        this.fileName = fileName;
        this.url = url;
        this.cacheable = cacheable;
        this.label = label;
        this.format = "JSON";
    }

    public Attachment(String fileName, String url, Boolean cacheable, boolean pinned, int type, String label) {
         this.type = type;
        this.fileName = fileName;
        this.url = url;
        this.cacheable = cacheable;
        this.label = label;
        this.format = "JSON";
        this.pinned = pinned;
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeString(fileName);
        parcel.writeString(url);
        parcel.writeValue(cacheable);
        parcel.writeString(label);
        parcel.writeString(format);
        parcel.writeValue(pinned);
    }
}
