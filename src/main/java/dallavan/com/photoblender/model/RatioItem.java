/*
 * Immutable crop ratio entry. EditorUtils.getRatioItems builds the list; for example, Cover is 205
 * by 78, about 2.63 to 1.
 */
package dallavan.com.photoblender.model;

/**
 * A crop ratio of the crop list. Special widths: 0 keeps the photo's own ratio, 100 is a circle,
 * 1000 is a free frame. The platform names a logo shown beside the title ("" for none).
 */
public class RatioItem {
    private final String title;
    /**
     * An empty string, not null, when there is no logo, as every unbranded entry in
     * EditorUtils.getRatioItems shows.
     */
    private final String platform;
    private final float width;
    private final float height;

    public RatioItem(String title, String platform, float width, float height) {
        this.title = title;
        this.platform = platform;
        this.width = width;
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public String getPlatform() {
        return platform;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
