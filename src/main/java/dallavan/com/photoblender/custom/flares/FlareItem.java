package dallavan.com.photoblender.custom.flares;

import android.graphics.Bitmap;

/**
 * One element of a lens flare: its image, its place on the line from the light through the
 * centre (0 at the light, 1 at the centre, 2 mirrored) and its size as a part of the view's
 * shorter side.
 */
public class FlareItem {
    final Bitmap bitmap;
    final float position;
    final float size;

    public FlareItem(Bitmap bitmap, float position, float size) {
        this.bitmap = bitmap;
        this.position = position;
        this.size = size;
    }
}
