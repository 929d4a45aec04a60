/*
 * Represents one media store image, which is passed between components either by a field-for-field
 * copy or through a Parcel.
 */
package dallavan.com.lib_gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoModel implements Cloneable, Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<PhotoModel> CREATOR = new Creator<PhotoModel>() {
        @Override
        public PhotoModel createFromParcel(Parcel in) {
            return new PhotoModel(in);
        }

        @Override
        public PhotoModel[] newArray(int size) {
            return new PhotoModel[size];
        }
    };
    public String filePath = "";
    public String bucketName = "";
    public boolean available = true;
    /**
     * Holds the raw string read from the media store's orientation column when PhotoLoader fills
     * it.
     */
    public String orientation = "";
    /**
     * Holds the row id from the media store's _ID column when PhotoLoader fills it.
     */
    public long mediaId;
    public boolean loading = true;

    public PhotoModel() {
    }

    /**
     * loading is not copied, so the copy keeps its default of true.
     */
    public PhotoModel copy() {
        PhotoModel copy = new PhotoModel();
        copy.filePath = this.filePath;
        copy.bucketName = this.bucketName;
        copy.available = this.available;
        copy.orientation = this.orientation;
        copy.mediaId = this.mediaId;
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order filePath, bucketName, orientation, mediaId, and the
        // Parcel constructor reads them in that same order; swapping two writes would shift every
        // later value.
        dest.writeString(this.filePath);
        dest.writeString(this.bucketName);
        dest.writeString(this.orientation);
        dest.writeLong(this.mediaId);
    }

    /**
     * available and loading are not parceled, so here they keep their initializer value of true.
     */
    protected PhotoModel(Parcel in) {
        this.filePath = in.readString();
        this.bucketName = in.readString();
        this.orientation = in.readString();
        this.mediaId = in.readLong();
    }
}
