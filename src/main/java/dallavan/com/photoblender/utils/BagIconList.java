/*
 * Keeps a shared static list of bag icon file names: loadBagIcons refills it, releaseBagIcons
 * empties it and sets it to null, and a later load recreates it.
 */
package dallavan.com.photoblender.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BagIconList {
    public static final String BAG_ICON_FORMAT = "ic_bag_%d.png";
    public static String bagDirectory = "bg/";
    private static final String TAG = "p";
    public static final int BAG_ICON_COUNT = 13;

    public static List<String> bagIcons = new ArrayList<>();

    public static void loadBagIcons() {
        if (bagIcons == null) {
            bagIcons = new ArrayList<String>();
        }

        bagIcons.removeAll(bagIcons);

        for (int i = 0; i < BAG_ICON_COUNT; ++i) {
            // Locale.ENGLISH keeps the index in ASCII digits, so i = 12 gives ic_bag_12.png
            // whatever the device locale.
            String filename = String.format(Locale.ENGLISH, BAG_ICON_FORMAT, i);
            bagIcons.add(filename);
        }
    }

    public static void releaseBagIcons() {
        if (bagIcons != null) {
            bagIcons.clear();
            bagIcons = null;
        }
    }
}
