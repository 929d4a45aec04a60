package dallavan.com.lib_gallery.helper;

import android.content.Context;
import android.os.Build;

public class PermissionChecker {

    /**
     * True only if every listed permission yields 0. An empty list returns true.
     */
    public static boolean hasPermissions(Context context, String... strArr) {
        for (String str : strArr) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, str) != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasStoragePermissions(Context context) {
        // Up to API 29 both read and write are required; later versions check read only.
        return Build.VERSION.SDK_INT <= 29 ?
                hasPermissions(context,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"}) :
                hasPermissions(context, "android.permission.READ_EXTERNAL_STORAGE");
    }
}
