/*
 * Keeps four asset paths and picks between the 1:1 pair and the 4:5 pair by render mode. The
 * public getters always return the 1:1 paths. FreeView's applyLayoutItem calls the package-level
 * overloads and handles mode 2 itself before reaching them.
 */
package dallavan.com.lib_scrapbook.customview.layout;

/**
 * A background layout: a background image drawn under the photos and an overlay drawn over them,
 * each as an asset path for the 1:1 canvas and one for the 4:5 canvas. Empty paths draw nothing.
 */
public class LayoutItem {
    private final String path;
    private final String path54;
    private final String overlayPath;
    private final String overlayPath54;

    public LayoutItem(String path, String path54, String overlayPath, String overlayPath54) {
        this.path = path;
        this.path54 = path54;
        this.overlayPath = overlayPath;
        this.overlayPath54 = overlayPath54;
    }

    public String getPath() {
        return path;
    }

    public String getOverlayPath() {
        return overlayPath;
    }

    /**
     * Render mode 1 is the 4:5 canvas; any other mode uses the 1:1 images.
     */
    String getPath(int renderMode) {
        // Mode 2, or any mode other than 1, also gets the 1:1 path here.
        return renderMode == 1 ? path54 : path;
    }

    String getOverlayPath(int renderMode) {
        return renderMode == 1 ? overlayPath54 : overlayPath;
    }
}
