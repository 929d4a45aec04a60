/*
 * Static helpers for file names and saved pictures. deleteFile and insertImageToMediaStore both
 * use the context's ContentResolver on the external images table, which identifies rows by the
 * DATA column holding the file path.
 */
package dallavan.com.photoblender.utils;

import android.content.Context;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * File names, and the files of saved pictures with their media store rows.
 */
public class FileUtils {

    /**
     * The text after the last '.', or null when the name has none.
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // For example, "photo.jpg" gives "jpg", "a.tar.gz" gives "gz", "name." gives "" and
        // "README" gives null.
        return dot < 0 ? null : fileName.substring(dot + 1);
    }

    /**
     * Deletes the file and its media store row, so the studio no longer lists it.
     */
    public static boolean deleteFile(Context context, String path) {
        // The row is removed first, and only the file delete decides the return value, so true
        // means just that the file is gone.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
        return new File(path).delete();
    }

    /**
     * Registers a picture written as a plain file (up to API 29) and returns its media store URI.
     */
    public static Uri insertImageToMediaStore(Context context, String path, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        // Always recorded as PNG, whatever format the file actually holds.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
