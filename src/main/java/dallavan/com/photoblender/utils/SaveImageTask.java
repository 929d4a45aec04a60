/*
 * Saves a bitmap as a PNG in the background while a progress dialog is shown, then reports the
 * result on the main thread. onPreExecute shows the dialog. doInBackground writes either straight
 * into MainActivity.saveFolderPath (Android 10 and below) or through a pending MediaStore entry
 * (newer). onPostExecute dismisses the dialog, registers a legacy file with MediaStore, recycles
 * the bitmap, then calls the listener and logs analytics, or shows a failure toast. saveSucceeded,
 * savedUri and savedPath carry the outcome from the worker step to onPostExecute.
 */
package dallavan.com.photoblender.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.Toast;

import dallavan.com.lib_scrapbook.util.BitmapUtils;
import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.custom.dialog.ProgressDialogHelper;

import com.app.editor.photoeditor.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class SaveImageTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private Bitmap bitmap;

    /**
     * Set in doInBackground and read in onPostExecute; stays false if bitmap is null or the insert
     * fails.
     */
    private boolean saveSucceeded;
    private Uri savedUri;
    private String savedPath;

    /**
     * Selects the analytics event: 3, 6 and 8 log a generic image save, 4 a freestyle save, 2 a
     * square save, and other values log nothing.
     */
    private int actionType;

    private final ProgressDialog progressDialog;

    private SaveResultListener callback;

    public interface SaveResultListener {
        void onImageSaved(Uri uri);
    }

    public SaveImageTask(Context context, Bitmap bitmap, int actionType, SaveResultListener callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.actionType = actionType;
        this.callback = callback;

        // Built in the constructor; onPreExecute shows it and onPostExecute dismisses it.
        this.progressDialog = ProgressDialogHelper.create(context, context.getResources().getString(R.string.Please));
    }

    private boolean saveBitmapLegacy(Bitmap bitmap) {
        // HH is the 24-hour hour, and names differ only by the second.
        File file = new File(MainActivity.saveFolderPath, "photo_" + DateFormat.format("yyyy-MM-dd_HH-mm-ss", new Date()) + ".png");
        // Recorded before writing so that onPostExecute can register this path with MediaStore on
        // success.
        savedPath = file.getAbsolutePath();
        return BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                saveSucceeded = saveBitmapLegacy(bitmap);
            } else {

                File file = new File(MainActivity.saveFolderPath, "photo_" + DateFormat.format("yyyy-MM-dd_HH-mm-ss", new Date()) + ".png");
                savedPath = file.getAbsolutePath();
                file = new File(savedPath);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, file.getName());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.Media.SIZE, file.length());
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.DESCRIPTION, "image_lidow");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

                // Lands in Pictures/ plus EditorUtils.APP_FOLDER_NAME; on this path savedPath only
                // supplies the file name.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + EditorUtils.APP_FOLDER_NAME + File.separator);
                // IS_PENDING 1 hides the entry from other apps until it is cleared after the
                // write.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);

                Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                savedUri = context.getContentResolver().insert(collection, values);
                // A failed insert (storage full, say) leaves nothing to write into: the save fails.
                if (savedUri == null) {
                    return null;
                }

                boolean written;
                try (OutputStream outputStream = context.getContentResolver().openOutputStream(savedUri, "w")) {
                    // Quality 100 is ignored for PNG, which is lossless; compress returns false if
                    // the bitmap could not be written.
                    written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    written = false;
                }

                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                // Success means the image was written and the pending flag then cleared on
                // exactly one row; a failed write leaves the entry pending.
                saveSucceeded = written && context.getContentResolver().update(savedUri, values, null, null) == 1;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The legacy path wrote a plain file, so it is added to MediaStore here to get a Uri for
        // the listener; newer SDKs already have savedUri from the insert.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && saveSucceeded) {
            savedUri = FileUtils.insertImageToMediaStore(context, savedPath, "image_lidow");
        }

        if (bitmap != null) {
            // The bitmap is recycled on both success and failure, so callers must not use it after
            // executing this task.
            BitmapHelper.recycleBitmap(bitmap);
        }

        if (saveSucceeded) {

            if (callback != null) {
                // On the legacy path this is the Uri returned by insertImageToMediaStore.
                callback.onImageSaved(savedUri);
            }

            switch (actionType) {
                case 3:
                case 6:
                case 8:
                    AnalyticsManager.logSaveImageSuccess();
                    break;

                case 4:
                    AnalyticsManager.logSaveFreeStyleSuccess();
                    break;

                case 2:
                    AnalyticsManager.logSaveSquareSuccess();
                    break;
            }
        } else {
            // Failure shows only this toast; the listener is not called.
            Toast.makeText(context, context.getResources().getString(R.string.save_image_failed), Toast.LENGTH_SHORT).show();

            switch (actionType) {
                case 3:
                case 6:
                case 8:
                    AnalyticsManager.logSaveImageFailed();
                    break;

                case 4:
                    AnalyticsManager.logSaveFreeStyleFailed();
                    break;

                case 2:
                    AnalyticsManager.logSaveSquareFailed();
                    break;
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the dialog stays up for the whole
        // save.
        progressDialog.show();
    }
}
