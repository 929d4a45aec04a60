package stickers;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sticker groups: each folder under assets/stickers is a group named after the folder
 * ("sticker1", "sticker2" ...), holding the asset paths of its files in name order. Filled at the
 * start, beside StickerManager.loadStickers.
 */
public class StickerRegistry {
    public static final String ROOT = "stickers";
    public static Map<String, List<String>> stickerGroups = new HashMap<>();

    public static void load(AssetManager assets) throws IOException {
        Map<String, List<String>> groups = new HashMap<>();
        for (String group : assets.list(ROOT)) {
            String[] files = assets.list(ROOT + "/" + group);
            Arrays.sort(files, (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
            List<String> paths = new ArrayList<>();
            for (String file : files) {
                paths.add(ROOT + "/" + group + "/" + file);
            }
            groups.put(group, paths);
        }
        stickerGroups = groups;
    }
}
