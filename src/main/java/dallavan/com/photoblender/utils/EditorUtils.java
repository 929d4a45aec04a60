package dallavan.com.photoblender.utils;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.photoblender.model.BorderFrameItem;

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
     * Square editor presets, in the order the square editor reads them: white, blur, shadow
     * border, frame mask, edge fade.
     */
    public static ArrayList<String> popularItems = new ArrayList<>();
    /**
     * Square editor backgrounds; index 0 is the pick-from-gallery tile.
     */
    public static ArrayList<String> backgrounds = new ArrayList<>();

    public static void loadPopularItems() {
        popularItems.clear();
        for (int i = 0; i < 5; i++) {
            popularItems.add("square/popular/" + i + ".png");
        }
    }

    public static void loadBackgrounds() {
        backgrounds.clear();
        for (int i = 0; i < 6; i++) {
            backgrounds.add("square/bg/" + i + ".png");
        }
    }

    public static List<BorderFrameItem> getBorderFrames() {
        List<BorderFrameItem> frames = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            frames.add(new BorderFrameItem("square/frame/" + i + ".png"));
        }
        return frames;
    }
}
