/*
 * Holds a frame image's asset path, protected so that subclasses can read it.
 */
package dallavan.com.lib_scrapbook.customview.layout;

/**
 * A border of the border panel: the asset path of its frame image.
 */
public class BorderItem {
    protected final String path;

    public BorderItem(String path) {
        this.path = path;
    }
}
