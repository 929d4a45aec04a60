package dallavan.com.lib_scrapbook.util;

import android.content.Context;

/**
 * Screen size and dp conversion for the scrapbook editor.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rounds to the nearest pixel; for example 50 dp at density 2.625 gives 131.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
