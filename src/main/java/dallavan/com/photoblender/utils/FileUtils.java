package dallavan.com.photoblender.utils;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

/**
 * Files of saved pictures and their media store rows.
 */
public class FileUtils {

    /**
     * Deletes the file and its media store row, so the studio no longer lists it.
     */
    public static boolean deleteFile(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
        return new File(path).delete();
    }
}
