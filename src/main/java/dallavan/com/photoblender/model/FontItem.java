/*
 * Immutable pair of a label and a path. Both text menus use a null path for their system font
 * entry.
 */
package dallavan.com.photoblender.model;

/**
 * One font of the text menu: its label and its file or asset path.
 */
public class FontItem {
    private final String name;
    private final String path;

    public FontItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
