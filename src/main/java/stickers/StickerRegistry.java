package stickers;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TEMPORARY in branch issue10 until issue 6's StickerRegistry lands on main (take theirs on
 * merge): each folder under assets/stickers is a group named after the folder.
 */
public class StickerRegistry {
    public static Map<String, List<String>> stickerGroups = new HashMap<>();

    public static void load(AssetManager assets) throws IOException {
        for (String group : assets.list("stickers")) {
            String[] files = assets.list("stickers/" + group);
            Arrays.sort(files);
            List<String> paths = new ArrayList<>();
            for (String file : files) {
                paths.add("stickers/" + group + "/" + file);
            }
            stickerGroups.put(group, paths);
        }
    }
}
