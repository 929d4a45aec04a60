/*
 * Compares the usable bytes of the external storage directory against a 2 MiB (2,097,152 byte)
 * threshold.
 */
package device;

import android.os.Environment;

public class StorageUtils {
    /**
     * Less than 2 MB free where pictures are saved.
     */
    public static boolean isStorageLow() {
        return Environment.getExternalStorageDirectory().getUsableSpace() < 2L * 1024 * 1024;
    }
}
