/*
 * Parcelable value object with an id, five text fields and an optional AnimationType, so such
 * items can travel in intents and bundles. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, because a Parcel is read back by position. The AnimationType is
 * written as its ordinal, with -1 for null. Reordering or removing constants of that enum
 * therefore changes how parcels already written are decoded.
 */
package selronor.randstad.com.selronor.view_components;

import android.os.Parcel;
import android.os.Parcelable;

import app.animation.AnimationType;

public class ParcelableItem implements Parcelable {

    private int itemId;
    private String title;
    private String subtitle;
    private String detail;
    private String label;
    private String hint;

    private AnimationType kind;

    /**
     * Stores the values as given. Null strings and a null kind are accepted and survive the round
     * trip through a Parcel.
     */
    public ParcelableItem(int itemId, String title, String subtitle, String detail, String label, String hint, AnimationType kind) {
        this.itemId = itemId;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.label = label;
        this.hint = hint;
        this.kind = kind;
    }

    public AnimationType getKind() {
        return kind;
    }

    public String getDetail() {
        return detail;
    }

    public String getHint() {
        return hint;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected ParcelableItem(Parcel in) {
        itemId = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        detail = in.readString();
        label = in.readString();
        hint = in.readString();
        int k = in.readInt();
        // -1 restores null. Any other value indexes AnimationType.values(), so 0 gives its first
        // constant.
        kind = k == -1 ? null : AnimationType.values()[k];
    }

    /**
     * Used by the platform to rebuild single instances and arrays when reading from a Parcel.
     */
    public static final Creator<ParcelableItem> CREATOR = new Creator<ParcelableItem>() {
        @Override
        public ParcelableItem createFromParcel(Parcel in) {
            return new ParcelableItem(in);
        }

        @Override
        public ParcelableItem[] newArray(int size) {
            return new ParcelableItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(detail);
        dest.writeString(label);
        dest.writeString(hint);
        // Writes the ordinal rather than the name, so the stored value depends on the enum's
        // declaration order.
        dest.writeInt(kind == null ? -1: kind.ordinal());
    }
}
