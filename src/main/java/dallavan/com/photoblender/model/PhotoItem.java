/*
 * Holds a saved picture's media store id and path. marked is a public flag, while selected is read
 * and set through its accessors and starts false.
 */
package dallavan.com.photoblender.model;

/**
 * One saved picture of the studio: its media store id and file path, and its selection flag.
 */
public class PhotoItem {
    public long id;
    public String path;
    public boolean marked;
    private boolean selected;

    public PhotoItem(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }
}
