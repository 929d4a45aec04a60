/*
 * Checks two image helpers outside the editor. BlurProcessor.blur must average over its radius,
 * repeat the edge pixels, and either copy its input or write into it. BitmapLoader.loadBitmap must
 * scale a stored PNG to fit a requested box, and give null when no path is given.
 */
package dallavan.com.photoblender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import blur.BlurProcessor;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.utils.BitmapLoader;

/** The rules the image tools rest on; the tools themselves run in PhotoEditorTest. */
@RunWith(RobolectricTestRunner.class)
public class ImageToolsTest {

    @Test
    public void blurAveragesOverTheRadiusAndRepeatsTheEdges() {
        // A 21 by 5 black strip with one white column at x = 10. With radius 2 each output pixel
        // averages 5 columns, so every pixel whose window covers the column gets 255 / 5 = 51.
        Bitmap line = Bitmap.createBitmap(21, 5, Bitmap.Config.ARGB_8888);
        line.eraseColor(Color.BLACK);
        for (int y = 0; y < 5; y++) {
            line.setPixel(10, y, Color.WHITE);
        }
        Bitmap blurred = BlurProcessor.blur(line, 2, false);
        // a copy: the source keeps its line
        assertEquals(Color.WHITE, line.getPixel(10, 2));
        for (int x = 8; x <= 12; x++) {
            assertEquals(51, Color.red(blurred.getPixel(x, 2)));
        }
        // x = 7 and x = 13 are three columns from the white one, outside every 5-wide window, so
        // they stay black.
        assertEquals(0, Color.red(blurred.getPixel(7, 2)));
        assertEquals(0, Color.red(blurred.getPixel(13, 0)));
        // a flat colour stays flat up to the borders, and a mutable bitmap is blurred in place
        Bitmap flat = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        // If the edges were padded with black, corner (0, 0) would darken; repeating the edge
        // pixels keeps every average at the same colour.
        flat.eraseColor(Color.rgb(200, 100, 50));
        // assertSame proves the call returned its own input rather than a new bitmap.
        assertSame(flat, BlurProcessor.blur(flat, 4, true));
        assertEquals(Color.rgb(200, 100, 50), flat.getPixel(0, 0));
        assertEquals(Color.rgb(200, 100, 50), flat.getPixel(8, 4));
    }

    @Test
    public void loaderFitsThePhotoInsideTheSizeOrGivesNull() throws Exception {
        File dir = Robolectric.buildActivity(FunctionActivity.class).get().getCacheDir();
        File file = new File(dir, "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Fitting 400 x 200 inside 100 x 100 takes the smaller scale, 100 / 400 = 0.25 against 100
        // / 200 = 0.5, giving 100 x 50.
        Bitmap small = BitmapLoader.loadBitmap(file.getPath(), 100, 100);
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());
        // Here the height limits it: 300 / 200 = 1.5 against 1000 / 400 = 2.5. The photo is
        // enlarged to 600 x 300, so the loader scales up as well as down.
        Bitmap tall = BitmapLoader.loadBitmap(file.getPath(), 1000, 300);
        assertEquals(600, tall.getWidth());
        assertEquals(300, tall.getHeight());
        // no path (nothing stored yet); an unreadable file closes the editor in PhotoEditorTest
        assertNull(BitmapLoader.loadBitmap(null, 100, 100));
    }
}
