package dallavan.com.photoblender.custom.collage;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Short messages of the collage screens.
 */
public class CollageToast {
    public static void show(Context context, Activity activity, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
