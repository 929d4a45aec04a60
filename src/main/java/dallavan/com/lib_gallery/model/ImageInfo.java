/*
 * Plain holder for an image group's label, count, cover media id, rotation and title, with
 * accessors only for rotation and title.
 */
package dallavan.com.lib_gallery.model;

public class ImageInfo {

    public String label = null;
    public int count = 0;
    public int rotation = 0;
    public String title = null;
    public long coverMediaId = 0;

    public int getRotation() {
        return rotation;
    }

    public String getTitle() {
        return title;
    }

    public void setRotation(int i) {
        rotation = i;
    }

    public void setTitle(String s) {
        title = s;
    }
}
