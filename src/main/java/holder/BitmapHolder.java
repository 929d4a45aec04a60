package holder;

import android.graphics.Bitmap;

/**
 * Bitmaps handed between the editor screens and their tools.
 */
public class BitmapHolder {
    /**
     * The image the editor currently shows.
     */
    public static Bitmap sharedBitmap;
    /**
     * The last tool result, read by the editor when the tool reports back.
     */
    public static Bitmap resultBitmap;
    /**
     * The square editor's working copy, handed to its filter screen.
     */
    public static Bitmap cachedBitmap;
}
