package dallavan.com.photoblender.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class DisplayUtils {


    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input. For
     * example, 10 dp at density 2.625 gives 26.25 + 0.5, which truncates to 26.
     */
    public static int dpToPx(Context context, float f2) {
        context.getResources();
        return (int) ((f2 * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Scales margins and fixed sizes in place: f2 applies horizontally, f3 vertically. Only
     * FrameLayout and RelativeLayout params are changed; any other params type is left untouched.
     */
    public static void scaleLayoutParams(View view, float f2, float f3) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) layoutParams;
            layoutParams2.setMargins((int) ((((float) layoutParams2.leftMargin) * f2) + 0.5d), (int) ((((float) layoutParams2.topMargin) * f3) + 0.5d), (int) ((((float) layoutParams2.rightMargin) * f2) + 0.5d), (int) ((((float) layoutParams2.bottomMargin) * f3) + 0.5d));
            // Negative widths are the MATCH_PARENT and WRAP_CONTENT flags, so they must not be
            // multiplied.
            if (layoutParams2.width >= 0) {
                layoutParams2.width = (int) ((((float) layoutParams2.width) * f2) + 0.5d);
            }
            if (layoutParams2.height >= 0) {
                layoutParams2.height = (int) ((((float) layoutParams2.height) * f3) + 0.5d);
            }
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) layoutParams;
            layoutParams3.setMargins((int) ((((float) layoutParams3.leftMargin) * f2) + 0.5d), (int) ((((float) layoutParams3.topMargin) * f3) + 0.5d), (int) ((((float) layoutParams3.rightMargin) * f2) + 0.5d), (int) ((((float) layoutParams3.bottomMargin) * f3) + 0.5d));
            if (layoutParams3.width >= 0) {
                layoutParams3.width = (int) ((((float) layoutParams3.width) * f2) + 0.5d);
            }
            if (layoutParams3.height >= 0) {
                layoutParams3.height = (int) ((((float) layoutParams3.height) * f3) + 0.5d);
            }
        }
    }

    /**
     * Rounds like dpToPx. For example, 1080 px at density 3.0 gives 360 dp.
     */
    public static int pxToDp(Context context, float f2) {
        return (int) ((f2 / context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenHeightPx(Context c) {
        return c.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeightDp(Context c) {
        return pxToDp(c, c.getResources().getDisplayMetrics().heightPixels);
    }

    public static int getScreenWidthPx(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthDp(Context c) {
        return pxToDp(c, c.getResources().getDisplayMetrics().widthPixels);
    }


}
