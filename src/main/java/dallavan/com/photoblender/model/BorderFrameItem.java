/*
 * A value holder whose only state is an asset path, which stays null when the item is built with
 * the no-argument constructor.
 */
package dallavan.com.photoblender.model;

/**
 * One frame of the square editor. The asset at imagePath is both the list thumbnail and the
 * frame art; the default item (no frame) has none.
 */
public class BorderFrameItem {
    private String imagePath;

    public BorderFrameItem() {
    }

    public BorderFrameItem(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
