/*
 * Maps a 0-based index to the registry group border_<index+1>, so index 2 reads border_3. Each
 * call wraps that group's first path in a new StickerBorder.
 */
package dallavan.com.lib_scrapbook.customview.border;

import android.content.Context;

import java.util.List;

import dallavan.com.lib_scrapbook.customview.layout.BorderItem;
import dallavan.com.lib_scrapbook.customview.layout.StickerBorder;
import stickers.StickerRegistry;

/**
 * The borders "border_1".."border_<count>" of the registry: item 0 of each list is the frame
 * image, item 1 its preview.
 */
public class BorderProvider {
    private final int count;

    public BorderProvider(Context context, int count) {
        this.count = count;
    }

    /**
     * Null outside 0..count-1.
     */
    public BorderItem get(int index) {
        if (index < 0 || index >= count) {
            return null;
        }
        // StickerRegistry must already hold this group when get runs.
        List<String> paths = StickerRegistry.stickerGroups.get("border_" + (index + 1));
        return new StickerBorder(paths.get(0));
    }
}
