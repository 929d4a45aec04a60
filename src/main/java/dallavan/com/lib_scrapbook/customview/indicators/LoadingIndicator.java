/*
 * Builds an indeterminate, non-cancelable progress dialog without showing it, so back cannot
 * dismiss it.
 */
package dallavan.com.lib_scrapbook.customview.indicators;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.WindowManager;

/**
 * Spinner shown while the canvas is rearranged. The activity window stops taking touches until
 * the caller clears FLAG_NOT_TOUCHABLE after dismissing it.
 */
public class LoadingIndicator {

    public static ProgressDialog create(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        // Set on creation rather than on show, so touches stop even before the dialog appears.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        return dialog;
    }
}
