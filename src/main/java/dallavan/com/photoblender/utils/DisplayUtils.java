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
    public static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Scales margins and fixed sizes in place: scaleX applies horizontally, scaleY vertically. Only
     * FrameLayout and RelativeLayout params are changed; any other params type is left untouched.
     */
    public static void scaleLayoutParams(View view, float scaleX, float scaleY) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
            frameParams.setMargins((int) ((frameParams.leftMargin * scaleX) + 0.5d), (int) ((frameParams.topMargin * scaleY) + 0.5d), (int) ((frameParams.rightMargin * scaleX) + 0.5d), (int) ((frameParams.bottomMargin * scaleY) + 0.5d));
            // Negative widths are the MATCH_PARENT and WRAP_CONTENT flags, so they must not be
            // multiplied.
            if (frameParams.width >= 0) {
                frameParams.width = (int) ((frameParams.width * scaleX) + 0.5d);
            }
            if (frameParams.height >= 0) {
                frameParams.height = (int) ((frameParams.height * scaleY) + 0.5d);
            }
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
            relativeParams.setMargins((int) ((relativeParams.leftMargin * scaleX) + 0.5d), (int) ((relativeParams.topMargin * scaleY) + 0.5d), (int) ((relativeParams.rightMargin * scaleX) + 0.5d), (int) ((relativeParams.bottomMargin * scaleY) + 0.5d));
            if (relativeParams.width >= 0) {
                relativeParams.width = (int) ((relativeParams.width * scaleX) + 0.5d);
            }
            if (relativeParams.height >= 0) {
                relativeParams.height = (int) ((relativeParams.height * scaleY) + 0.5d);
            }
        }
    }

    /**
     * Rounds like dpToPx. For example, 1080 px at density 3.0 gives 360 dp.
     */
    public static int pxToDp(Context context, float px) {
        return (int) ((px / context.getResources().getDisplayMetrics().density) + 0.5f);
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
