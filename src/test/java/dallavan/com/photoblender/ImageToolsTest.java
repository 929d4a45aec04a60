package dallavan.com.photoblender;

import static dallavan.com.photoblender.activity.GalleryTest.idle;
import static dallavan.com.photoblender.activity.GalleryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import blur.BlurProcessor;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.fragment.BlurFragment;
import dallavan.com.photoblender.fragment.PhotoMirrorFragment;
import dallavan.com.photoblender.fragment.SplashFragment;
import dallavan.com.photoblender.utils.BitmapLoader;
import holder.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
public class ImageToolsTest {

    private FragmentActivity activity;
    private String photoPath;

    /** Red rises left to right, blue top to bottom, green is 10 px stripes: nothing symmetric. */
    private static Bitmap photo(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                b.setPixel(x, y, Color.rgb(x * 255 / w, (x / 10) % 2 == 0 ? 0 : 255, y * 255 / h));
            }
        }
        return b;
    }

    /** The photo file a picked photo gives, stored under "img_path" as the photo editor does. */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo(240, 160).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photoPath = file.getPath();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("img_path", photoPath).commit();
    }

    private void open(Fragment fragment, String tag) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_main, fragment).addToBackStack(tag).commit();
        idle(10);
    }

    /** The photo as the tools load it: fitted to the display. */
    private Bitmap loaded() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return BitmapLoader.loadBitmap(photoPath, dm.widthPixels, dm.heightPixels);
    }

    private static Bitmap snapshot(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private void tapItem(int recyclerId, int position, int viewId) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        idle(10);
    }

    private static int diff(int a, int b) {
        return Math.max(Math.abs(Color.red(a) - Color.red(b)),
                Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }

    private static boolean grey(int c) {
        return Math.abs(Color.red(c) - Color.green(c)) < 6 && Math.abs(Color.green(c) - Color.blue(c)) < 6;
    }

    /** Spread of green over a 20 px run of row y: the stripes give about 127, a blur less. */
    private static double stripeSpread(Bitmap b, int x0, int y) {
        double sum = 0, sq = 0;
        for (int x = x0; x < x0 + 20; x++) {
            int g = Color.green(b.getPixel(x, y));
            sum += g;
            sq += g * g;
        }
        return Math.sqrt(sq / 20 - (sum / 20) * (sum / 20));
    }

    @Test
    public void blurKeepsTheFrameSharpAndSavesAFullSizeBlurredPhoto() throws Exception {
        start();
        Bitmap[] saved = new Bitmap[1];
        open(BlurFragment.newInstance(bitmap -> saved[0] = bitmap), "BlurFragment");
        ViewGroup container = activity.findViewById(R.id.blur_container);
        waitFor(() -> container.getChildCount() == 1 && container.getChildAt(0).getWidth() > 0);
        View blurView = container.getChildAt(0);
        Bitmap source = loaded();
        // frame 1, the drawn circle: the centre is the photo, a corner is blurred
        Bitmap shown = snapshot(blurView);
        int cx = shown.getWidth() / 2, cy = shown.getHeight() / 2;
        assertTrue(stripeSpread(shown, cx - 10, cy) > 100);
        double before = stripeSpread(shown, 2, 2);
        assertTrue(before < 60);

        // the seek bar, once released, sets a stronger blur
        SeekBar seekBar = activity.findViewById(R.id.blur_intencity);
        seekBar.setProgress(100);
        activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BlurFragment).findFirst().map(f -> (BlurFragment) f).get()
                .onStopTrackingTouch(seekBar);
        assertTrue(stripeSpread(snapshot(blurView), 2, 2) < before / 2);

        // frame 3 is a ring: its hole is now blurred and the ring sharp
        tapItem(R.id.blur_recycler, 2, R.id.img_blur);
        activity.findViewById(R.id.btn_blur_save).performClick();
        idle(10);
        assertNotNull(saved[0]);
        assertSame(saved[0], BitmapHolder.resultBitmap);
        assertEquals(source.getWidth(), saved[0].getWidth());
        assertEquals(source.getHeight(), saved[0].getHeight());
        int h = source.getHeight();
        int sx = source.getWidth() / 2, sy = h / 2;
        int onRing = sx + (int) (h / 2.6f * 0.8f);
        for (int y = sy - 3; y <= sy + 3; y++) {
            assertTrue(diff(saved[0].getPixel(onRing, y), source.getPixel(onRing, y)) < 12);
        }
        assertTrue(stripeSpread(saved[0], sx - 10, sy) < 30);
        assertTrue(stripeSpread(saved[0], 2, 2) < 30);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_main));
    }

    @Test
    public void splashKeepsColourInsideTheShapeOnlyAndSavesIt() throws Exception {
        start();
        Bundle[] result = new Bundle[1];
        open(SplashFragment.newInstance(bundle -> result[0] = bundle), "SplashFragment");
        ViewGroup container = activity.findViewById(R.id.splash_container);
        waitFor(() -> container.getChildCount() == 1 && container.getChildAt(0).getWidth() > 0);
        Bitmap source = loaded();

        // shape 1 is a disc in the middle
        Bitmap shown = snapshot(container.getChildAt(0));
        int cx = shown.getWidth() / 2, cy = shown.getHeight() / 2;
        assertTrue(!grey(shown.getPixel(cx + 5, cy)));
        assertTrue(grey(shown.getPixel(3, 3)));

        // shape 3 is a ring: the colour moves off the centre
        tapItem(R.id.splash_rview, 2, R.id.img_splash);
        activity.findViewById(R.id.btn_splash_save).performClick();
        idle(10);
        assertEquals("SPLASH", result[0].getString("fun_fragment"));
        Bitmap saved = BitmapHolder.resultBitmap;
        assertEquals(source.getWidth(), saved.getWidth());
        assertEquals(source.getHeight(), saved.getHeight());
        int sx = saved.getWidth() / 2, sy = saved.getHeight() / 2;
        // ring from 0.18 to 0.3 of the shorter side out from the centre
        int onRing = sx + (int) (saved.getHeight() * 0.24f);
        assertTrue(diff(saved.getPixel(onRing, sy), source.getPixel(onRing, sy)) < 12);
        assertTrue(!grey(saved.getPixel(onRing, sy)));
        assertTrue(grey(saved.getPixel(sx, sy)));
        assertTrue(grey(saved.getPixel(3, 3)));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_main));
    }

    @Test
    public void splashStyleIconCyclesMosaicDotsAndGrey() throws Exception {
        start();
        open(SplashFragment.newInstance(bundle -> { }), "SplashFragment");
        ViewGroup container = activity.findViewById(R.id.splash_container);
        waitFor(() -> container.getChildCount() == 1 && container.getChildAt(0).getWidth() > 0);
        View view = container.getChildAt(0);
        // x 8 and 15 fall in one 8 px mosaic cell but on two stripes of the photo
        Bitmap plain = snapshot(view);
        assertTrue(diff(plain.getPixel(8, 3), plain.getPixel(15, 3)) > 60);
        tapItem(R.id.splash_rview, 0, R.id.img_stype);
        Bitmap mosaic = snapshot(view);
        assertTrue(grey(mosaic.getPixel(15, 3)));
        assertEquals(mosaic.getPixel(8, 3), mosaic.getPixel(15, 3));
        tapItem(R.id.splash_rview, 0, R.id.img_stype);
        // dots on white: a cell corner is white
        assertEquals(Color.WHITE, snapshot(view).getPixel(0, 0));
        tapItem(R.id.splash_rview, 0, R.id.img_stype);
        assertEquals(plain.getPixel(15, 3), snapshot(view).getPixel(15, 3));
    }

    @Test
    public void mirrorSavesAHalfAndItsMirrorImage() throws Exception {
        start();
        Bundle[] result = new Bundle[1];
        open(PhotoMirrorFragment.newInstance(bundle -> result[0] = bundle, photoPath), "PhotoMirrorFragment");
        ViewGroup photo = activity.findViewById(R.id.mirror_photo);
        waitFor(() -> photo.getChildCount() == 1);
        File out = new File(activity.getCacheDir(), "img_mirror");
        out.delete();
        activity.findViewById(R.id.btn_mirror_save).performClick();
        waitFor(() -> result[0] != null);
        assertEquals("EDITTOR", result[0].getString("fun_fragment"));
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        // the first layout at the default 1:1 ratio: the left half and its mirror image
        assertEquals(saved.getWidth(), saved.getHeight());
        int w = saved.getWidth();
        for (int y = 10; y < saved.getHeight(); y += saved.getHeight() / 7) {
            for (int x = 0; x < w / 2; x += w / 17) {
                assertTrue(diff(saved.getPixel(x, y), saved.getPixel(w - 1 - x, y)) < 12);
            }
        }
        assertTrue(Color.red(saved.getPixel(w / 2 - 5, 10)) > Color.red(saved.getPixel(5, 10)) + 30);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_main));
    }

    /** What the mirror view drew; it leaves the rest transparent. */
    private static Rect drawn(Bitmap b) {
        Rect r = new Rect(b.getWidth(), b.getHeight(), 0, 0);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (Color.alpha(b.getPixel(x, y)) > 200) r.union(x, y);
            }
        }
        return r;
    }

    /** Each sample of the layout matches its copy: mirrored in x ('X'), in y ('Y'), both ('Q'),
     * repeated half a width on ('R') or turned half a turn ('T'). */
    private static void assertLayout(Bitmap b, char kind) {
        Rect r = drawn(b);
        int w = r.width(), h = r.height(), spread = 0;
        for (int i = 1; i < 10; i += 2) {
            for (int j = 1; j < 20; j += 2) {
                int x = w * i / 20, y = h * j / 20;
                int c = b.getPixel(r.left + x, r.top + y);
                spread = Math.max(spread, diff(c, b.getPixel(r.left, r.top + h / 2)));
                if (kind == 'X' || kind == 'Q') assertTrue(diff(c, b.getPixel(r.right - x, r.top + y)) < 24);
                if (kind == 'Y' || kind == 'Q') assertTrue(diff(c, b.getPixel(r.left + x, r.bottom - y)) < 24);
                if (kind == 'R') assertTrue(diff(c, b.getPixel(r.left + x + (w + 1) / 2, r.top + y)) < 24);
                if (kind == 'T') assertTrue(diff(c, b.getPixel(r.right - x, r.bottom - y)) < 24);
            }
        }
        // the copies show the photo, not a flat colour
        assertTrue(spread > 60);
    }

    @Test
    public void mirrorLayoutsAndRatiosGiveTheirPictures() throws Exception {
        start();
        open(PhotoMirrorFragment.newInstance(bundle -> { }, photoPath), "PhotoMirrorFragment");
        ViewGroup photo = activity.findViewById(R.id.mirror_photo);
        waitFor(() -> photo.getChildCount() == 1 && photo.getChildAt(0).getWidth() > 0);
        View mirror = photo.getChildAt(0);
        // list position: the layout it gives
        int[] positions = {0, 2, 4, 8, 10};
        char[] kinds = {'X', 'Y', 'Q', 'R', 'T'};
        for (int i = 0; i < positions.length; i++) {
            tapItem(R.id.mirror_recycler, positions[i], R.id.btn_mirror);
            Bitmap shown = snapshot(mirror);
            assertLayout(shown, kinds[i]);
            // the default ratio is 1:1
            assertEquals(drawn(shown).width(), drawn(shown).height(), 2);
        }
        // ratio 2:1 (the last of the list) keeps the layout on a frame twice as wide as high
        activity.findViewById(R.id.btn_mirror_rario).performClick();
        tapItem(R.id.mirror_recycler, 10, R.id.txt_mirror);
        Bitmap shown = snapshot(mirror);
        assertEquals(2 * drawn(shown).height(), drawn(shown).width(), 3);
        assertLayout(shown, 'T');
        // a 3D frame lays its overlay (mirror_3d_1, a red ring) over the layout
        activity.findViewById(R.id.btn_mirror_3d).performClick();
        tapItem(R.id.mirror_recycler, 0, R.id.btn_mirror);
        Bitmap framed = snapshot(mirror);
        Rect r = drawn(framed);
        assertEquals(0xFFE53935, framed.getPixel(r.centerX(), r.top + r.height() / 40));
    }

    @Test
    public void blurAveragesOverTheRadiusAndRepeatsTheEdges() {
        Bitmap line = Bitmap.createBitmap(21, 5, Bitmap.Config.ARGB_8888);
        line.eraseColor(Color.BLACK);
        for (int y = 0; y < 5; y++) line.setPixel(10, y, Color.WHITE);
        Bitmap blurred = BlurProcessor.blur(line, 2, false);
        // a copy: the source keeps its line
        assertEquals(Color.WHITE, line.getPixel(10, 2));
        for (int x = 8; x <= 12; x++) assertEquals(51, Color.red(blurred.getPixel(x, 2)));
        assertEquals(0, Color.red(blurred.getPixel(7, 2)));
        assertEquals(0, Color.red(blurred.getPixel(13, 0)));
        // a flat colour stays flat up to the borders, and a mutable bitmap is blurred in place
        Bitmap flat = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.rgb(200, 100, 50));
        assertSame(flat, BlurProcessor.blur(flat, 4, true));
        assertEquals(Color.rgb(200, 100, 50), flat.getPixel(0, 0));
        assertEquals(Color.rgb(200, 100, 50), flat.getPixel(8, 4));
    }

    @Test
    public void loaderFitsThePhotoInsideTheSizeOrGivesNull() throws Exception {
        File dir = Robolectric.buildActivity(FunctionActivity.class).get().getCacheDir();
        File file = new File(dir, "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo(400, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap small = BitmapLoader.loadBitmap(file.getPath(), 100, 100);
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());
        Bitmap tall = BitmapLoader.loadBitmap(file.getPath(), 1000, 300);
        assertEquals(600, tall.getWidth());
        assertEquals(300, tall.getHeight());
        File text = new File(dir, "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a photo".getBytes());
        }
        assertNull(BitmapLoader.loadBitmap(text.getPath(), 100, 100));
        assertNull(BitmapLoader.loadBitmap(null, 100, 100));
    }
}
