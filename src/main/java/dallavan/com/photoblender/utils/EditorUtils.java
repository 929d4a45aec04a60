package dallavan.com.photoblender.utils;

import java.util.ArrayList;

/**
 * Shared editor settings and lists.
 */
public class EditorUtils {
    /**
     * Folder under Pictures that the app saves into.
     */
    public static final String APP_FOLDER_NAME = "PhotoEditor";
    public static final String FOLDER_NAME = APP_FOLDER_NAME;

    /**
     * Flare thumbnails (asset paths), in the order of FlareItemAdapter's flares.
     */
    public static ArrayList<String> flareItems = new ArrayList<>();

    public static void init() {
        if (flareItems.isEmpty()) {
            for (int i = 1; i <= 4; i++) {
                flareItems.add("flare/light_" + i + ".png");
            }
        }
    }

    /**
     * The filter library lists its own filters and overlays (FilterFragment, OverlayFilterProvider),
     * so there is nothing to prepare here.
     */
    public static void prepareFilters() {
    }

    public static void prepareOverlays() {
    }
}
