package dallavan.com.photoblender.utils;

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
     * Asset folder of the background, frame and texture patterns.
     */
    public static String pathPrefix = "bg/";

    /**
     * {width, height} pairs from tallest to widest; index 5 is 1:1.
     */
    public static int[][] getRatios() {
        return new int[][]{{1, 2}, {9, 16}, {2, 3}, {3, 4}, {4, 5}, {1, 1}, {5, 4}, {4, 3}, {3, 2}, {16, 9}, {2, 1}};
    }
}
