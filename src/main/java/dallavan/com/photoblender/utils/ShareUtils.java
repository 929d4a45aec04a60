package dallavan.com.photoblender.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.model.PhotoItem;

/**
 * The saved pictures of the studio and the intents that share them. photos (the grid) and images
 * (the preview pager) are one list, so a grid position is a pager position.
 */
public class ShareUtils {
    public static ArrayList<PhotoItem> photos = new ArrayList<>();
    public static ArrayList<PhotoItem> images = photos;

    /**
     * Reads the pictures saved in Pictures/APP_FOLDER_NAME from the media store, newest first,
     * skipping rows whose file is gone.
     */
    public static void loadPhotos(ContentResolver resolver) {
        ArrayList<PhotoItem> list = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.DATA + " LIKE ?", new String[]{MainActivity.saveFolderPath + "/%"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path != null && new File(path).exists()) {
                    list.add(new PhotoItem(cursor.getLong(0), path));
                }
            }
            cursor.close();
        }
        photos = list;
        images = list;
    }

    public static void shareImage(Uri uri, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share Image!"));
    }

    public static void shareImages(ArrayList<Uri> uris, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share Images!"));
    }

    public static void shareToApp(String packageName, Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    public static void openInGallery(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * The saved picture's media store URI is shared as it is; a bare file path becomes a file URI.
     */
    public static Uri getShareUri(Uri uri) {
        return uri.getScheme() == null ? Uri.fromFile(new File(uri.getPath())) : uri;
    }
}
