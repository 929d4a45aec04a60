package dallavan.com.photoblender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import dallavan.com.lib_scrapbook.customview.layout.FreeView;
import dallavan.com.lib_scrapbook.fragment.ScrapbookEditorFragment;
import dallavan.com.photoblender.activity.FunctionActivity;
import s1.R;
import stickers.StickerRegistry;

@RunWith(RobolectricTestRunner.class)
public class ScrapbookTest {
    private FunctionActivity activity;
    private FreeView canvas;
    private final ArrayList<Bitmap> saved = new ArrayList<>();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A photo file: the left half in one colour, the right half in another. */
    private File photo(String name, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int y = 0; y < 60; y++) {
            for (int x = 30; x < 60; x++) {
                bitmap.setPixel(x, y, right);
            }
        }
        File file = new File(activity.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the editor on a red and a blue photo and waits for them to load. */
    private ScrapbookEditorFragment open() throws Exception {
        activity = Robolectric.buildActivity(FunctionActivity.class, new Intent().putExtra("0x00", 0)).setup().get();
        StickerRegistry.load(activity.getAssets());
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(photo("red", Color.RED, Color.YELLOW)));
        uris.add(Uri.fromFile(photo("blue", Color.BLUE, Color.GREEN)));
        ScrapbookEditorFragment fragment = ScrapbookEditorFragment.newInstance(null, uris, new ScrapbookEditorFragment.ComposeCallback() {
            @Override
            public void onReady() {
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                saved.add(bitmap);
            }
        }, null);
        activity.getSupportFragmentManager().beginTransaction().replace(com.app.editor.photoeditor.R.id.content_main, fragment).commit();
        View loading = null;
        for (int i = 0; i < 100 && (loading == null || loading.getVisibility() == View.VISIBLE); i++) {
            idle(50);
            SystemClock.sleep(20);
            loading = activity.findViewById(R.id.rl_loading);
        }
        idle(500);
        canvas = activity.findViewById(R.id.canvas_view);
        return fragment;
    }

    private int pixel(float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    private void touch(int action, float x, float y) {
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void drag(float x, float y, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        idle(10);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(1000);
    }

    /** Taps a row of the open panel's list. */
    private void pick(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        ((ViewGroup) row).getChildAt(0).performClick();
        idle(1000);
    }

    private int assetColor(String path) throws Exception {
        return BitmapFactory.decodeStream(activity.getAssets().open(path)).getPixel(0, 0);
    }

    @Test
    public void freeLayoutPlacesDragsScalesTurnsDeletesShufflesAndArranges() throws Exception {
        open();
        int w = canvas.getWidth();
        assertEquals(w, canvas.getHeight());
        // arrangement 0: a grid of two cells, each photo 85% of its cell
        float size = w / 2f * 0.85f, cx = w / 4f, cy = w / 2f;
        // the first photo is red on its left half
        assertEquals(Color.RED, pixel(cx - size / 4, cy));
        assertEquals(Color.BLUE, pixel(3 * w / 4f - 5, cy));
        assertEquals(Color.WHITE, pixel(cx, 3));

        drag(cx, cy, cx, cy - 40);
        cy -= 40;
        assertEquals(Color.RED, pixel(cx - size / 4, cy - size / 2 + 2));
        assertEquals(Color.WHITE, pixel(cx - size / 4, cy + size / 2 + 2));
        // the handle at the lower right corner scales and turns the selected photo
        drag(cx + size / 2, cy + size / 2, cx + size / 2 - 20, cy + size / 2 - 20);
        assertEquals(Color.WHITE, pixel(cx - size / 2 + 3, cy + size / 2 - 3));
        size -= 40;
        assertEquals(Color.RED, pixel(cx - size / 2 + 3, cy + size / 2 - 3));
        float half = size / 2 * (float) Math.sqrt(2);
        drag(cx + size / 2, cy + size / 2, cx, cy + half);
        // turned by 45 degrees: the lower left corner now points left
        assertEquals(Color.RED, pixel(cx - size / 2 - 10, cy));
        // the delete handle at the upper left corner is now straight above the centre
        drag(cx, cy - half, cx, cy - half);
        assertEquals(1, canvas.getStickerFreeCount());
        assertEquals(1, canvas.getCountBitmapFromList());
        assertNotEquals(Color.RED, pixel(cx - size / 4, cy));

        click(R.id.btn_shuffle);
        assertNotEquals(0, canvas.getComposeIndex());

        click(R.id.sl_layout);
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
        float gapX = w / 2f, gapY = w / 8f, edgeX = w / 4f - w / 2f * 0.85f / 2 - 3;
        assertEquals(Color.WHITE, pixel(edgeX, w / 2f));
        click(R.id.sl_border);
        pick(R.id.recyclerViewSignature, 1);
        assertEquals(assetColor("stickers/border_1/0.png"), pixel(edgeX, w / 2f));
        click(R.id.iv_album);
        click(R.id.sl_border);
        pick(R.id.recyclerViewSignature, 2);
        assertEquals(assetColor("stickers/border_2/0.png"), pixel(edgeX, w / 2f));
        click(R.id.iv_accept);
        assertEquals(assetColor("stickers/border_1/0.png"), pixel(edgeX, w / 2f));

        click(R.id.sl_background);
        pick(R.id.recyclerViewSticker, 2);
        assertEquals(assetColor("stickers/bg_2/0.png"), pixel(gapX, gapY));
        assertEquals(assetColor("stickers/bg_2/2.png"), pixel(2, 2));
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
        float x = w / 2f - 6, y = w / 8f;
        assertEquals(Color.WHITE, pixel(x, y));
        click(R.id.sl_crop);
        int blurred = pixel(x, y);
        assertNotEquals(Color.WHITE, blurred);
        assertNotEquals(Color.RED, blurred);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertEquals(30, seekBar.getProgress());
        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(Color.RED, pixel(x, y));
        seekBar.setProgress(100);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        int strong = pixel(x, y);
        assertTrue(Color.green(strong) > Color.green(blurred));
        click(R.id.iv_rotate);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom_bar).getVisibility());
        assertEquals(strong, pixel(x, y));
    }

    @Test
    public void ratioTogglesAndFilterWorksOnTheTappedPhoto() throws Exception {
        open();
        int w = canvas.getWidth();
        float x = w / 4f - w / 16f, y = w / 2f;
        click(R.id.sl_filter);
        assertEquals(activity.getString(R.string.toast_no_bitmap), ShadowToast.getTextOfLatestToast());
        drag(x, y, x, y);
        click(R.id.sl_filter);
        RecyclerView strip = activity.findViewById(com.app.editor.photoeditor.R.id.filter_recycler);
        // Mono turns the red of the tapped photo grey, and leaves the other photo
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        int grey = pixel(x, y);
        assertEquals(Color.red(grey), Color.green(grey));
        assertTrue(Color.red(grey) < 128);
        assertEquals(Color.BLUE, pixel(3 * w / 4f - 5, y));
        activity.onBackPressed();
        idle(1000);
        assertEquals(null, activity.findViewById(com.app.editor.photoeditor.R.id.filter_recycler));

        click(R.id.sl_ratio);
        assertEquals(Math.round(canvas.getWidth() * 1.25f), canvas.getHeight());
        assertEquals(R.drawable.ic_ratio_5_4, shadowOf(((ImageView) activity.findViewById(R.id.tl_icon_ratio)).getDrawable()).getCreatedFromResId());
        click(R.id.sl_ratio);
        assertEquals(w, canvas.getWidth());
        assertEquals(w, canvas.getHeight());
        assertEquals(grey, pixel(x, y));
    }

    @Test
    public void saveHandsTheComposedCanvasBack() throws Exception {
        open();
        int w = canvas.getWidth();
        click(R.id.btn_save);
        assertEquals(1, saved.size());
        Bitmap bitmap = saved.get(0);
        assertEquals(1920, bitmap.getWidth());
        assertEquals(1920, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(1920 * 15 / 100, 1920 / 2));
        assertEquals(Color.BLUE, bitmap.getPixel(1920 * 3 / 4 - 30, 1920 / 2));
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
        assertEquals(null, activity.findViewById(R.id.recyclerViewSignature));
        float edgeX = canvas.getWidth() / 4f - canvas.getWidth() / 2f * 0.85f / 2 - 3;
        assertEquals(Color.WHITE, pixel(edgeX, canvas.getWidth() / 2f));

        activity.onBackPressed();
        idle(1000);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NativeAdDialog");
        assertNotNull(dialog);
        dialog.getDialog().findViewById(singleCollageAPI.R.id.btn_ok).performClick();
        idle(500);
        assertTrue(activity.isFinishing());
    }
}
