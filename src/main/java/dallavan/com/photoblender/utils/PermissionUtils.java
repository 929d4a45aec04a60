/*
 * Checks whether runtime permissions are already granted, without requesting them;
 * hasStoragePermissions picks the storage set by SDK level and passes it to hasPermissions.
 */
package dallavan.com.photoblender.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted; an empty list yields true.
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static boolean hasStoragePermissions(Context context) {
        String[] permissions;
        // Up to Android 10 (Q) write access is checked too; above it, only read.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return hasPermissions(context, permissions);
    }
}
