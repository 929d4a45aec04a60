/*
 * Loads an image file or content Uri as a bitmap scaled to a target size and turned upright from
 * its EXIF orientation. Each public load method runs three steps in a fixed order: it reads the
 * rotation, fits the target size to the image's aspect ratio, then decodes. The first two steps
 * store their results in the rotation, width and height fields, and the decode step reads them
 * back. These fields are shared, so one instance should not run two loads at once.
 */
package dallavan.com.lib_scrapbook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScaledBitmapLoader {

    private Context context;
    /**
     * Target size in pixels. The compute methods write it and the public load methods pass it on
     * to the decoder.
     */
    private int width;
    private int height;
    /**
     * Holds the subsampled but unscaled decode. The scaled and rotated copy returned to callers is
     * a separate bitmap.
     */
    private Bitmap bitmap;
    /**
     * Degrees (0, 90, 180 or 270) to apply after scaling. Each public load sets it before
     * decoding.
     */
    float rotation;

    public ScaledBitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * Reads only the image header, then makes w the length of the longer side and derives the
     * other side from the ratio. A 4000x3000 image with w=1000 gives 1000x750, and a 3000x4000
     * image gives 750x1000.
     */
    private void computeFitWidth(String path, int w) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        float ratio = (float) opt.outWidth / (float) opt.outHeight;
        if (ratio > 1) {
            this.width = w;
            this.height = (int) (this.width / ratio);
        } else {
            this.height = w;
            this.width = (int) (ratio * this.height);
        }
    }

    /**
     * Fits the image inside w by h without changing its ratio. For a 4000x3000 image (ratio 1.333)
     * in 1080x1920 (ratio 0.5625), the image is wider, so rH = 0.5625/1.333 = 0.4219 and the
     * result is 1080x810.
     */
    private void computeFitBounds(String path, int w, int h) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        float ratio = (float) opt.outWidth / (float) opt.outHeight;
        float desScale;
        float rW;
        float rH;
        float screenRatio = (float) w / (float) h;
        if (ratio > screenRatio) {
            desScale = screenRatio / ratio;
            rW = 1;
            rH = desScale;
        } else {
            desScale = ratio / screenRatio;
            rW = desScale;
            rH = 1;
        }
        this.height = (int) (h * rH);
        this.width = (int) (w * rW);
    }

    /**
     * Same fit as computeFitBounds, but it reads the header through the content resolver. An
     * IOException is only printed, and the ratio is then computed from whatever the options hold.
     */
    private void computeFitBoundsFromUri(Uri imageUri, int width, int height) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
            BitmapFactory.decodeStream(inputStream, null, opt);
        } catch (IOException e) {
            e.printStackTrace();
        }
        float ratio = (float) opt.outWidth / (float) opt.outHeight;
        float desScale;
        float rW;
        float rH;
        float screenRatio = (float) width / (float) height;

        if (ratio > screenRatio) {
            desScale = screenRatio / ratio;
            rW = 1;
            rH = desScale;
        } else {
            desScale = ratio / screenRatio;
            rW = desScale;
            rH = 1;
        }
        this.height = (int) (height * rH);
        this.width = (int) (width * rW);
    }

    /**
     * Only the three pure rotation tags give a non-zero angle. Other orientation values and read
     * failures all return 0.
     */
    private float readExifRotation(String path) {
        float rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Produces the same angle mapping as readExifRotation. It reads the stream directly on API 24
     * and later, and uses a resolved file path below that.
     */
    private float readExifRotationFromUri(Context context, Uri uri) {
        float rotation = 0;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ExifInterface exif = new ExifInterface(inputStream);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            } else {
                // Older ExifInterface only reads from a file path
                ExifInterface exif = new ExifInterface(BitmapUtils.getPathFromUri(context, uri));
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Decodes in two passes, with a fresh stream for each because the header pass consumes the
     * first. The first pass reads only the bounds. The second decodes with a power-of-two sample
     * size, and a Matrix then brings the result to exactly w by h. Returns null if the file can't
     * be opened or decoded.
     */
    private Bitmap decodeScaledBitmap(String path, int w, int h) {
        try {
            BitmapFactory.Options decodeBoundsOpt = new BitmapFactory.Options();
            decodeBoundsOpt.inJustDecodeBounds = true;
            try (InputStream boundsStream = new FileInputStream(path)) {
                BitmapFactory.decodeStream(boundsStream, null, decodeBoundsOpt);
            }
            int nW = decodeBoundsOpt.outWidth;
            int nH = decodeBoundsOpt.outHeight;
            int insample = 1;
            // Largest power-of-two sample size that keeps the decoded width above the target
            while (nW / 2 > w) {
                nW /= 2;
                nH /= 2;
                insample *= 2;
            }
            // Example: a 4000x3000 source with w=1000 halves once to 2000x1500 (insample 2) and
            // stops, since 1000 is not above 1000. Both scales are then 0.5 for a 1000x750 target.
            float scaleW = (float) w / (float) nW;
            float scaleH = (float) h / (float) nH;
            BitmapFactory.Options decodeOpt = new BitmapFactory.Options();
            // inScaled is false so density scaling can't change the decoded size. The decoded size
            // then stays source/insample, which is what the scale factors assume.
            decodeOpt.inJustDecodeBounds = false;
            decodeOpt.inDither = false;
            decodeOpt.inSampleSize = insample;
            decodeOpt.inScaled = false;
            decodeOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (InputStream pixelStream = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(pixelStream, null, decodeOpt);
            }

            // BitmapFactory returns null for unreadable or unsupported data, so no matrix is built
            // in that case.
            if (bitmap == null) return null;

            Matrix matrix = new Matrix();
            // Scaling comes before rotation, so the target size applies in the stored orientation.
            // For 90 or 270 degrees the returned bitmap has its width and height swapped.
            matrix.postScale(scaleW, scaleH);
            matrix.postRotate(rotation);

            // Filtering is on so the downscale is smoothed rather than nearest-neighbour.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Mirrors decodeScaledBitmap for a content Uri. It opens the resolver stream twice, once for
     * the bounds and once for the pixels.
     */
    private Bitmap decodeScaledBitmapFromUri(Context context, Uri imageUri, int w, int h) {
        try {
            BitmapFactory.Options decodeBoundsOpt = new BitmapFactory.Options();
            decodeBoundsOpt.inJustDecodeBounds = true;
            try (InputStream boundsStream = context.getContentResolver().openInputStream(imageUri)) {
                BitmapFactory.decodeStream(boundsStream, null, decodeBoundsOpt);
            }

            int nW = decodeBoundsOpt.outWidth;
            int nH = decodeBoundsOpt.outHeight;
            int insample = 1;
            // Largest power-of-two sample size that keeps the decoded width above the target
            while (nW / 2 > w) {
                nW /= 2;
                nH /= 2;
                insample *= 2;
            }
            float scW = (float) w / (float) nW;
            float scH = (float) h / (float) nH;
            BitmapFactory.Options decodeOpt = new BitmapFactory.Options();
            decodeOpt.inJustDecodeBounds = false;
            decodeOpt.inDither = false;
            decodeOpt.inSampleSize = insample;
            decodeOpt.inScaled = false;
            decodeOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (InputStream pixelStream = context.getContentResolver().openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(pixelStream, null, decodeOpt);
            }
            if (bitmap == null) return null;

            Matrix matrix = new Matrix();
            matrix.postScale(scW, scH);
            matrix.postRotate(rotation);

            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The order matters: rotation and the fitted size must be stored in the fields before
     * decodeScaledBitmap reads them.
     */
    public Bitmap loadBitmapByWidth(String path, int w) {
        rotation = readExifRotation(path);
        computeFitWidth(path, w);
        return decodeScaledBitmap(path, width, height);
    }

    /**
     * Same sequence as loadBitmapByWidth, but the result is fitted inside a w by h box instead of
     * having its longer side set to w.
     */
    public Bitmap loadBitmapByBounds(String path, int w, int h) {
        rotation = readExifRotation(path);
        computeFitBounds(path, w, h);
        return decodeScaledBitmap(path, width, height);
    }

    /**
     * Uri version of loadBitmapByBounds. It uses the given context for the EXIF and decode reads,
     * and the constructor's context for the fit.
     */
    public Bitmap loadBitmapFromUri(Context context, Uri imageUri, int w, int h) {
        rotation = readExifRotationFromUri(context, imageUri);
        computeFitBoundsFromUri(imageUri, w, h);
        return decodeScaledBitmapFromUri(context, imageUri, width, height);
    }
}
