/*
 * Selection is only an index kept beside the list; adding or removing stickers doesn't update it.
 */
package com.lib.collageview.stickers;

import java.util.ArrayList;

/**
 * The stickers of a collage, bottom to top, with the selected one (-1 = none).
 */
public class StickerViewList extends ArrayList<StickerView> {
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
