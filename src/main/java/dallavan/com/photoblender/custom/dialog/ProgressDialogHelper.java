package dallavan.com.photoblender.custom.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the app's indeterminate, not cancelable progress dialogs; callers show and dismiss them.
 */
public class ProgressDialogHelper {

    public static ProgressDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }
}
