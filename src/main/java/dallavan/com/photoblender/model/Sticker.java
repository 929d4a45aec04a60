/*
 * Immutable file name and category number. Only the name has a getter, so the category is stored
 * but never read here.
 */
package dallavan.com.photoblender.model;

/**
 * One sticker file of a category, as StickerManager lists them.
 */
public class Sticker {
    private final String name;
    private final int category;

    public Sticker(String name, int category) {
        this.name = name;
        this.category = category;
    }

    public String getName() {
        return name;
    }
}
