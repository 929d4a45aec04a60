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
        String[] names = assets.list("stickers");
        Arrays.sort(names);
        for (String name : names) {
            String group = name.substring(0, name.indexOf('/'));
            if (!stickerGroups.containsKey(group)) {
                stickerGroups.put(group, new ArrayList<>());
            }
            stickerGroups.get(group).add("stickers/" + name);
        }
    }
}
