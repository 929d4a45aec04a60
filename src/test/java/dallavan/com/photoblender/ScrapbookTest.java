/*
 * Robolectric tests that drive the free-layout scrapbook editor end to end, from writing test
 * photos through editing to saving and leaving. open() writes two two-coloured PNGs into Pictures,
 * starts the home screen and follows its free-style button into FunctionActivity. It then picks
 * both photos through GalleryActivity and waits for the editor's loading overlay to go away.
 * open() also sets the shared activity and canvas fields, so every test must call it before any
 * helper. The helpers tap, drag and click through the UI and let the looper settle; pixel()
 * renders the canvas and reads one colour, which the tests compare with known colours or with
 * pixels of asset images.
 */
package dallavan.com.photoblender;

import static dallavan.com.photoblender.activity.GalleryTest.idle;
import static dallavan.com.photoblender.activity.GalleryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import com.android.providers.media.MediaProvider;
import com.bumptech.glide.Glide;

import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.helper.PhotoLoader;
import dallavan.com.photoblender.activity.GalleryTest;
import dallavan.com.lib_scrapbook.customview.layout.FreeView;
import dallavan.com.lib_scrapbook.fragment.ScrapbookEditorFragment;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.activity.SaveActivity;
import s1.R;
import stickers.StickerRegistry;

@RunWith(RobolectricTestRunner.class)
public class ScrapbookTest {
    /**
     * Set by open(); every helper dereferences it, so calling a helper before open() throws a
     * NullPointerException.
     */
    private FunctionActivity activity;
    private FreeView canvas;


    /** A photo in the Pictures folder: the left half in one colour, the right half in another. */
    private static void photo(String name, int left, int right, long seconds) throws Exception {
        // The photo lives in a Scrapbook subfolder, and its parent folders are created first
        // because FileOutputStream cannot create missing directories.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Scrapbook/" + name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Canvas half = new Canvas(bitmap);
        // Clipping to x 30..60 makes drawColor paint only the right half, so the left half keeps
        // the erased colour; photo("red", RED, YELLOW, …) is red for x < 30 and yellow from x = 30
        // on.
        half.clipRect(30, 0, 60, 60);
        half.drawColor(right);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Seconds are turned into milliseconds; open() gives blue the later time, which sets the
        // gallery order the tests tap by.
        file.setLastModified(seconds * 1000);
    }


    /** Taps the photos at the positions in the gallery the intent opens, then done. */
    private void pickInGallery(Intent intent, int... positions) {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // PhotoLoader.allPhotos is static; this waits for exactly the two photos open() wrote,
        // none still loading, so the taps below land on loaded rows.
        waitFor(() -> PhotoLoader.allPhotos.size() == 2 && PhotoLoader.allPhotos.stream().noneMatch(p -> p.loading));
        RecyclerView photos = gallery.findViewById(com.app.editor.photoeditor.R.id.rv_gallery_photos);
        for (int position : positions) {
            // Tap order is pick order; a position that is not laid out gives a null view holder
            // and fails here.
            photos.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        idle(500);
        gallery.findViewById(com.app.editor.photoeditor.R.id.btn_gallery_done).performClick();
        // Robolectric does not pass results between separately built activities, so the gallery's
        // result is handed to the editor by hand with the original request intent.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        idle(100);
    }

    /**
     * From the home screen's free style button, picks a red/yellow and a blue/green photo in the
     * gallery, in that order, and waits for the editor to load them.
     */
    private ScrapbookEditorFragment open() throws Exception {
        // The media provider, the storage permissions and cleared PhotoLoader and Glide caches
        // keep one test's photos and bitmaps out of the next.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoLoader.clearCache();
        Glide.tearDown();
        // Red is stamped at 1000 s and blue at 2000 s, so blue is the newer photo.
        photo("red", Color.RED, Color.YELLOW, 1000);
        photo("blue", Color.BLUE, Color.GREEN, 2000);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(com.app.editor.photoeditor.R.id.btn_free_style_home).performClick();
        idle(100);
        // The editor is built from the intent the free-style button started, since Robolectric
        // records started activities without launching them.
        activity = Robolectric.buildActivity(FunctionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StickerRegistry.load(activity.getAssets());
        // The editor asks for photos as soon as it starts; this is that request, whose intent the
        // gallery is opened with.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // newest first: blue, red
        pickInGallery(pick.intent, 1, 0);
        ScrapbookEditorFragment fragment = (ScrapbookEditorFragment) activity.getSupportFragmentManager().findFragmentById(com.app.editor.photoeditor.R.id.content_main);
        // The null check comes first because the loading overlay may not exist yet while the
        // fragment inflates.
        waitFor(() -> activity.findViewById(R.id.rl_loading) != null && activity.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        canvas = activity.findViewById(R.id.canvas_view);
        return fragment;
    }

    private int pixel(float x, float y) {
        // Each call renders the whole view into a new bitmap, so it shows the current state; the
        // coordinates are cut down to whole pixels.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    private void touch(int action, float x, float y) {
        // Events go straight to the canvas, bypassing its parents.
        canvas.dispatchTouchEvent(GalleryTest.touch(action, x, y));
    }

    /**
     * A single MOVE jumps straight to the target; equal start and end points make this a tap,
     * which selects photos and hits handles.
     */
    private void drag(float x, float y, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        idle(10);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // One second lets panel animations and fragment transactions finish before the next check.
        idle(1000);
    }

    /** Taps a row of the open panel's list. */
    private void pick(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        ((ViewGroup) row).getChildAt(0).performClick();
        idle(1000);
    }

    private int assetCenter(String path) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(activity.getAssets().open(path));
        // The centre pixel is compared with a sticker placed in the canvas's centre, while
        // assetColor reads the top-left pixel.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int assetColor(String path) throws Exception {
        return BitmapFactory.decodeStream(activity.getAssets().open(path)).getPixel(0, 0);
    }

    @Test
    public void freeLayoutPlacesDragsScalesTurnsDeletesShufflesAndArranges() throws Exception {
        open();
        int w = canvas.getWidth();
        // The canvas starts square, so every position below is worked out from the width w alone.
        assertEquals(w, canvas.getHeight());
        // arrangement 0: a grid of two cells, each photo 85% of its cell
        float size = w / 2f * 0.85f;
        float cx = w / 4f;
        float cy = w / 2f;
        // the first photo is red on its left half
        assertEquals(Color.RED, pixel(cx - size / 4, cy));
        // Five pixels left of the second cell's centre falls in the blue left half of the blue
        // photo.
        assertEquals(Color.BLUE, pixel(3 * w / 4f - 5, cy));
        // y = 3 lies above the photo's top edge at cy − size/2, where only white background shows.
        assertEquals(Color.WHITE, pixel(cx, 3));

        // Dragging the photo's body moves it up 40 pixels, and cy follows the new centre.
        drag(cx, cy, cx, cy - 40);
        cy -= 40;
        // Red just inside the new top edge and white just past the new bottom edge show the photo
        // moved rather than grew.
        assertEquals(Color.RED, pixel(cx - size / 4, cy - size / 2 + 2));
        assertEquals(Color.WHITE, pixel(cx - size / 4, cy + size / 2 + 2));
        // the handle at the lower right corner scales and turns the selected photo
        drag(cx + size / 2, cy + size / 2, cx + size / 2 - 20, cy + size / 2 - 20);
        assertEquals(Color.WHITE, pixel(cx - size / 2 + 3, cy + size / 2 - 3));
        // Pulling the corner 20 pixels in along both axes while scaling about the centre makes the
        // half-size size/2 − 20, so the size shrinks by 40 and the old corner turns white.
        size -= 40;
        assertEquals(Color.RED, pixel(cx - size / 2 + 3, cy + size / 2 - 3));
        // half is the centre-to-corner distance; moving the handle from (+size/2, +size/2) to (0,
        // +half) keeps that distance and turns the photo 45 degrees.
        float half = size / 2 * (float) Math.sqrt(2);
        drag(cx + size / 2, cy + size / 2, cx, cy + half);
        // turned by 45 degrees: the lower left corner now points left
        assertEquals(Color.RED, pixel(cx - size / 2 - 10, cy));
        // the delete handle at the upper left corner is now straight above the centre
        drag(cx, cy - half, cx, cy - half);
        // After the delete tap both counters report one photo, and the red photo is no longer
        // drawn.
        assertEquals(1, canvas.getPhotoCount());
        assertEquals(1, canvas.getCountBitmapFromList());
        assertNotEquals(Color.RED, pixel(cx - size / 4, cy));

        click(R.id.btn_shuffle);
        // Arrangement 0 was in use before, so a changed compose index shows the shuffle took
        // effect.
        assertNotEquals(0, canvas.getComposeIndex());

        click(R.id.sl_layout);
        // The layout panel hides the bottom bar until it is closed.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bottom_bar).getVisibility());
        pick(R.id.recyclerViewBorder, 0);
        assertEquals(Color.BLUE, pixel(w * 0.2f, w / 2f));
        pick(R.id.recyclerViewBorder, 3);
        // arrangement 3 of one photo: half the canvas wide, in the middle
        assertEquals(3, canvas.getComposeIndex());
        assertEquals(Color.WHITE, pixel(w * 0.2f, w / 2f));
        assertEquals(Color.BLUE, pixel(w * 0.3f, w / 2f));
        click(R.id.iv_accept);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom_bar).getVisibility());
    }

    @Test
    public void backgroundAndBorderPreviewEachPickAcceptKeepsAndCancelReverts() throws Exception {
        open();
        int w = canvas.getWidth();
        // just left of the left photo, and between the two photos
        float gapX = w / 2f;
        float gapY = w / 8f;
        // The left photo's left edge is w/4 − size/2; with w = 800 that is 200 − 170, and 3 pixels
        // beyond it is x = 27.
        float edgeX = w / 4f - w / 2f * 0.85f / 2 - 3;
        assertEquals(Color.WHITE, pixel(edgeX, w / 2f));
        click(R.id.sl_border);
        pick(R.id.recyclerViewSignature, 1);
        // The border preview shows the top-left colour of border set 1.
        assertEquals(assetColor("stickers/border_1/0.png"), pixel(edgeX, w / 2f));
        // iv_album closes the panel with border 1 kept; after border 2 is previewed, iv_accept
        // shows border 1 again.
        click(R.id.iv_album);
        click(R.id.sl_border);
        pick(R.id.recyclerViewSignature, 2);
        assertEquals(assetColor("stickers/border_2/0.png"), pixel(edgeX, w / 2f));
        click(R.id.iv_accept);
        assertEquals(assetColor("stickers/border_1/0.png"), pixel(edgeX, w / 2f));

        click(R.id.sl_background);
        pick(R.id.recyclerViewSticker, 2);
        assertEquals(assetColor("stickers/bg_2/0.png"), pixel(gapX, gapY));
        // The corner shows the top-left colour of image 2 in the same background set, not image 0.
        assertEquals(assetColor("stickers/bg_2/2.png"), pixel(2, 2));
        // After iv_back, bg_2 stays; after bg_3 is previewed, iv_accept shows bg_2 again.
        click(R.id.iv_back);
        assertEquals(assetColor("stickers/bg_2/0.png"), pixel(gapX, gapY));
        click(R.id.sl_background);
        pick(R.id.recyclerViewSticker, 3);
        assertEquals(assetColor("stickers/bg_3/0.png"), pixel(gapX, gapY));
        click(R.id.iv_accept);
        assertEquals(assetColor("stickers/bg_2/0.png"), pixel(gapX, gapY));
    }

    @Test
    public void blurredBackgroundFollowsTheSlider() throws Exception {
        open();
        int w = canvas.getWidth();
        // the first photo's red and yellow halves meet in the middle of the background
        float x = w / 2f - 6;
        float y = w / 8f;
        assertEquals(Color.WHITE, pixel(x, y));
        // Turning the crop panel on replaces the white at this point with a blurred background
        // made from the first photo.
        click(R.id.sl_crop);
        int blurred = pixel(x, y);
        assertNotEquals(Color.WHITE, blurred);
        assertNotEquals(Color.RED, blurred);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertEquals(30, seekBar.getProgress());
        seekBar.setProgress(0);
        // setProgress does not trigger onStopTrackingTouch, so the test calls it by hand to apply
        // the new value.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // At 0 there is no blur, and a point six pixels left of the seam is plain red.
        assertEquals(Color.RED, pixel(x, y));
        seekBar.setProgress(100);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        int strong = pixel(x, y);
        // Stronger blur mixes more yellow into the red side, raising the green channel above its
        // level at 30.
        assertTrue(Color.green(strong) > Color.green(blurred));
        // iv_rotate closes the panel and keeps the chosen strength.
        click(R.id.iv_rotate);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom_bar).getVisibility());
        assertEquals(strong, pixel(x, y));
    }

    @Test
    public void stickersRatioFilterOnTheTappedPhotoAndImageEditPhoto() throws Exception {
        open();
        int w = canvas.getWidth();
        // x lies left of the first photo's centre but within its red half, since w/16 is smaller
        // than a quarter of the photo's width.
        float x = w / 4f - w / 16f;
        float y = w / 2f;
        // a sticker of the first group, then one of the second, each added in the middle
        click(R.id.sl_sticker);
        pick(R.id.stickerGrid, 0);
        // Each new sticker is placed in the middle and covers the canvas's centre; thumbnail row 1
        // switches to the second sticker group.
        assertEquals(assetCenter("stickers/sticker1/0.png"), pixel(w / 2f, w / 2f));
        pick(R.id.recyclerViewThumbnail, 1);
        pick(R.id.stickerGrid, 1);
        assertEquals(assetCenter("stickers/sticker2/1.png"), pixel(w / 2f, w / 2f));
        click(R.id.iv_close);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom_bar).getVisibility());
        // Stickers do not add to the photo count, which stays at two.
        assertEquals(2, canvas.getPhotoCount());

        click(R.id.sl_filter);
        // With no photo selected the filter refuses and shows a toast; tapping the red photo then
        // selects it.
        assertEquals(activity.getString(R.string.toast_no_bitmap), ShadowToast.getTextOfLatestToast());
        drag(x, y, x, y);
        click(R.id.sl_filter);
        RecyclerView strip = activity.findViewById(com.app.editor.photoeditor.R.id.filter_recycler);
        // Mono turns the red of the tapped photo grey, and leaves the other photo
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        int grey = pixel(x, y);
        // Equal red and green channels and a dark value mean the red turned grey; the blue photo
        // is left as it was.
        assertEquals(Color.red(grey), Color.green(grey));
        assertTrue(Color.red(grey) < 128);
        assertEquals(Color.BLUE, pixel(3 * w / 4f - 5, y));
        activity.onBackPressed();
        idle(1000);
        // Back closes the filter screen and removes its list from the view tree.
        assertEquals(null, activity.findViewById(com.app.editor.photoeditor.R.id.filter_recycler));

        click(R.id.sl_ratio);
        // The first ratio tap makes the canvas 5:4, so with w = 800 it becomes 1000 tall; the
        // second tap gives back the square, and the filter is still there.
        assertEquals(Math.round(canvas.getWidth() * 1.25f), canvas.getHeight());
        assertEquals(R.drawable.ic_ratio_5_4, shadowOf(((ImageView) activity.findViewById(R.id.tl_icon_ratio)).getDrawable()).getCreatedFromResId());
        click(R.id.sl_ratio);
        assertEquals(w, canvas.getWidth());
        assertEquals(w, canvas.getHeight());
        assertEquals(grey, pixel(x, y));

        // image edit: tapping the picture picks the photo the blurred background is made of
        click(R.id.sl_crop);
        activity.findViewById(R.id.iv_show_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Image edit asks the gallery for a single photo; position 0 is blue, the newer one.
        assertEquals(1, pick.intent.getIntExtra("EXTRA_NUM_OF_PHOTOS", 0));
        pickInGallery(pick.intent, 0);
        int blue = pixel(w / 2f, w / 8f);
        // The blurred background now comes from the blue photo, so the colour checked is
        // blue-dominant.
        assertTrue(Color.red(blue) < 40 && Color.blue(blue) > 60);
        // the check button keeps it
        click(R.id.iv_rotate);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom_bar).getVisibility());
        assertEquals(blue, pixel(w / 2f, w / 8f));
    }

    @Test
    public void saveWritesTheComposedCanvasAndOpensTheSaveScreen() throws Exception {
        open();
        // the gallery was the last screen started so far
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.btn_save);
        Intent started = null;
        // Saving is awaited for at most 300 rounds, each running the looper and sleeping, until
        // the save screen is started.
        for (int i = 0; i < 300 && started == null; i++) {
            idle(20);
            Thread.sleep(20);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());
        // The extra holds a Uri string that is read back through the content resolver.
        Uri uri = Uri.parse(started.getStringExtra("save_img_file_path"));
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // 1920 wide, the canvas's shape, the photos where they were
        assertEquals(1920, bitmap.getWidth());
        assertEquals(1920, bitmap.getHeight());
        // Scaled up, the left photo spans 72..888 with its red half up to 480, so x = 288 is red;
        // x = 1410 is just left of the blue photo's centre at 1440.
        assertEquals(Color.RED, bitmap.getPixel(1920 * 15 / 100, 1920 / 2));
        assertEquals(Color.BLUE, bitmap.getPixel(1920 * 3 / 4 - 30, 1920 / 2));
        assertEquals(Color.WHITE, bitmap.getPixel(1920 / 2, 10));
    }

    @Test
    public void backClosesTheOpenPanelThenAsksBeforeLeaving() throws Exception {
        open();
        click(R.id.sl_border);
        pick(R.id.recyclerViewSignature, 1);
        activity.onBackPressed();
        idle(1000);
        // Back cancels the border panel: the border is gone again
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom_bar).getVisibility());
        // Back cancels the panel, removing its list and bringing the bottom bar back.
        assertEquals(null, activity.findViewById(R.id.recyclerViewSignature));
        // This is the same point just left of the left photo that the border test checks.
        float edgeX = canvas.getWidth() / 4f - canvas.getWidth() / 2f * 0.85f / 2 - 3;
        assertEquals(Color.WHITE, pixel(edgeX, canvas.getWidth() / 2f));

        // With no panel open, Back shows the dialog tagged NativeAdDialog, and its OK button
        // finishes the activity.
        activity.onBackPressed();
        idle(1000);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NativeAdDialog");
        assertNotNull(dialog);
        dialog.getDialog().findViewById(singleCollageAPI.R.id.btn_ok).performClick();
        idle(500);
        assertTrue(activity.isFinishing());
    }
}
