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
}
