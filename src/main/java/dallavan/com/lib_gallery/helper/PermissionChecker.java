/*
 * Checks runtime permission grants through ContextCompat and stops at the first one not granted;
 * the storage check chooses which permissions to require from the running SDK level.
 */
package dallavan.com.lib_gallery.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {

    /**
     * True only if every listed permission is granted. An empty list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasStoragePermissions(Context context) {
        // Up to API 29 (Q) both the read and write storage grants are required, and above it only
        // read is checked, so on API 30 the read grant alone returns true.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ?
                hasPermissions(context,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"}) :
                hasPermissions(context, "android.permission.READ_EXTERNAL_STORAGE");
    }
}
