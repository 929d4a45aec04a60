/*
 * Turns an image content Uri into a file-system path by reading the MediaStore DATA column.
 * getImagePath goes through getMediaDocumentPath, which expects a document Uri whose id holds a
 * type, a colon and a row id. getDataColumnPath queries the given Uri directly.
 */
package dallavan.com.photoblender.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePathUtils {

    public static String getImagePath(Context context, Uri uri) {
        return getMediaDocumentPath(context, uri);
    }

    /**
     * @param context The context.
     * @param uri     The Uri to query.
     * @return 根据Uri获取图片绝对路径
     */
    public static String getDataColumnPath(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        // With no matching row, path stays null here, whereas getMediaDocumentPath returns an
        // empty string.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
            path = cursor.getString(columnIndex);
        }
        cursor.close();
        return path;
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getMediaDocumentPath(Context context, Uri uri) {
        final String docId = DocumentsContract.getDocumentId(uri);
        final String[] split = docId.split(":");
        // The part after the first colon is taken as the MediaStore row id: image:42 yields 42.
        final String id = split[1];
        String[] projection = {MediaStore.Images.Media.DATA};
        // The id is bound through the ? placeholder rather than joined into the selection text.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                "_id=?", new String[]{id}, null);
        String path = "";
        int columnIndex = cursor.getColumnIndex(projection[0]);
        if (cursor.moveToFirst()) {
            path = cursor.getString(columnIndex);
        }
        cursor.close();
        return path;
    }
}
