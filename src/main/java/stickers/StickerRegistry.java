/*
 * Scans the stickers asset folder, groups the files it finds by their first folder, and publishes
 * the result by replacing the static map in a single assignment.
 */
package stickers;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sticker groups: each folder under assets/stickers is a group named after the folder
 * ("sticker1", "sticker2" ...), holding the asset paths of its files in name order. Filled at the
 * start, beside StickerManager.loadStickers.
 */
public class StickerRegistry {
    private static final String ROOT = "stickers";
    public static Map<String, List<String>> stickerGroups = new HashMap<>();

    public static void load(AssetManager assets) throws IOException {
        // The map is filled locally and assigned only at the end, so readers never see a
        // half-built map, and a thrown IOException leaves the previous groups in place.
        Map<String, List<String>> groups = new HashMap<>();
        for (String entry : assets.list(ROOT)) {
            // A folder, or (as the JVM host's asset manager lists it) "folder/file".
            int slash = entry.indexOf('/');
            String group = slash < 0 ? entry : entry.substring(0, slash);
            List<String> paths = groups.computeIfAbsent(group, k -> new ArrayList<>());
            String[] files = slash < 0 ? assets.list(ROOT + "/" + group) : new String[]{entry.substring(slash + 1)};
            for (String file : files) {
                paths.add(ROOT + "/" + group + "/" + file);
            }
        }
        for (List<String> paths : groups.values()) {
            // Sorts by length, then alphabetically, so within one group stickers/sticker1/2.png
            // comes before stickers/sticker1/10.png.
            paths.sort((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
        }
        stickerGroups = groups;
    }
}
