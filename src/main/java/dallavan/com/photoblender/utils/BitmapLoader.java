/*
 * Loads a photo in two decode passes and one matrix pass. The first pass reads only the bounds,
 * the second decodes pixels at a power-of-two sample size, and the matrix pass scales the result
 * to fit and turns it by the EXIF orientation. readRotation supplies the angle, and a failed EXIF
 * read counts as no rotation.
 */
package dallavan.com.photoblender.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Loads a photo file scaled to fit inside a given size, turned upright by its EXIF orientation.
 */
public class BitmapLoader {

    /**
     * Returns the photo scaled so it fits inside width x height with its aspect ratio kept, or
     * null when the path is null or the file can't be decoded.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed bounds-only decode leaves the sizes non-positive, so this check also rejects
        // files that are not images. It also keeps the divisions below away from zero.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int rotation = readRotation(path);
        // w and h are the upright size; a 4000 x 3000 file tagged 90 degrees counts as 3000 x
        // 4000.
        boolean turned = rotation == 90 || rotation == 270;
        int w = turned ? options.outHeight : options.outWidth;
        int h = turned ? options.outWidth : options.outHeight;
        float scale = Math.min(width / (float) w, height / (float) h);
        // Decode at the largest power-of-two reduction that still covers the target size
        int target = Math.round(w * scale);
        int sample = 1;
        // Worked example: that photo fitted into 1080 x 1920 gives scale min(0.36, 0.48) = 0.36
        // and target 1080. 3000 / 2 = 1500 is at least 1080, so sample becomes 2; 3000 / 4 = 750
        // is not, so sample stays 2 and the decode gives 2000 x 1500.
        while (w / (sample * 2) >= target) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The decoded bitmap is still unrotated, so its sides are swapped for a turned photo. For
        // 2000 x 1500 this gives min(1080 / 1500, 1920 / 2000) = 0.72, which with the rotation
        // yields 1080 x 1440.
        float s = Math.min(width / (float) (turned ? decoded.getHeight() : decoded.getWidth()),
                height / (float) (turned ? decoded.getWidth() : decoded.getHeight()));
        matrix.postScale(s, s);
        matrix.postRotate(rotation);
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        // createBitmap can return the same object when the matrix changes nothing, and recycling
        // it then would destroy the result.
        if (result != decoded) {
            decoded.recycle();
        }
        return result;
    }

    private static int readRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException ignored) {
        }
        return 0;
    }
}
