package dallavan.com.lib_scrapbook.customview.layout;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import stickers.StickerRegistry;

/**
 * The background layouts "bg_1".."bg_<count>" of the registry. Each list holds the background
 * for 1:1 and 4:5, the overlay for 1:1 and 4:5, then the preview.
 */
public class LayoutProvider {
    private final List<LayoutItem> layouts = new ArrayList<>();

    public LayoutProvider(Context context, int count) {
        for (int i = 1; i <= count; i++) {
            List<String> paths = StickerRegistry.stickerGroups.get("bg_" + i);
            layouts.add(new LayoutItem(paths.get(0), paths.get(1), paths.get(2), paths.get(3)));
        }
    }

    public List<LayoutItem> getLayouts() {
        return layouts;
    }
}
