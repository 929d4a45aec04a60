/*
 * Drives the photo editor end to end under Robolectric. Each test writes a striped 240 by 160
 * photo into Pictures and opens the editor through the home screen and the gallery. It then works
 * the tools by taps, touches and seek bars, and reads results from the shown bitmap or a snapshot
 * of a tool's view. open() sets the shared function and original fields, so it must run before any
 * helper that uses them. Every click and back first sleeps, because the editor drops taps that
 * come too close together. The pixel checks rely on the photo's known gradients and stripes.
 */
package dallavan.com.photoblender;

import static dallavan.com.photoblender.activity.GalleryTest.idle;
import static dallavan.com.photoblender.activity.GalleryTest.touch;
import static dallavan.com.photoblender.activity.GalleryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.IntPredicate;

import app.ads.ui.NativeAdDialog;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.helper.PhotoLoader;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.activity.PreviewPhotoActivity;
import dallavan.com.photoblender.activity.SaveActivity;
import dallavan.com.photoblender.custom.text.CollageView;
import dallavan.com.photoblender.custom.text.StickerItem;
import dallavan.com.photoblender.custom.text.TextItem;
import dallavan.com.photoblender.custom.text.TextItemView;
import dallavan.com.photoblender.fragment.PhotoLibraryFragment;
import dallavan.com.photoblender.fragment.TextStickerInputFragment;
import dallavan.com.photoblender.fragment.text.TextMenuFragment;
import dallavan.com.photoblender.utils.SaveImageTask;
import photoeditor.fragment.StickerEditFragment;
import stickers.StickerRegistry;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    /**
     * The editor activity that open() built. It is replaced after a recreation, so the helpers
     * always look views up on the current instance.
     */
    private FunctionActivity function;
    /** The photo as the editor first shows it. */
    private Bitmap original;

    /** Red rises left to right, blue top to bottom, green is 10 px stripes. */
    @Before
    public void setUp() throws Exception {
        // Registered, and storage permissions granted, before any screen starts, so the gallery's
        // read and the save's write are not refused.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Glide and PhotoLoader keep static state across tests. Clearing both lets
        // PhotoLoader.allPhotos start empty, which open() relies on when it waits for exactly one
        // photo.
        Glide.tearDown();
        PhotoLoader.clearCache();
        // the start loads the stickers on the process's first home screen only
        StickerRegistry.load(RuntimeEnvironment.getApplication().getAssets());
        Bitmap b = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 240; x++) {
                // For example pixel (25, 40) gets red 25 * 255 / 240 = 26, green 0 because 25 / 10
                // = 2 is even, and blue 40 * 255 / 160 = 63. Any 20 px run of a row holds ten
                // green-0 and ten green-255 pixels.
                b.setPixel(x, y, Color.rgb(x * 255 / 240, (x / 10) % 2 == 0 ? 0 : 255, y * 255 / 160));
            }
        }
        // The only file under Pictures, so the gallery lists exactly one item.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera/photo.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Home button, then the gallery's one photo, then the editor showing it. */
    private void open(int homeButton) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(homeButton).performClick();
        idle(100);
        // The intent the home button started is replayed into a real activity, so the editor runs
        // with the arguments the home screen chose.
        function = Robolectric.buildActivity(FunctionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The editor asks the gallery for a photo as it starts. That request is taken, then
        // cleared, so later getNextStartedActivity calls see only what the tests trigger.
        ShadowActivity.IntentForResult pick = shadowOf(function).getNextStartedActivityForResult();
        shadowOf(function).clearNextStartedActivities();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        // Loading is done once the single photo exists and is no longer flagged as loading;
        // tapping earlier would find no view holder.
        waitFor(() -> PhotoLoader.allPhotos.size() == 1 && !PhotoLoader.allPhotos.get(0).loading);
        idle(500);
        ((RecyclerView) gallery.findViewById(R.id.rv_gallery_photos)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(500);
        gallery.findViewById(R.id.btn_gallery_done).performClick();
        // The gallery's result intent is delivered to the editor against the same request intent
        // it sent, as if the gallery had finished.
        shadowOf(function).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        waitFor(() -> shown() != null);
        // Kept as the exact bitmap object first shown. Later checks compare either its pixels or
        // its identity with what a tool leaves on screen.
        original = shown();
        idle(600);
    }

    private Bitmap shown() {
        ImageView photo = function.findViewById(R.id.img_photo);
        // Null while the view or its drawable is absent, so waitFor can poll this before the photo
        // arrives. Once set, the drawable is assumed to be a BitmapDrawable.
        return photo == null || photo.getDrawable() == null ? null : ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    private Fragment top() {
        return function.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** The editor takes one tap per 500 ms of the wall clock. */
    private static void pause() {
        try {
            // Real wall-clock time rather than the looper's clock, since the editor's tap limit is
            // measured on the wall clock. An interruption only shortens the wait.
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }
    }

    /** Back, as the editor takes it: like its exit button. */
    private void back() {
        pause();
        // Called directly, so the activity's own back handling runs, including the exit
        // confirmation when no tool is open.
        function.onBackPressed();
        idle(600);
    }

    private void click(int id) {
        pause();
        function.findViewById(id).performClick();
        idle(600);
    }

    private void tapItem(int recyclerId, int position, int viewId) {
        RecyclerView list = function.findViewById(recyclerId);
        // Scrolling first makes the row's view holder exist; findViewHolderForAdapterPosition
        // gives null for a row that is not laid out.
        list.scrollToPosition(position);
        idle(100);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
        idle(100);
    }

    private static int diff(int a, int b) {
        // The largest per-channel difference, alpha ignored: rgb(10, 20, 30) against rgb(15, 20,
        // 10) gives 20.
        return Math.max(Math.abs(Color.red(a) - Color.red(b)),
                Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }

    private static boolean grey(int c) {
        // A colour is grey when every channel is within 5 of its own green. rgb(100, 103, 98)
        // passes; the photo's rgb(15, 255, 4) at (15, 3) fails.
        return diff(c, Color.rgb(Color.green(c), Color.green(c), Color.green(c))) < 6;
    }

    /** Spread of green over a 20 px run of row y: the stripes give about 127, a blur less. */
    private static double stripeSpread(Bitmap b, int x0, int y) {
        double sum = 0;
        double sq = 0;
        for (int x = x0; x < x0 + 20; x++) {
            int g = Color.green(b.getPixel(x, y));
            sum += g;
            sq += g * g;
        }
        // Population standard deviation, taken as the mean of squares minus the squared mean. Ten
        // 0s and ten 255s give sqrt(32512.5 - 16256.25) = 127.5; a blur pulls the values together
        // and the result down.
        return Math.sqrt(sq / 20 - (sum / 20) * (sum / 20));
    }

    private void assertOnly(int visibleTool, String title) {
        assertEquals(title, ((TextView) function.findViewById(R.id.title_lib)).getText().toString());
        for (int id : new int[]{R.id.btn_Blur, R.id.btn_Slash, R.id.btn_Mirror}) {
            // Exactly the given tool button is VISIBLE and the other two are GONE, so each home
            // entry shows only its own tool.
            assertEquals(id == visibleTool ? View.VISIBLE : View.GONE, function.findViewById(id).getVisibility());
        }
    }

    /** A tap on the seek bar at the given fraction of its track. */
    private static void seek(SeekBar bar, float fraction) {
        // The point lies on the track inside the padding: fraction 0 is the track's left end and 1
        // its right end, at half the bar's height.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, bar.getHeight() / 2f));
        idle(100);
    }

    /** The first view the tool's container holds, once the tool has loaded the photo into it. */
    private View loaded(int container) {
        ViewGroup group = function.findViewById(container);
        // Both one child and a positive width are required, because snapshot() cannot make a
        // bitmap of zero width.
        waitFor(() -> group.getChildCount() == 1 && group.getChildAt(0).getWidth() > 0);
        return group.getChildAt(0);
    }

    @Test
    public void blurFromHomeBlursAroundTheFrameInTheEditor() {
        open(R.id.btn_blur_home);
        assertOnly(R.id.btn_Blur, "Blur");
        // The original's corner is sharp, so a low spread there later is the tool's doing.
        assertTrue(stripeSpread(original, 2, 2) > 100);
        // Checks the early exit first, then opens the tool again for the real run.
        leaveBeforeThePhotoLoads(R.id.btn_Blur, R.id.btn_blur_exit);
        click(R.id.btn_Blur);
        View blur = loaded(R.id.blur_container);
        // frame 1, a disc: the centre stays sharp, a corner is blurred
        Bitmap shown = snapshot(blur);
        // A 20 px run straddling the centre row stays sharp under frame 1.
        assertTrue(stripeSpread(shown, shown.getWidth() / 2 - 10, shown.getHeight() / 2) > 100);
        double before = stripeSpread(shown, 2, 2);
        assertTrue(before < 60);
        // the slider, released at its end, blurs more
        seek(function.findViewById(R.id.blur_intencity), 1f);
        // Measured against the frame's own earlier value rather than a fixed number, so only the
        // direction and size of the change are fixed.
        assertTrue(stripeSpread(snapshot(blur), 2, 2) < before / 2);
        // frame 3, a ring: its hole is blurred too, the ring sharp
        tapItem(R.id.blur_recycler, 2, R.id.img_blur);
        click(R.id.btn_blur_save);
        Bitmap result = shown();
        assertTrue(top() instanceof PhotoLibraryFragment);
        // The saved result keeps the photo's size, so coordinates in the result and the original
        // compare directly.
        assertEquals(original.getWidth(), result.getWidth());
        assertEquals(original.getHeight(), result.getHeight());
        assertTrue(stripeSpread(result, 2, 2) < 30);
        int cx = result.getWidth() / 2;
        int cy = result.getHeight() / 2;
        assertTrue(stripeSpread(result, cx - 10, cy) < 30);
        // For the 160 px tall photo this is 120 + (int) (61.5 * 0.8) = 169. Seven rows around the
        // centre line there must match the original within 12.
        int onRing = cx + (int) (result.getHeight() / 2.6f * 0.8f);
        for (int y = cy - 3; y <= cy + 3; y++) {
            assertTrue(diff(result.getPixel(onRing, y), original.getPixel(onRing, y)) < 12);
        }
    }

    @Test
    public void flareSavesOnceTheSystemHasRecreatedTheScreen() {
        open(R.id.btn_blur_home);
        click(R.id.btn_Flare);
        // the system recreates the editor, as on a rotation (open() keeps no controller of its own)
        ActivityController<FunctionActivity> host = ReflectionHelpers.getField(shadowOf(function), "controller");
        // recreate() returns a new instance, so function is reassigned before any view is looked
        // up.
        function = host.recreate().get();
        idle(600);
        tapItem(R.id.flares_rview, 1, R.id.btn_item_flare);
        click(R.id.btn_flares_save);
        assertTrue(top() instanceof PhotoLibraryFragment);
        // Checks only that a different bitmap object is shown, not its pixels.
        assertNotSame(original, shown());
    }

    @Test
    public void splashFromHomeKeepsColourOnlyInTheShape() {
        open(R.id.btn_splash_home);
        assertOnly(R.id.btn_Slash, "Splash");
        leaveBeforeThePhotoLoads(R.id.btn_Slash, R.id.btn_splash_exit);
        click(R.id.btn_Slash);
        View splash = loaded(R.id.splash_container);
        // shape 1, a disc in the middle, keeps the colour
        Bitmap plain = snapshot(splash);
        // Five pixels right of the centre lies inside the disc and keeps its colour; (15, 3) lies
        // outside it and is greyed.
        assertFalse(grey(plain.getPixel(plain.getWidth() / 2 + 5, plain.getHeight() / 2)));
        assertTrue(grey(plain.getPixel(15, 3)));
        // the style icon: a mosaic (x 8 and 15 share a cell but lie on two stripes), dots on
        // white, then grey again
        assertTrue(diff(plain.getPixel(8, 3), plain.getPixel(15, 3)) > 60);
        tapItem(R.id.splash_rview, 0, R.id.img_stype);
        Bitmap mosaic = snapshot(splash);
        assertEquals(mosaic.getPixel(8, 3), mosaic.getPixel(15, 3));
        tapItem(R.id.splash_rview, 0, R.id.img_stype);
        assertEquals(Color.WHITE, snapshot(splash).getPixel(0, 0));
        // The style icon cycles through three looks, so the third tap restores the plain one,
        // checked against the first snapshot.
        tapItem(R.id.splash_rview, 0, R.id.img_stype);
        assertEquals(plain.getPixel(15, 3), snapshot(splash).getPixel(15, 3));
        // shape 3, a ring from 0.18 to 0.3 of the shorter side out: the colour leaves the centre
        tapItem(R.id.splash_rview, 2, R.id.img_splash);
        click(R.id.btn_splash_save);
        Bitmap result = shown();
        assertTrue(top() instanceof PhotoLibraryFragment);
        assertEquals(original.getWidth(), result.getWidth());
        // Confirms this pixel was coloured in the original, so its grey after the save is the
        // tool's doing.
        assertFalse(grey(original.getPixel(15, 3)));
        assertTrue(grey(result.getPixel(15, 3)));
        int cx = result.getWidth() / 2;
        int cy = result.getHeight() / 2;
        // 0.24 lies midway between the ring's 0.18 and 0.3; for the 160 px height that is 38 px
        // right of the centre.
        int onRing = cx + (int) (result.getHeight() * 0.24f);
        assertTrue(diff(result.getPixel(onRing, cy), original.getPixel(onRing, cy)) < 12);
        assertFalse(grey(result.getPixel(onRing, cy)));
        assertTrue(grey(result.getPixel(cx, cy)));
    }

    /** What the mirror view drew (it leaves the rest transparent), right and bottom included. */
    private static Rect drawn(Bitmap b) {
        // Starts inverted, with left and top at the far edges and right and bottom at 0, so drawn
        // pixels pull it into shape. A bitmap with nothing drawn keeps a box of negative size.
        Rect r = new Rect(b.getWidth(), b.getHeight(), 0, 0);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Only pixels above alpha 200 count, so soft, nearly transparent edges do not
                // widen the box.
                if (Color.alpha(b.getPixel(x, y)) > 200) {
                    r.union(x, y);
                }
            }
        }
        return r;
    }

    /** Each sample of the left half of r in b matches its copy mirrored in x, or turned half a
     * turn; and the copies show the photo, not a flat colour. */
    private static void assertMirrored(Bitmap b, Rect r, boolean turned) {
        int spread = 0;
        // About 9 rows and, within the left half, about 17 columns are sampled. Each sample is
        // compared with the point at the same distance from the right edge, and also from the
        // bottom when turned. With r.left = 0 and r.right = 239, x = 2 pairs with x = 237.
        for (int y = r.top + 5; y < r.bottom - 5; y += r.height() / 9) {
            for (int x = r.left + 2; x < r.centerX(); x += r.width() / 17) {
                int c = b.getPixel(x, y);
                // Tracks the largest difference from the first sample, so a flat colour that
                // trivially matches its mirror fails the final check.
                spread = Math.max(spread, diff(c, b.getPixel(r.left + 2, r.top + 5)));
                assertTrue(diff(c, b.getPixel(r.right - (x - r.left), turned ? r.bottom - (y - r.top) : y)) < 24);
            }
        }
        assertTrue(spread > 60);
    }

    @Test
    public void mirrorFromHomeShowsTheMirroredPhoto() {
        open(R.id.btn_mirror_home);
        assertOnly(R.id.btn_Mirror, "Mirror");
        click(R.id.btn_Mirror);
        View mirror = loaded(R.id.mirror_photo);
        // the first layout at 1:1: the left half and its mirror image
        Bitmap shown = snapshot(mirror);
        Rect r = drawn(shown);
        // Within 2 px, the drawn area is square at the first, 1:1 layout.
        assertEquals(r.width(), r.height(), 2);
        assertMirrored(shown, r, false);
        // a 3D frame lays its overlay (mirror_3d_1, a red ring) over the layout
        click(R.id.btn_mirror_3d);
        tapItem(R.id.mirror_recycler, 0, R.id.btn_mirror);
        shown = snapshot(mirror);
        r = drawn(shown);
        assertEquals(0xFFE53935, shown.getPixel(r.centerX(), r.top + r.height() / 40));
        // at 9:16, taller than the view, the top/bottom halves and then the four quadrants
        // shrink to its height, centred and whole
        click(R.id.btn_mirror_rario);
        tapItem(R.id.mirror_recycler, 1, R.id.txt_mirror);
        click(R.id.btn_mirror2d);
        // For positions 2 and 4 of the 2D list, the drawn area is centred across the view: the
        // left gap equals the right one within 2 px. Its width to height ratio is 9/16 within
        // 0.02.
        for (int position : new int[]{2, 4}) {
            tapItem(R.id.mirror_recycler, position, R.id.btn_mirror);
            r = drawn(snapshot(mirror));
            assertEquals(mirror.getWidth() - 1 - r.right, r.left, 2);
            assertEquals(9 / 16f, r.width() / (float) r.height(), 0.02);
        }
        // back in 2D, the last layout: the left half and its copy turned half a turn, saved at
        // the last ratio, 2:1
        click(R.id.btn_mirror2d);
        tapItem(R.id.mirror_recycler, 10, R.id.btn_mirror);
        click(R.id.btn_mirror_rario);
        tapItem(R.id.mirror_recycler, 10, R.id.txt_mirror);
        click(R.id.btn_mirror_save);
        // Compares references: the save puts a new bitmap on screen once done.
        waitFor(() -> shown() != original);
        Bitmap result = shown();
        // The width is twice the height within 3 px. The whole result, edge to edge, is then
        // checked against its copy turned half a turn.
        assertEquals(2 * result.getHeight(), result.getWidth(), 3);
        assertMirrored(result, new Rect(0, 0, result.getWidth() - 1, result.getHeight() - 1), true);
    }

    private static double brightness(Bitmap b) {
        double sum = 0;
        for (int y = 0; y < b.getHeight(); y += 4) {
            for (int x = 0; x < b.getWidth(); x += 4) {
                int c = b.getPixel(x, y);
                sum += Color.red(c) + Color.green(c) + Color.blue(c);
            }
        }
        // The mean of red + green + blue per sampled pixel, taking every fourth pixel each way.
        // The range is 0 to 765, and the striped original averages near 127 per channel.
        return sum / (b.getWidth() / 4 * (b.getHeight() / 4));
    }

    private static Bitmap snapshot(View view) {
        // The view must already be laid out with a positive size; its current drawing is copied
        // into a new bitmap of the view's size.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /** Adds the first sticker of the first group and closes its menus. */
    private StickerItem addSticker() {
        click(R.id.btn_sticker);
        tapItem(R.id.rv_sticker_child, 0, R.id.img_icon);
        // back() closes the panel the picked sticker opened. The sticker stays selected, so the
        // collage's current item is the new one.
        back();
        CollageView collage = function.findViewById(R.id.collageview_photo);
        return (StickerItem) collage.getCurrentItem();
    }

    /** Adds the text "Hi" and closes its menu. */
    private TextItemView addText() {
        click(R.id.btn_text);
        ((EditText) function.findViewById(R.id.txt_input)).setText("Hi");
        click(R.id.btn_save_input);
        CollageView collage = function.findViewById(R.id.collageview_photo);
        // Taken before back() closes the text menu. The asserts then prove the editor is on its
        // main screen with no bottom menu left.
        TextItemView text = (TextItemView) collage.getCurrentItem();
        back();
        assertTrue(top() instanceof PhotoLibraryFragment);
        assertNull(function.getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom));
        return text;
    }

    private Fragment bottom() {
        return function.getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
    }

    /** A finger put down on the editor's overlay at (x, y). */
    private void press(float x, float y) {
        // Down and up at one point, with no move between them, so the overlay reads a tap.
        function.findViewById(R.id.collageview_photo).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        function.findViewById(R.id.collageview_photo).dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        idle(600);
    }

    /** Corner i (0 top left, 1 top right, 2 bottom right) of a sticker or text on the editor's overlay. */
    private static float[] corner(TextItem item, int i) {
        // The bitmap's corner goes through the item's matrix, so it follows any drag, scale or
        // turn. Corner 1 is (bitmap width, 0) before mapping.
        float[] c = {i > 0 ? item.getBitmap().getWidth() : 0, i == 2 ? item.getBitmap().getHeight() : 0};
        item.getMatrix().mapPoints(c);
        return c;
    }

    @Test
    public void stickerPanelsCloseWhenDoneOrDeleted() {
        open(R.id.btn_splash_home);
        // the picker's Done closes it
        click(R.id.btn_sticker);
        click(R.id.btn_done);
        assertNull(bottom());
        // a picked sticker swaps the picker for its edit panel, whose Done closes it
        click(R.id.btn_sticker);
        tapItem(R.id.rv_sticker_child, 0, R.id.img_icon);
        idle(600);
        assertTrue(bottom() instanceof StickerEditFragment);
        click(R.id.btn_done);
        assertNull(bottom());
        // a selected sticker's delete handle takes it and its panel away
        CollageView collage = function.findViewById(R.id.collageview_photo);
        StickerItem sticker = (StickerItem) collage.getListItem().get(0);
        // A tap on the centre selects the sticker and reopens its edit panel. The tap on its
        // top-left corner then hits the delete handle.
        float[] c = centre(sticker);
        press(c[0], c[1]);
        assertTrue(bottom() instanceof StickerEditFragment);
        c = corner(sticker, 0);
        press(c[0], c[1]);
        assertTrue(collage.getListItem().isEmpty());
        assertNull(bottom());
    }

    @Test
    public void stickerFollowsTheFingersTheHandleAndTheEditPanel() {
        open(R.id.btn_blur_home);
        addSticker();
        // Two stickers are stacked at the same place, so a tap on their shared centre must pick
        // the top one, the second added.
        StickerItem sticker = addSticker();
        CollageView collage = function.findViewById(R.id.collageview_photo);
        // a tap on the bare photo lets go; one on the stack takes the top sticker
        press(5, 5);
        assertNull(collage.getCurrentItem());
        float[] c = centre(sticker);
        press(c[0], c[1]);
        assertSame(sticker, collage.getCurrentItem());
        assertTrue(bottom() instanceof StickerEditFragment);
        // w is the top edge's extent in x while the sticker is still unturned.
        float w = corner(sticker, 1)[0] - corner(sticker, 0)[0];
        // one finger drags it 30 px right and 20 down; two, spread from 40 to 80 px apart and
        // turned a quarter, double and turn it about its centre
        float x = c[0] + 30;
        float y = c[1] + 20;
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c[0], c[1]));
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        // The second finger goes down 40 px right of the first. ACTION_POINTER_DOWN with 1 in the
        // bits from 8 marks pointer index 1.
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), x, y, x + 40, y));
        // Moving it to 80 px straight below the first doubles the finger distance and turns the
        // line a quarter. The top edge ends vertical: x difference 0, y difference 2w.
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y, x, y + 80));
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        assertEquals(x, centre(sticker)[0], 0.5f);
        assertEquals(y, centre(sticker)[1], 0.5f);
        assertEquals(0, corner(sticker, 1)[0] - corner(sticker, 0)[0], 0.5f);
        assertEquals(2 * w, corner(sticker, 1)[1] - corner(sticker, 0)[1], 0.5f);
        // the bottom-right handle, pulled halfway to the centre, halves it
        float[] h = corner(sticker, 2);
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, h[0], h[1]));
        // Halving the handle's distance from the centre halves the size, taking the top edge from
        // 2w back to w.
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, (h[0] + x) / 2, (h[1] + y) / 2));
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, (h[0] + x) / 2, (h[1] + y) / 2));
        assertEquals(w, corner(sticker, 1)[1] - corner(sticker, 0)[1], 0.5f);
        // the panel turns it 2 degrees right, moves it 5 px up and zooms it 5 % in
        tapItem(R.id.editer_rview, 0, R.id.btn_editer_icon);
        tapItem(R.id.editer_rview, 2, R.id.btn_editer_icon);
        tapItem(R.id.editer_rview, 6, R.id.btn_editer_icon);
        // After the three panel taps, the edge that stood at 90 degrees measures 92 degrees and w
        // * 1.05, and the centre sits 5 px above y.
        float[] a = corner(sticker, 0);
        float[] b = corner(sticker, 1);
        assertEquals(w * 1.05, Math.hypot(b[0] - a[0], b[1] - a[1]), 0.5);
        assertEquals(92, Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0])), 0.1);
        assertEquals(y - 5, centre(sticker)[1], 0.5f);
        // let go by a tap beside it, the sticker leaves its panel open; the panel's buttons then
        // move no sticker
        press(5, 5);
        assertNull(collage.getCurrentItem());
        assertTrue(bottom() instanceof StickerEditFragment);
        // All eight panel buttons are tapped with no sticker selected; the corners may not move by
        // more than 0.01 px.
        for (int position = 0; position < 8; position++) {
            tapItem(R.id.editer_rview, position, R.id.btn_editer_icon);
        }
        assertEquals(a[0], corner(sticker, 0)[0], 0.01f);
        assertEquals(a[1], corner(sticker, 0)[1], 0.01f);
        assertEquals(b[0], corner(sticker, 1)[0], 0.01f);
    }

    @Test
    public void textIsCheckedStyledSizedAndRewritten() {
        open(R.id.btn_blur_home);
        CollageView collage = function.findViewById(R.id.collageview_photo);
        // the input warns at 150 letters, refuses blank text and closes adding nothing
        click(R.id.btn_text);
        EditText input = function.findViewById(R.id.txt_input);
        // 150 copies of 'a', built from a zeroed char array. The toast appears as soon as the text
        // is set, before any save.
        input.setText(new String(new char[150]).replace('\0', 'a'));
        assertEquals(function.getString(R.string.limit_characters), ShadowToast.getTextOfLatestToast());
        input.setText("   ");
        click(R.id.btn_save_input);
        // Text of only spaces is refused with this toast, so blank text never becomes an item.
        assertEquals("Text cannot empty!", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_close_input);
        assertTrue(top() instanceof PhotoLibraryFragment);
        assertTrue(collage.getListItem().isEmpty());

        click(R.id.btn_text);
        ((EditText) function.findViewById(R.id.txt_input)).setText("Hi");
        click(R.id.btn_save_input);
        TextItemView text = (TextItemView) collage.getCurrentItem();
        // the menu opens on the fonts: the bundled one
        tapItem(R.id.rv_font, 1, R.id.btn_font);
        // Position 1 is the bundled font, so the paint's typeface is no longer the default.
        assertNotEquals(Typeface.DEFAULT, text.getPaint().getTypeface());
        // a pattern, then a colour in its place
        click(R.id.tab_text_style);
        tapItem(R.id.recycle_view_pattenr, 0, R.id.img_text_pattern);
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);
        // Colour position 2 sets the paint to 0xFFE53935 and drops the pattern's shader, so a
        // colour and a pattern never apply together.
        tapItem(R.id.recycle_view, 2, R.id.view_text_color);
        assertEquals(0xFFE53935, text.getPaint().getColor());
        assertNull(text.getPaint().getShader());
        // size and padding start from the text's own; 44 is twice as high, padding 10 adds 20 dp
        click(R.id.tab_text_size);
        SeekBar size = function.findViewById(R.id.sb_size_text);
        // The bar's progress is the text size minus 14: the starting 22 reads 8, and 44 is set as
        // 30.
        assertEquals(22 - 14, size.getProgress());
        int height = text.getBitmap().getHeight();
        size.setProgress(44 - 14);
        // The item's bitmap is measured, not the paint; doubling the size must give more than 1.8
        // times the height.
        assertTrue(text.getBitmap().getHeight() > height * 1.8);
        int width = text.getBitmap().getWidth();
        ((SeekBar) function.findViewById(R.id.sb_padding_text)).setProgress(10);
        // Padding 10 widens the bitmap by 20 dp, converted to pixels by the display density,
        // within 1 px.
        assertEquals(width + 20 * function.getResources().getDisplayMetrics().density, text.getBitmap().getWidth(), 1);
        // the menu's close lets go of the text
        click(R.id.btn_close_text_menu);
        assertNull(bottom());
        assertNull(collage.getCurrentItem());

        // picked again, its edit handle opens the input with the text and the menu closed;
        // saving puts the new text in its place
        float[] c = centre(text);
        press(c[0], c[1]);
        assertTrue(bottom() instanceof TextMenuFragment);
        // The top-right corner is the edit handle: it swaps the menu for the input, filled with
        // the current text.
        c = corner(text, 1);
        press(c[0], c[1]);
        assertTrue(top() instanceof TextStickerInputFragment);
        assertNull(bottom());
        input = function.findViewById(R.id.txt_input);
        assertEquals("Hi", input.getText().toString());
        input.setText("Bye");
        click(R.id.btn_save_input);
        // The same item object now holds Bye and the list still has one entry, so the edit
        // replaced the text rather than adding one.
        assertSame(text, collage.getCurrentItem());
        assertEquals("Bye", text.getText());
        assertEquals(1, collage.getListItem().size());

        // let go by a tap beside it, the text leaves its menu open; a font or a pattern picked
        // there goes to no text
        c = centre(text);
        // The first tap beside clears any selection. The centre tap picks the text and opens its
        // menu, and the last tap lets go while the menu stays open.
        press(5, 5);
        press(c[0], c[1]);
        press(5, 5);
        assertNull(collage.getCurrentItem());
        assertTrue(bottom() instanceof TextMenuFragment);
        Typeface font = text.getPaint().getTypeface();
        tapItem(R.id.rv_font, 0, R.id.btn_font);
        click(R.id.tab_text_style);
        tapItem(R.id.recycle_view_pattenr, 0, R.id.img_text_pattern);
        // Typeface and shader are unchanged after both picks.
        assertSame(font, text.getPaint().getTypeface());
        assertNull(text.getPaint().getShader());
    }

    /** Opens a tool and leaves it before its photo has loaded: the load ends quietly and its dialog goes. */
    private void leaveBeforeThePhotoLoads(int tool, int exit) {
        // AsyncTask work is queued in a paused executor, so the tool's load has not run when exit
        // is clicked. runAll then runs it after the tool is gone.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        click(tool);
        click(exit);
        loads.runAll();
        // Null restores the default executor for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(null);
        idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Where the centre of a sticker or text lies on the editor's overlay. */
    private static float[] centre(TextItem item) {
        // The middle of the item's bitmap, mapped through its matrix into overlay coordinates.
        float[] c = {item.getBitmap().getWidth() / 2f, item.getBitmap().getHeight() / 2f};
        item.getMatrix().mapPoints(c);
        return c;
    }

    @Test
    public void eachToolOfTheEditorAppliesToTheShownPhoto() {
        open(R.id.btn_blur_home);
        // edit: a 1:1 crop, flipped, then turned a quarter clockwise: red now falls downwards
        // and blue leftwards
        click(R.id.btn_Edit);
        // Row 3 of the ratio list is the 1:1 crop; viewId 0 taps the whole row.
        tapItem(R.id.recycler_ratio, 3, 0);
        click(R.id.ic_flip);
        click(R.id.ic_rotate90);
        click(R.id.btn_crop_done);
        assertTrue(top() instanceof PhotoLibraryFragment);
        Bitmap crop = shown();
        int n = crop.getWidth();
        assertEquals(n, crop.getHeight());
        // Tracing the turns: the flip puts high red on the left, then the quarter turn clockwise
        // moves the left edge to the top and the bottom edge to the left. Top centre against
        // bottom centre, and left against right, must differ by over 60.
        assertTrue(Color.red(crop.getPixel(n / 2, 2)) > Color.red(crop.getPixel(n / 2, n - 3)) + 60);
        assertTrue(Color.blue(crop.getPixel(2, n / 2)) > Color.blue(crop.getPixel(n - 3, n / 2)) + 60);

        // overlay: texture 1 screened at half opacity brightens the photo
        click(R.id.btn_Overlay);
        tapItem(R.id.overlay_recycler, 1, R.id.btn_item_overlay);
        ((SeekBar) function.findViewById(R.id.overlay_seekbar)).setProgress(50);
        click(R.id.btn_overlay_save);
        assertTrue(top() instanceof PhotoLibraryFragment);
        // The mean over all three channels must rise by more than 30 of its 0 to 765 range.
        assertTrue(brightness(shown()) > brightness(original) + 30);

        // filter: the strip stays open until Back; Mono greys the photo
        click(R.id.btn_Filter);
        tapItem(R.id.filter_recycler, 1, 0);
        // The filter strip has no save button: Back returns to the main screen, with the picked
        // filter on the photo.
        back();
        assertTrue(top() instanceof PhotoLibraryFragment);
        Bitmap mono = shown();
        // Two far-apart pixels, near the top-left and bottom-right corners, are both grey.
        assertTrue(grey(mono.getPixel(15, 3)) && grey(mono.getPixel(mono.getWidth() - 5, mono.getHeight() - 5)));

        // flare: a light placed left of the middle
        click(R.id.btn_Flare);
        tapItem(R.id.flares_rview, 1, R.id.btn_item_flare);
        View flare = function.findViewById(R.id.flare_view);
        long now = SystemClock.uptimeMillis();
        // A raw down event at 30 % across and half way down the flare view places the light there.
        flare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                flare.getWidth() * 0.3f, flare.getHeight() * 0.5f, 0));
        click(R.id.btn_flares_save);
        Bitmap flared = shown();
        assertNotSame(mono, flared);
        // The same fractions of the saved bitmap. The light must change that pixel by more than 30
        // and leave it coloured on the grey photo.
        int fx = (int) (flared.getWidth() * 0.3f);
        int fy = flared.getHeight() / 2;
        assertTrue(diff(flared.getPixel(fx, fy), mono.getPixel(fx, fy)) > 30);
        assertFalse(grey(flared.getPixel(fx, fy)));

        // a sticker, then a text, stand on the photo
        CollageView collage = function.findViewById(R.id.collageview_photo);
        StickerItem sticker = addSticker();
        Bitmap art = sticker.getBitmap();
        float[] c = centre(sticker);
        // On a snapshot of the overlay, the pixel under the sticker's centre matches the art's own
        // centre within 12.
        assertTrue(diff(snapshot(collage).getPixel((int) c[0], (int) c[1]), art.getPixel(art.getWidth() / 2, art.getHeight() / 2)) < 12);
        TextItemView text = addText();
        assertEquals("Hi", text.getText());
        assertEquals(2, collage.getListItem().size());
    }

    @Test
    public void resetBringsBackTheOriginalAndExitAsksBeforeClosing() {
        open(R.id.btn_mirror_home);
        click(R.id.btn_Filter);
        tapItem(R.id.filter_recycler, 1, 0);
        back();
        // sameAs compares pixels, so the filter's change is confirmed before the reset.
        assertFalse(shown().sameAs(original));
        click(R.id.btn_library_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(shown().sameAs(original));

        // Back asks as the exit button does; cancel stays, OK closes
        back();
        // Back on the main screen shows the same confirm dialog as the exit button, found by its
        // fragment tag.
        NativeAdDialog ask = (NativeAdDialog) function.getSupportFragmentManager().findFragmentByTag("NativeAdDialog");
        ask.getDialog().findViewById(R.id.btn_cancel).performClick();
        idle(100);
        assertFalse(function.isFinishing());
        click(R.id.btn_library_exit);
        ask = (NativeAdDialog) function.getSupportFragmentManager().findFragmentByTag("NativeAdDialog");
        ask.getDialog().findViewById(R.id.btn_ok).performClick();
        idle(100);
        assertTrue(function.isFinishing());
    }

    /** Pixels of b inside the box of item (mapped by scale) for which test holds. */
    private static int count(Bitmap b, TextItem item, float scale, IntPredicate test) {
        // The item's bitmap bounds are mapped through its matrix to the overlay, then multiplied
        // by scale into photo pixels and clamped to b.
        RectF box = new RectF(0, 0, item.getBitmap().getWidth(), item.getBitmap().getHeight());
        item.getMatrix().mapRect(box);
        int n = 0;
        for (int y = Math.max(0, (int) (box.top * scale)); y < Math.min(b.getHeight(), box.bottom * scale); y++) {
            for (int x = Math.max(0, (int) (box.left * scale)); x < Math.min(b.getWidth(), box.right * scale); x++) {
                if (test.test(b.getPixel(x, y))) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void saveWritesThePictureWithStickerAndTextAndOpensTheSaveScreen() throws Exception {
        open(R.id.btn_splash_home);
        // a sticker, its panel's opacity slider 45 % along
        click(R.id.btn_sticker);
        tapItem(R.id.rv_sticker_child, 0, R.id.img_icon);
        CollageView collage = function.findViewById(R.id.collageview_photo);
        StickerItem sticker = (StickerItem) collage.getCurrentItem();
        SeekBar opacity = function.findViewById(R.id.sticker_opacity_seekbar);
        seek(opacity, 0.45f);
        int alpha = sticker.getAlpha();
        // The sticker's alpha is the bar's progress plus 20; a tap 45 % along lands it between 100
        // and 140.
        assertEquals(opacity.getProgress() + 20, alpha);
        assertTrue(alpha > 100 && alpha < 140);
        back();
        // A pixel a fifth down the sticker's art, read before the text is added over the sticker's
        // middle.
        int art = sticker.getBitmap().getPixel(sticker.getBitmap().getWidth() / 2, sticker.getBitmap().getHeight() / 5);
        TextItemView text = addText();
        Bitmap photo = shown();
        // The collage view and the photo bitmap differ in size, so overlay coordinates are
        // multiplied by this to reach photo pixels.
        float scale = photo.getWidth() / (float) collage.getWidth();
        IntPredicate white = c -> Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c))) > 180;
        // Before saving, no near-white pixel lies in the text's box on the photo itself: the text
        // exists only on the overlay.
        assertEquals(0, count(photo, text, scale, white));

        click(R.id.btn_library_save);
        waitFor(() -> shadowOf(function).peekNextStartedActivity() != null);
        Intent saveIntent = shadowOf(function).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saveIntent.getComponent().getClassName());
        // The extra holds a content uri as a string; its DATA column gives the file path.
        Uri uri = Uri.parse(saveIntent.getStringExtra("save_img_file_path"));
        String path;
        try (Cursor row = function.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            path = row.getString(0);
        }
        // the media store puts it in Pictures/<app folder> of the shared storage
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/PhotoEditor");
        assertEquals(folder.getPath(), new File(path).getParent());
        assertTrue(path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(photo.getWidth(), saved.getWidth());
        assertEquals(photo.getHeight(), saved.getHeight());
        assertEquals(photo.getPixel(2, 2), saved.getPixel(2, 2));
        // After saving, more than 20 near-white pixels fall in the text's box, so the text was
        // drawn into the file.
        assertTrue(count(saved, text, scale, white) > 20);
        // the sticker over the photo at its opacity, a fifth down from its top (the text
        // covers its middle)
        float[] c = {sticker.getBitmap().getWidth() / 2f, sticker.getBitmap().getHeight() / 5f};
        sticker.getMatrix().mapPoints(c);
        int under = photo.getPixel((int) (c[0] * scale), (int) (c[1] * scale));
        int got = saved.getPixel((int) (c[0] * scale), (int) (c[1] * scale));
        // Shifts 0, 8 and 16 pick blue, green and red; alpha is not checked. Each channel must
        // equal the source-over blend within 4: with o = 255, u = 0 and alpha 120, (255 * 120 + 0)
        // / 255 = 120.
        for (int shift = 0; shift <= 16; shift += 8) {
            int o = art >> shift & 255;
            int u = under >> shift & 255;
            assertEquals((o * alpha + u * (255 - alpha)) / 255, got >> shift & 255, 4);
        }

        // the save screen shows it, shares it and previews it
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, saveIntent).setup().get();
        waitFor(() -> save.<ImageView>findViewById(R.id.iv_preview).getDrawable() != null);
        save.findViewById(R.id.btn_preview_share).performClick();
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // With no app of that package installed, the button only shows a toast. Once a package of
        // that name is installed, it sends the same stream straight to it.
        save.findViewById(R.id.btn_share_instar).performClick();
        assertEquals(save.getString(R.string.need_install_app), ShadowToast.getTextOfLatestToast());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(save.getPackageManager()).installPackage(instagram);
        save.findViewById(R.id.btn_share_instar).performClick();
        send = shadowOf(save).getNextStartedActivity();
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        save.findViewById(R.id.iv_preview).performClick();
        Intent previewIntent = shadowOf(save).getNextStartedActivity();
        assertEquals(PreviewPhotoActivity.class.getName(), previewIntent.getComponent().getClassName());
        PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class, previewIntent).setup().get();
        waitFor(() -> preview.<ImageView>findViewById(R.id.iv_photo_preview).getDrawable() != null);

        save.findViewById(R.id.btn_save_home).performClick();
        Intent home = shadowOf(save).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(save.isFinishing());
    }

    @Test
    public void anUnreadablePhotoClosesTheEditorAndAMissingPictureIsNotSaved() throws Exception {
        // A file of plain text bytes under a photo's name: the editor cannot decode it, shows
        // imgerror and finishes.
        FunctionActivity activity = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        File notes = new File(activity.getCacheDir(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a photo".getBytes());
        }
        PhotoModel picked = new PhotoModel();
        picked.filePath = notes.getPath();
        Bundle args = new Bundle();
        args.putInt("photo_type", 3);
        args.putParcelable("PICK_IMAGE_MODEL", picked);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_main, PhotoLibraryFragment.newInstance(args)).commit();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.imgerror), ShadowToast.getTextOfLatestToast());

        boolean[] reported = new boolean[1];
        // With a null picture the task shows save_image_failed and never calls back with a uri.
        new SaveImageTask(activity, null, 3, uri -> reported[0] = true).execute();
        waitFor(() -> activity.getString(R.string.save_image_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reported[0]);
    }

    @Test
    public void leavingTheEditorWhileItLoadsLeavesNoTaskBehind() {
        ActivityController<FunctionActivity> controller = Robolectric.buildActivity(FunctionActivity.class).setup();
        FunctionActivity activity = controller.get();
        PhotoModel picked = new PhotoModel();
        picked.filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera/photo.png").getPath();
        Bundle args = new Bundle();
        args.putInt("photo_type", 6);
        args.putParcelable("PICK_IMAGE_MODEL", picked);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_main, PhotoLibraryFragment.newInstance(args)).commitNow();
        activity.findViewById(R.id.btn_Mirror).performClick();
        // Runs the tool's pending fragment transaction, so its load has begun before the screen is
        // taken away.
        activity.getSupportFragmentManager().executePendingTransactions();
        // the system takes the screen away (a turn, say) while the editor and the mirror load,
        // within the editor's first 200 ms
        controller.pause().stop().destroy();
        pause();
        // pause() and idle(600) let any load still running finish after the screen is destroyed;
        // no dialog may be left showing.
        idle(600);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
