/*
 * Two stateless helpers: one decodes a bitmap from the app's assets, the other makes a solid black
 * bitmap sized like another one.
 */
package bitmaputil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * null when the asset can't be read.
     */
    public static Bitmap loadFromAssets(Context context, String assetPath) {
        // Try-with-resources closes the asset stream on both paths; data that isn't a decodable
        // image also gives null, from decodeStream.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An opaque black bitmap of the same size.
     */
    public static Bitmap createBlackBitmap(Bitmap like) {
        Bitmap bitmap = Bitmap.createBitmap(like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
        // Every pixel becomes opaque black.
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }
}
