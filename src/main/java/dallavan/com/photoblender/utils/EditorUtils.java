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
     * Alpha of the sticker last added or changed.
     */
    public static int lastOpacity = 255;
    /**
     * Text patterns (asset paths) and their thumbnails, filled by loadPatterns.
     */
    public static ArrayList<String> patterns = new ArrayList<>();
    public static ArrayList<String> patternThumbs = new ArrayList<>();

    public static void loadPatterns() {
        patterns.clear();
        patternThumbs.clear();
        for (int i = 1; i <= 6; i++) {
            patterns.add("patterns/pattern_" + i + ".png");
            patternThumbs.add("patterns/pattern_" + i + ".png");
        }
    }
}
