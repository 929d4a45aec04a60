package dallavan.com.photoblender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.adapter.collage.FontAdapter;
import dallavan.com.photoblender.adapter.sticker.StickerAdapter;
import dallavan.com.photoblender.adapter.sticker.StickerOperationAdapter;
import dallavan.com.photoblender.custom.text.CollageView;
import dallavan.com.photoblender.custom.text.StickerItem;
import dallavan.com.photoblender.custom.text.TextItem;
import dallavan.com.photoblender.custom.text.TextItemView;
import dallavan.com.photoblender.fragment.CropBackgroundFragment;
import dallavan.com.photoblender.fragment.CropFragment;
import dallavan.com.photoblender.fragment.StickerFragment;
import dallavan.com.photoblender.fragment.TextStickerInputFragment;
import dallavan.com.photoblender.fragment.text.TextMenuFragment;
import dallavan.com.photoblender.fragment.text.TextSizeFragment;
import dallavan.com.photoblender.fragment.text.TextStyleFragment;
import photoeditor.fragment.StickerEditFragment;
import stickers.StickerRegistry;

@RunWith(RobolectricTestRunner.class)
public class StickerTextTest {
    private FragmentActivity activity;
    private CollageView collage;
    private Host host;
    private int menuId;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** FunctionActivity with a 300x300 photo under the overlay and a menu container, as the editors lay them out. */
    @Before
    public void setUp() throws IOException {
        StickerRegistry.load(org.robolectric.RuntimeEnvironment.getApplication().getAssets());
        activity = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        FrameLayout content = activity.findViewById(R.id.content_main);
        collage = new CollageView(activity, null);
        ImageView photo = new ImageView(activity);
        photo.setImageBitmap(solid(300, 300, Color.DKGRAY));
        collage.addView(photo, new FrameLayout.LayoutParams(300, 300));
        content.addView(collage, new FrameLayout.LayoutParams(300, 300));
        FrameLayout menu = new FrameLayout(activity);
        menuId = View.generateViewId();
        menu.setId(menuId);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 320;
        content.addView(menu, lp);
        host = new Host();
        layout();
    }

    private void layout() {
        idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    private void show(int container, Fragment fragment) {
        add(container, fragment);
        layout();
    }

    private void add(int container, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(container, fragment).addToBackStack(null).commit();
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float[] corners(TextItem item) {
        Bitmap b = item.getBitmap();
        float[] p = {0, 0, b.getWidth(), 0, b.getWidth(), b.getHeight(), b.getWidth() / 2f, b.getHeight() / 2f};
        item.getMatrix().mapPoints(p);
        return p;
    }

    /** The picture as the editors save it: photo, stickers with their alpha, then texts with their paint. */
    private Bitmap render() {
        Bitmap out = solid(300, 300, Color.DKGRAY);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        for (TextItem item : collage.getListItem()) {
            if (item instanceof StickerItem) {
                paint.setAlpha(((StickerItem) item).getAlpha());
                canvas.drawBitmap(item.getBitmap(), item.getMatrix(), paint);
            }
        }
        for (TextItem item : collage.getListItem()) {
            if (item instanceof TextItemView) {
                Paint p = ((TextItemView) item).getPaint();
                Paint textPaint = new Paint();
                textPaint.setColor(p.getColor());
                textPaint.setShader(p.getShader());
                canvas.drawBitmap(item.getBitmap(), item.getMatrix(), textPaint);
            }
        }
        return out;
    }

    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == color) n++;
        return n;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void stickerIsPickedMovedScaledTurnedSavedAndDeleted() {
        ArrayList<String> bar = new ArrayList<>();
        for (int i = 1; i <= 13; i++) bar.add(StickerRegistry.stickerGroups.get("sticker" + i).get(0));
        show(menuId, StickerFragment.newInstance(null, bar, host, host, 0));
        RecyclerView groups = activity.findViewById(R.id.sticker_rview);
        RecyclerView grid = activity.findViewById(R.id.rv_sticker_child);
        row(groups, 1).findViewById(R.id.btn_icon_sticker).performClick();
        layout();
        row(grid, 0).findViewById(R.id.img_icon).performClick();
        assertEquals("stickers/sticker2/0.png", host.paths.get(0));
        StickerItem sticker = (StickerItem) collage.getCurrentItem();
        assertEquals("selected:" + sticker, host.events.get(0));
        float[] c = corners(sticker);
        assertEquals(150, c[6], 0.5f);
        assertEquals(60, c[2] - c[0], 0.5f);

        touch(MotionEvent.ACTION_DOWN, 150, 150);
        touch(MotionEvent.ACTION_MOVE, 180, 170);
        touch(MotionEvent.ACTION_UP, 180, 170);
        c = corners(sticker);
        assertEquals(180, c[6], 0.5f);
        assertEquals(170, c[7], 0.5f);
        // two fingers spread from 40 to 80 px apart and turn a quarter
        touch(MotionEvent.ACTION_DOWN, 160, 170);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 170, 200, 170);
        touch(MotionEvent.ACTION_MOVE, 160, 170, 160, 250);
        c = corners(sticker);
        assertEquals(120, Math.hypot(c[2] - c[0], c[3] - c[1]), 0.5f);
        assertEquals(0, c[2] - c[0], 0.5f);

        // the edit panel: turn right 2 degrees, up 5 px, zoom in 5 %, then the opacity slider
        show(menuId, StickerEditFragment.newInstance(null, host, host, sticker.getAlpha()));
        RecyclerView tools = activity.findViewById(R.id.editer_rview);
        row(tools, 0).findViewById(R.id.btn_editer_icon).performClick();
        row(tools, 2).findViewById(R.id.btn_editer_icon).performClick();
        row(tools, 6).findViewById(R.id.btn_editer_icon).performClick();
        float[] e = corners(sticker);
        assertEquals(c[7] - 5, e[7], 0.5f);
        assertEquals(120 * 1.05, Math.hypot(e[2] - e[0], e[3] - e[1]), 0.5f);
        assertEquals(92, Math.toDegrees(Math.atan2(e[3] - e[1], e[2] - e[0])), 0.1);
        SeekBar opacity = activity.findViewById(R.id.sticker_opacity_seekbar);
        assertEquals(255 - 20, opacity.getProgress());
        long t = SystemClock.uptimeMillis();
        float x = opacity.getPaddingLeft() + (opacity.getWidth() - opacity.getPaddingLeft() - opacity.getPaddingRight()) * 0.45f;
        opacity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        opacity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
        int alpha = sticker.getAlpha();
        assertEquals(opacity.getProgress() + 20, alpha);
        assertTrue(alpha > 100 && alpha < 140);

        c = e;
        Bitmap saved = render();
        int inside = saved.getPixel((int) c[6], (int) c[7]);
        // the orange sticker at that alpha over the grey photo
        assertEquals((0xFB * alpha + 0x44 * (255 - alpha)) / 255, Color.red(inside), 3);
        assertEquals((0x8C * alpha + 0x44 * (255 - alpha)) / 255, Color.green(inside), 3);
        assertEquals(Color.DKGRAY, saved.getPixel(5, 5));

        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        assertTrue(collage.getListItem().isEmpty());
        assertNull(collage.getCurrentItem());
        assertEquals("deleted:" + sticker, host.events.get(host.events.size() - 1));
    }

    @Test
    public void textIsEnteredStyledEditedAndSaved() {
        show(R.id.content_main, TextStickerInputFragment.newInstance(host, null, false));
        EditText input = activity.findViewById(R.id.txt_input);
        input.setText("   ");
        activity.findViewById(R.id.btn_save_input).performClick();
        assertEquals("Text cannot empty!", ShadowToast.getTextOfLatestToast());
        assertTrue(collage.getListItem().isEmpty());
        input.setText("Hi");
        activity.findViewById(R.id.btn_save_input).performClick();
        layout();
        TextItemView text = (TextItemView) collage.getCurrentItem();
        assertEquals("Hi", text.getText());
        assertEquals(Color.WHITE, text.getPaint().getColor());

        // font tab: the bundled font
        RecyclerView fonts = activity.findViewById(R.id.rv_font);
        row(fonts, 1).findViewById(R.id.btn_font).performClick();
        assertNotEquals(Typeface.DEFAULT, text.getPaint().getTypeface());
        // colour and pattern
        activity.findViewById(R.id.tab_text_style).performClick();
        layout();
        row((RecyclerView) activity.findViewById(R.id.recycle_view), 2).findViewById(R.id.view_text_color).performClick();
        assertEquals(0xFFE53935, text.getPaint().getColor());
        row((RecyclerView) activity.findViewById(R.id.recycle_view_pattenr), 0).findViewById(R.id.img_text_pattern).performClick();
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);
        host.onColorPicked(0xFFE53935);
        assertNull(text.getPaint().getShader());
        // size and padding start from the item's values
        activity.findViewById(R.id.tab_text_size).performClick();
        layout();
        SeekBar size = activity.findViewById(R.id.sb_size_text);
        SeekBar padding = activity.findViewById(R.id.sb_padding_text);
        assertEquals(22 - 14, size.getProgress());
        int h = text.getBitmap().getHeight(), w = text.getBitmap().getWidth();
        size.setProgress(44 - 14);
        assertEquals(44, text.getTextSize(), 0);
        assertTrue(text.getBitmap().getHeight() > h * 1.8);
        w = text.getBitmap().getWidth();
        padding.setProgress(10);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(w + 20 * density, text.getBitmap().getWidth(), 1);

        Bitmap saved = render();
        assertTrue(count(saved, 0xFFE53935) > 50);

        // the edit handle opens the input with the text, and saving replaces it
        float[] c = corners(text);
        touch(MotionEvent.ACTION_DOWN, c[2], c[3]);
        layout();
        input = activity.findViewById(R.id.txt_input);
        assertEquals("Hi", input.getText().toString());
        input.setText("Bye");
        activity.findViewById(R.id.btn_save_input).performClick();
        assertSame(text, collage.getCurrentItem());
        assertEquals("Bye", text.getText());
        assertEquals(1, collage.getListItem().size());
    }

    @Test
    public void cropReturnsTheFrameOfTheChosenRatioTurnedAndFlipped() {
        Bitmap photo = solid(200, 100, Color.RED);
        new Canvas(photo).drawRect(100, 0, 200, 100, paint(Color.BLUE));
        show(R.id.content_main, CropFragment.newInstance(photo, host));
        RecyclerView ratios = activity.findViewById(R.id.recycler_ratio);
        row(ratios, 3).performClick(); // 1:1
        activity.findViewById(R.id.btn_crop_done).performClick();
        Bitmap crop = host.cropped;
        assertEquals(crop.getWidth(), crop.getHeight());
        assertEquals(Color.RED, crop.getPixel(crop.getWidth() / 10, crop.getHeight() / 2));
        assertEquals(Color.BLUE, crop.getPixel(crop.getWidth() * 9 / 10, crop.getHeight() / 2));

        // free keeps the whole photo; flipped, then turned a quarter clockwise
        show(R.id.content_main, CropFragment.newInstance(photo, host));
        row((RecyclerView) activity.findViewById(R.id.recycler_ratio), 1).performClick();
        activity.findViewById(R.id.ic_flip).performClick();
        activity.findViewById(R.id.ic_rotate90).performClick();
        activity.findViewById(R.id.btn_crop_done).performClick();
        crop = host.cropped;
        assertEquals(2.0, crop.getHeight() / (double) crop.getWidth(), 0.02);
        assertEquals(Color.BLUE, crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 10));
        assertEquals(Color.RED, crop.getPixel(crop.getWidth() / 2, crop.getHeight() * 9 / 10));
    }

    @Test
    public void cropBackgroundCutsASquareAndRotates() {
        Bitmap photo = solid(200, 100, Color.RED);
        new Canvas(photo).drawRect(100, 0, 200, 100, paint(Color.BLUE));
        show(R.id.content_main, CropBackgroundFragment.newInstance(photo, host, false));
        activity.findViewById(R.id.btn_save).performClick();
        Bitmap square = host.cropped;
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
        assertEquals(Color.RED, square.getPixel(10, 50));
        assertEquals(Color.BLUE, square.getPixel(90, 50));

        show(R.id.content_main, CropBackgroundFragment.newInstance(photo, host, false));
        activity.findViewById(R.id.btn_rotate).performClick();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(100, host.cropped.getWidth());
        assertEquals(Color.RED, host.cropped.getPixel(50, 10));
        assertEquals(Color.BLUE, host.cropped.getPixel(50, 90));
    }

    @Test
    public void stickerGroupsAreListedAtStart() throws InterruptedException {
        StickerRegistry.stickerGroups = new java.util.HashMap<>();
        // the start loads its data on the process's first home screen only
        org.robolectric.util.ReflectionHelpers.setStaticField(MainActivity.class, "isFirstLaunch", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // the start data loads on the thread pool
        for (int i = 0; i < 500 && StickerRegistry.stickerGroups.get("sticker15") == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(java.util.Arrays.asList("stickers/sticker1/0.png", "stickers/sticker1/1.png", "stickers/sticker1/2.png"),
                StickerRegistry.stickerGroups.get("sticker1"));
        assertEquals(3, StickerRegistry.stickerGroups.get("sticker15").size());
    }

    @Test
    public void touchesPickTheTopItemAndHandlesActOnTheSelectedOne() {
        host.onItemClick("stickers/sticker1/0.png");
        StickerItem below = (StickerItem) collage.getCurrentItem();
        host.onItemClick("stickers/sticker3/0.png");
        StickerItem top = (StickerItem) collage.getCurrentItem();
        host.events.clear();
        // the top one of two stacked items is taken; tapping the empty photo lets go
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertNull(collage.getCurrentItem());
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        touch(MotionEvent.ACTION_UP, 150, 150);
        assertSame(top, collage.getCurrentItem());
        assertEquals(java.util.Arrays.asList("touched:" + top, "selected:" + top), host.events);
        // a sticker has no edit handle: its top-right corner only selects it again
        float[] c = corners(top);
        touch(MotionEvent.ACTION_DOWN, c[2] - 2, c[3] + 2);
        touch(MotionEvent.ACTION_UP, c[2] - 2, c[3] + 2);
        assertEquals("deselected:" + top, host.events.get(2));
        // the bottom-right handle scales and turns around the centre
        touch(MotionEvent.ACTION_DOWN, c[4], c[5]);
        touch(MotionEvent.ACTION_MOVE, c[6] - (c[5] - c[7]) * 2, c[7] + (c[4] - c[6]) * 2);
        float[] d = corners(top);
        assertEquals(c[6], d[6], 0.5f);
        assertEquals(2 * (c[2] - c[0]), Math.hypot(d[2] - d[0], d[3] - d[1]), 0.5f);
        // a quarter turn clockwise: the top edge now runs downwards
        assertEquals(0, d[2] - d[0], 0.5f);
        assertTrue(d[3] > d[1]);
        assertEquals(2, collage.getListItem().size());
        assertSame(below, collage.getListItem().get(0));
    }

    @Test
    public void textPanelsCloseAndWarn() {
        show(R.id.content_main, TextStickerInputFragment.newInstance(host, null, false));
        EditText input = activity.findViewById(R.id.txt_input);
        input.setText(new String(new char[150]).replace('\0', 'a'));
        assertEquals(activity.getString(R.string.limit_characters), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_close_input).performClick();
        layout();
        assertTrue(collage.getListItem().isEmpty());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_main));

        // a collapsed menu shows no panel until a tab is tapped; its close button reaches the host
        TextMenuFragment menu = TextMenuFragment.newInstance(0, host, host, host, host);
        Bundle args = new Bundle();
        args.putBoolean("EXPAND_KEY", false);
        menu.setArguments(args);
        show(menuId, menu);
        assertEquals(View.GONE, activity.findViewById(R.id.rv_font).getVisibility());
        assertNull(menu.getChildFragmentManager().findFragmentById(R.id.text_menu_container));
        activity.findViewById(R.id.tab_text_style).performClick();
        layout();
        assertEquals(1, menu.getCurrentTab());
        assertTrue(menu.getChildFragmentManager().findFragmentById(R.id.text_menu_container) instanceof TextStyleFragment);
        activity.findViewById(R.id.btn_close_text_menu).performClick();
        assertEquals("closed", host.events.get(host.events.size() - 1));
    }

    private Bitmap asset(String path) {
        try {
            return android.graphics.BitmapFactory.decodeStream(activity.getAssets().open(path));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        return p;
    }

    /** Takes the panels' results the way PhotoLibraryFragment does. */
    private class Host implements StickerAdapter.OnStickerClickListener, StickerFragment.StickerDoneListener,
            TextItem.TextItemListener, TextStickerInputFragment.TextInputListener, TextStyleFragment.TextStyleListener,
            TextSizeFragment.TextSizeListener, FontAdapter.FontListener, TextMenuFragment.TextMenuListener,
            CropBackgroundFragment.OnCropResultListener, CropFragment.OnCropDoneListener, StickerOperationAdapter.OnStickerOperationListener,
            StickerEditFragment.Callback {
        final List<String> paths = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        Bitmap cropped;

        TextItemView text() {
            return (TextItemView) collage.getCurrentItem();
        }

        @Override
        public void onItemClick(String path) {
            paths.add(path);
            StickerItem sticker = new StickerItem(collage);
            sticker.setListener(this);
            sticker.setBitmap(asset(path));
            collage.addItem(sticker);
        }

        @Override
        public void onDone() {
            collage.deselectAll();
        }

        @Override
        public void onItemTouched(TextItem item) {
            events.add("touched:" + item);
        }

        @Override
        public void onItemSelected(TextItem item, boolean expand) {
            events.add("selected:" + item);
        }

        @Override
        public void onItemReleased(TextItem item) {
        }

        @Override
        public void onItemDeleted(TextItem item) {
            events.add("deleted:" + item);
        }

        @Override
        public void onTextEditRequested(TextItem item) {
            add(R.id.content_main, TextStickerInputFragment.newInstance(this, ((TextItemView) item).getText(), true));
        }

        @Override
        public void onItemDeselected(TextItem item) {
            events.add("deselected:" + item);
        }

        @Override
        public void onTextSaved(String text, boolean prefilled) {
            if (prefilled) {
                text().setText(text);
                return;
            }
            TextItemView item = new TextItemView(collage);
            item.setText(text);
            item.setListener(this);
            item.setColor(Color.WHITE);
            collage.addItem(item);
            Fragment menu = TextMenuFragment.newInstance(0, this, this, this, this);
            Bundle args = new Bundle();
            args.putBoolean("EXPAND_KEY", true);
            args.putFloat("TEXT_SIZE", item.getTextSize());
            args.putFloat("PADDING_TEXT", item.getPadding());
            menu.setArguments(args);
            add(menuId, menu);
        }

        @Override
        public void onColorPicked(int color) {
            text().setShader(null);
            text().setColor(color);
        }

        @Override
        public void onPatternPicked(String path) {
            Bitmap pattern = asset(path);
            text().setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }

        @Override
        public void onSizeChanged(int size) {
            text().setTextSize(size);
        }

        @Override
        public void onPaddingChanged(int padding) {
            text().setPadding(padding);
        }

        @Override
        public void onFontSelected(Typeface typeface) {
            text().setTypeface(typeface);
        }

        @Override
        public void onCloseRequested() {
            events.add("closed");
            collage.deselectAll();
        }

        StickerItem sticker() {
            return (StickerItem) collage.getCurrentItem();
        }

        @Override
        public void rotateRight() {
            sticker().rotate(2);
        }

        @Override
        public void rotateLeft() {
            sticker().rotate(-2);
        }

        @Override
        public void moveUp() {
            sticker().move(1, 0, -5);
        }

        @Override
        public void moveDown() {
            sticker().move(2, 0, 5);
        }

        @Override
        public void moveLeft() {
            sticker().move(3, -5, 0);
        }

        @Override
        public void moveRight() {
            sticker().move(4, 5, 0);
        }

        @Override
        public void zoomIn() {
            sticker().scale(1.05f);
        }

        @Override
        public void zoomOut() {
            sticker().scale(0.95f);
        }

        @Override
        public void onAlphaChanged(int progress) {
            sticker().setAlpha(progress + 20);
        }

        @Override
        public void onDoneClicked() {
            collage.deselectAll();
        }

        @Override
        public void onCropDone(Bitmap bitmap) {
            cropped = bitmap;
        }

        @Override
        public void onCropResult(Bitmap bitmap) {
            cropped = bitmap;
        }
    }
}
