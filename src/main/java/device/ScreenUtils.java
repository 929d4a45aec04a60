/*
 * Reads the activity's display metrics and returns the screen's width and height in pixels as a
 * two-element array.
 */
package device;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {
    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
