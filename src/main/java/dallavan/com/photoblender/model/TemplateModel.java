/*
 * Describes one collage template and carries it between screens as a Parcelable. The five
 * constructor fields are final, thumbName and magazineImage are public and set afterwards, and the
 * parsed SVGItem is attached later through setSvgItem. writeToParcel and the Parcel constructor
 * must keep the same field order, because a Parcel stores no field names and is read back strictly
 * in sequence.
 */
package dallavan.com.photoblender.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lib.collageview.helpers.svg.SVGItem;

/**
 * One collage template: its type, group, name, slot count and the SVG layout under the ratio
 * folders ("11/4/2.svg"); magazine templates also name a thumbnail and a picture.
 */
public class TemplateModel implements Parcelable {
    private final int type;
    private final int groupId;
    private final String name;
    private final int photoCount;
    private final String svgPath;
    /**
     * Stays null unless set; writeString and readString carry a null through the parcel unchanged.
     */
    public String thumbName;
    public String magazineImage;
    /**
     * Null until setSvgItem is called. It is parcelled too, so the parsed layout travels with the
     * template.
     */
    private SVGItem svgItem;

    public TemplateModel(int type, int groupId, String name, int photoCount, String svgPath) {
        this.type = type;
        this.groupId = groupId;
        this.name = name;
        this.photoCount = photoCount;
        this.svgPath = svgPath;
    }

    protected TemplateModel(Parcel in) {
        // Java evaluates arguments left to right, so these five reads happen in the same order as
        // the first five writes in writeToParcel.
        this(in.readInt(), in.readInt(), in.readString(), in.readInt(), in.readString());
        thumbName = in.readString();
        magazineImage = in.readString();
        svgItem = in.readParcelable(SVGItem.class.getClassLoader());
    }

    public int getType() {
        return type;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public String getSvgPath() {
        return svgPath;
    }

    public SVGItem getSvgItem() {
        return svgItem;
    }

    public void setSvgItem(SVGItem svgItem) {
        this.svgItem = svgItem;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(groupId);
        dest.writeString(name);
        dest.writeInt(photoCount);
        dest.writeString(svgPath);
        dest.writeString(thumbName);
        dest.writeString(magazineImage);
        // Written last to match the last read in the Parcel constructor, which rebuilds it with
        // SVGItem's class loader.
        dest.writeParcelable(svgItem, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplateModel> CREATOR = new Creator<TemplateModel>() {
        @Override
        public TemplateModel createFromParcel(Parcel in) {
            return new TemplateModel(in);
        }

        @Override
        public TemplateModel[] newArray(int size) {
            return new TemplateModel[size];
        }
    };
}
