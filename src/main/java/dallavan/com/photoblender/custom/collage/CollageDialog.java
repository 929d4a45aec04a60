package dallavan.com.photoblender.custom.collage;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.app.editor.photoeditor.R;

/**
 * A message with an OK button.
 */
public class CollageDialog {
    public static void show(Activity activity, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.ok, onOk).show();
    }
}
