/*
 * Draws the image through BaseFilter, then lays a radial black gradient over it whose strength is
 * set by intensity.
 */
package dallavan.com.lib_filter.filter.gpu.vignette;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import dallavan.com.lib_filter.filter.gpu.father.BaseFilter;

/**
 * Darkens towards the corners. The radius is where the darkening starts, as a fraction of the
 * distance from the centre to a corner; 1 or more leaves the image as it is.
 */
public class VignetteFilter extends BaseFilter {
    private float radius = 1f;

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    protected void draw(Canvas canvas, Bitmap src) {
        super.draw(canvas, src);
        if (radius >= 1f) {
            return;
        }
        float cx = src.getWidth() / 2f;
        float cy = src.getHeight() / 2f;
        Paint paint = new Paint();
        // The gradient reaches from the centre to a corner, transparent up to the radius stop and
        // black at the corner. For a 200x100 image it spans 111.8 px, so radius 0.5 starts
        // darkening at 55.9 px. Clamping the stop at 0 keeps the stop positions rising.
        paint.setShader(new RadialGradient(cx, cy, (float) Math.hypot(cx, cy),
                new int[]{0, 0, 0xFF000000}, new float[]{0f, Math.max(radius, 0f), 1f}, Shader.TileMode.CLAMP));
        paint.setAlpha(Math.round(intensity * 255));
        canvas.drawRect(0, 0, src.getWidth(), src.getHeight(), paint);
    }
}
