/*
 * Builds an in-memory index of the device's images from the MediaStore and keeps it in static
 * fields that every caller shares. loadPhotos runs the query on a background thread only while
 * allPhotos is empty. queryImages fills photosByBucket and bucketNames as it reads rows, the
 * background step sorts the names, and onPostExecute copies the photos into cachedPhotos and
 * passes bucketNames to the listener on the main thread. The query step and clearCache both lock
 * PhotoLoader.class, so they do not run at the same time.
 */
package dallavan.com.lib_gallery.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import dallavan.com.lib_gallery.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listeners.PhotoLoadListener;
import dallavan.com.photoblender.utils.FileUtils;

public class PhotoLoader {
    public static final int GRID_SPAN = 4;
    /**
     * Non-empty only after a full load, which is how loadPhotos knows to skip the query.
     */
    public static List<PhotoModel> allPhotos = new ArrayList<>();
    public static Map<String, List<PhotoModel>> photosByBucket = new HashMap<>();
    /**
     * The listener receives this list itself, not a copy, ordered by first appearance until the
     * load sorts it.
     */
    public static List<String> bucketNames = new ArrayList<>();
    public static List<PhotoModel> cachedPhotos = new ArrayList<>();

    public static String ALL_BUCKET_NAME = "ALL";

    /**
     * The Range lint is suppressed because getColumnIndex can return -1, which lint flags when the
     * result is passed to a cursor getter.
     */
    @SuppressLint("Range")
    private static ArrayList<PhotoModel> queryImages(Activity activity) {
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ArrayList<PhotoModel> result = new ArrayList<>();
        final String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.ORIENTATION
        };
        String orderBy = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

        Cursor cursor = activity.getContentResolver().query(imagesUri, projection, null, null, orderBy);
        // A null cursor yields an empty list and leaves the bucket fields unchanged.
        if (cursor == null) {
            return result;
        }
        int data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        int bucket = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            PhotoModel photoModel = new PhotoModel();

            String path = cursor.getString(data);
            photoModel.bucketName = cursor.getString(bucket);
            photoModel.mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            photoModel.filePath = path;
            photoModel.orientation = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.ORIENTATION));

            File file = new File(path);
            String ext = FileUtils.getExtension(file.getName());

            // Skip missing files, files without an extension and GIFs
            if (!file.exists() || ext == null || ext.equalsIgnoreCase("GIF")) {
                continue;
            }
            // A row without a bucket name is grouped by its path: under the external storage
            // directory it becomes "Internal storage", and anywhere else "SD Card". With that
            // directory at /storage/emulated/0, a file in /storage/emulated/0/DCIM goes to
            // "Internal storage".
            if (photoModel.bucketName == null) {
                if (photoModel.filePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    photoModel.bucketName = "Internal storage";
                } else {
                    photoModel.bucketName = "SD Card";
                }
            }
            // Skipped rows never get here, so a bucket is created, and its name listed, only once
            // it holds a kept photo; inside each bucket the rows keep the newest-first query
            // order.
            List<PhotoModel> photoModels = photosByBucket.get(photoModel.bucketName);
            if (photoModels == null) {
                photoModels = new ArrayList<>();
                photoModels.add(photoModel);
                photosByBucket.put(photoModel.bucketName, photoModels);

                bucketNames.add(photoModel.bucketName);
            } else {
                photoModels.add(photoModel);
            }
            result.add(photoModel);
        }
        cursor.close();
        return result;
    }

    public static void loadPhotos(final Activity activity, final PhotoLoadListener listener) {

        if (allPhotos.isEmpty()) {
            new AsyncTask<Void, Void, List<PhotoModel>>() {

                @Override
                protected List<PhotoModel> doInBackground(Void... params) {
                    // One load at a time: a load started while another ran finds the photos
                    // listed and reuses them instead of adding them again.
                    synchronized (PhotoLoader.class) {
                        if (!allPhotos.isEmpty()) {
                            return new ArrayList<>(allPhotos);
                        }
                        ArrayList<PhotoModel> allPhotoPaths = queryImages(activity);

                        // Sorts in place by String.compareTo, which is case-sensitive:
                        // ["Screenshots", "camera", "Download"] becomes ["Download",
                        // "Screenshots", "camera"].
                        Collections.sort(bucketNames, (o1, o2) -> compareNames(o1, o2));

                        // Filled after the buckets are built and sorted, so a non-empty allPhotos
                        // means the other fields are ready.
                        allPhotos.addAll(allPhotoPaths);
                        return allPhotoPaths;
                    }
                }

                @Override
                protected void onPostExecute(List<PhotoModel> allPhotoPaths) {
                    super.onPostExecute(allPhotoPaths);
                    // Replaced rather than appended, so repeated loads do not duplicate entries.
                    cachedPhotos.clear();
                    cachedPhotos.addAll(allPhotoPaths);
                    if (listener != null) {
                        listener.onBucketsLoaded(bucketNames);
                    }
                }

                private static int compareNames(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // When photos are already loaded, the listener is called at once on the caller's
            // thread and cachedPhotos is left as it is.
            if (listener != null) {
                listener.onBucketsLoaded(bucketNames);
            }
        }
    }

    /**
     * Empties every cache so the next loadPhotos queries the media store again. A load under
     * way finishes first.
     */
    public static synchronized void clearCache() {
        if (allPhotos != null)
            allPhotos.clear();
        if (photosByBucket != null)
            photosByBucket.clear();
        if (bucketNames != null)
            bucketNames.clear();
        if (cachedPhotos != null)
            cachedPhotos.clear();
    }
}
