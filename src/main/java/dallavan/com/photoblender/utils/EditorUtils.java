/*
 * Holds app-wide editor state in static fields: asset path lists for the tools, the last sticker
 * opacity and fixed ratio tables. Each load or init method fills its list with numbered paths.
 * Most clear the list first, so calling them again adds no duplicates, while loadFlareItems fills
 * only when the list is empty. initPathPrefix has to run before initMirrorPaths, because the
 * mirror paths are built from the prefix it sets. The lists are shared and mutable, so every
 * screen sees the same contents.
 */
package dallavan.com.photoblender.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dallavan.com.photoblender.model.BorderFrameItem;
import dallavan.com.photoblender.model.RatioItem;

/**
 * Shared editor settings and lists.
 */
public class EditorUtils {
    /**
     * Folder under Pictures that the app saves into.
     */
    public static final String APP_FOLDER_NAME = "PhotoEditor";
    /**
     * Alpha of the sticker last added or changed.
     */
    public static int lastOpacity = 255;
    /**
     * Text patterns (asset paths) and their thumbnails, filled by loadPatterns.
     */
    public static ArrayList<String> patterns = new ArrayList<>();
    /**
     * Holds the same entries as patterns, so index i of one list matches index i of the other.
     */
    public static ArrayList<String> patternThumbs = new ArrayList<>();

    public static void loadPatterns() {
        patterns.clear();
        patternThumbs.clear();
        // Produces patterns/pattern_1.png through patterns/pattern_6.png in both lists.
        for (int i = 1; i <= 6; i++) {
            patterns.add("patterns/pattern_" + i + ".png");
            patternThumbs.add("patterns/pattern_" + i + ".png");
        }
    }

    /**
     * Asset folder of the background, frame and texture patterns.
     */
    public static String pathPrefix = "bg/";

    // Asset thumbnails of the tool lists; item i of a list is shape, layout or frame i + 1
    public static ArrayList<String> blurShapes = new ArrayList<>();
    public static ArrayList<String> splashList = new ArrayList<>();
    public static ArrayList<String> mirrorPaths2d = new ArrayList<>();
    public static ArrayList<String> mirrorPaths3d = new ArrayList<>();
    /**
     * Empty until initPathPrefix sets it to "mirror/". Calling initMirrorPaths earlier would build
     * paths such as "2d/1.png" without that folder.
     */
    private static String mirrorPrefix = "";

    /**
     * Clears the list and refills it with 1-based names; folder "splash/thumb/" with count 3 gives
     * splash/thumb/1.png, 2.png and 3.png.
     */
    private static void fill(ArrayList<String> list, String folder, int count) {
        list.clear();
        for (int i = 1; i <= count; i++) {
            list.add(folder + i + ".png");
        }
    }

    /**
     * Blur frames: 1 is drawn in code, 2..6 have masks under blur/blur_frame/.
     */
    public static void loadBlurShapes() {
        fill(blurShapes, "blur/thumb/", 6);
    }

    public static void initSplashList() {
        fill(splashList, "splash/thumb/", 6);
    }

    /**
     * The mirror result goes to the app's own cache dir, which always exists: nothing to prepare.
     */
    public static void initCacheDirs() {
    }

    public static void initPathPrefix() {
        mirrorPrefix = "mirror/";
    }

    /**
     * 20 layouts (pieces 1..20) and 24 3D frames.
     */
    public static void initMirrorPaths() {
        fill(mirrorPaths2d, mirrorPrefix + "2d/", 20);
        // After initPathPrefix this runs from "mirror/3d/1.png" to "mirror/3d/24.png".
        fill(mirrorPaths3d, mirrorPrefix + "3d/", 24);
    }

    /**
     * The ratio list draws its own boxes from getRatios(): there are no ratio thumbnails.
     */
    public static void initRatioPaths() {
    }

    /**
     * {width, height} pairs from tallest to widest; index 5 is 1:1.
     */
    public static int[][] getRatios() {
        // Returns a new array on every call, so a caller can change it without affecting later
        // results.
        return new int[][]{{1, 2}, {9, 16}, {2, 3}, {3, 4}, {4, 5}, {1, 1}, {5, 4}, {4, 3}, {3, 2}, {16, 9}, {2, 1}};
    }

    /**
     * The crop screen's ratios.
     */
    public static List<RatioItem> getRatioItems() {
        // Arrays.asList gives a fixed-size list, built anew on each call: entries can be replaced
        // but not added or removed.
        return Arrays.asList(
                new RatioItem("Original", "", 0, 0),
                new RatioItem("Free", "", 1000, 1000),
                new RatioItem("Circle", "", 100, 100),
                new RatioItem("1:1", "Ins", 1, 1),
                new RatioItem("4:5", "Ins", 4, 5),
                new RatioItem("16:9", "Youtube", 16, 9),
                new RatioItem("Cover", "Fb", 205, 78),
                new RatioItem("Header", "Twitter", 3, 1),
                new RatioItem("3:4", "", 3, 4),
                new RatioItem("4:3", "", 4, 3),
                new RatioItem("2:3", "", 2, 3),
                new RatioItem("3:2", "", 3, 2),
                new RatioItem("9:16", "", 9, 16));
    }

    /**
     * Flare thumbnails (asset paths), in the order of FlareItemAdapter's flares.
     */
    public static ArrayList<String> flareItems = new ArrayList<>();

    public static void loadFlareItems() {
        // Unlike the other loaders this one never clears the list, so a second call keeps the four
        // entries instead of adding four more.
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
        // Unlike the tool lists these names are 0-based, square/popular/0.png to 4.png, with the
        // index matching the preset order described above.
        for (int i = 0; i < 5; i++) {
            popularItems.add("square/popular/" + i + ".png");
        }
    }

    public static void loadBackgrounds() {
        backgrounds.clear();
        // Also 0-based: square/bg/0.png to square/bg/5.png.
        for (int i = 0; i < 6; i++) {
            backgrounds.add("square/bg/" + i + ".png");
        }
    }

    public static List<BorderFrameItem> getBorderFrames() {
        // Built anew on each call with frames 1 to 4 only; every item in it has a path.
        List<BorderFrameItem> frames = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            frames.add(new BorderFrameItem("square/frame/" + i + ".png"));
        }
        return frames;
    }
}
