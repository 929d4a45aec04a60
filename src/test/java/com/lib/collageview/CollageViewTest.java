package com.lib.collageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lib.collageview.helpers.svg.SVGItem;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.editor.EditorActionListener;
import app.editor.TemplateCallback;
import app.editor.ToolbarActionListener;
import callbacks.CollageViewListener;
import dallavan.com.photoblender.fragment.collage.BorderColorFragment;
import dallavan.com.photoblender.fragment.collage.CollageColorMenuFragment;
import dallavan.com.photoblender.fragment.collage.CollageEditorFragment;
import dallavan.com.photoblender.fragment.collage.CollageFrameMenuFragment;
import dallavan.com.photoblender.fragment.collage.FrameEditorFragment;
import dallavan.com.photoblender.fragment.collage.OpacityFragment;
import dallavan.com.photoblender.fragment.collage.RadiusBlurFragment;
import dallavan.com.photoblender.fragment.collage.TemplateFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.TextColorFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.TextStickerFragment;
import dallavan.com.photoblender.fragment.collage.EditorFragment;
import dallavan.com.photoblender.model.TemplateModel;
import dallavan.com.photoblender.utils.BagIconList;
import dallavan.com.photoblender.utils.BlurTask;
import dallavan.com.photoblender.utils.PrefsManager;
import sticker.BitmapSticker;
import template.TemplateStore;
import textsticker.TextSticker;

@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {
    private Activity activity;
    private CollageView view;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new CollageView(activity, null);
        root.addView(view, new FrameLayout.LayoutParams(300, 300));
        activity.setContentView(root, new FrameLayout.LayoutParams(300, 300));
        view.setCollageListener(new Recorder());
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.measure(FrameLayout.MeasureSpec.makeMeasureSpec(300, FrameLayout.MeasureSpec.EXACTLY),
                FrameLayout.MeasureSpec.makeMeasureSpec(300, FrameLayout.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private Bitmap render() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private String photo(int color) throws Exception {
        return photo(color, color);
    }

    /** A 100x100 photo: left half one colour, right half another. */
    private String photo(int left, int right) throws Exception {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.clipRect(0, 0, 50, 100);
        c.drawColor(left);
        c = new Canvas(b);
        c.clipRect(50, 0, 100, 100);
        c.drawColor(right);
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static Bitmap decode(String path) throws Exception {
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private void layout(String svg, String... paths) throws Exception {
        view.setLayoutStyle(TemplateStore.loadSvgItem(activity, svg));
        view.loadPhotos();
        ArrayList<Integer> idx = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            idx.add(i);
        }
        view.updatePhotos(idx, new ArrayList<>(Arrays.asList(paths)));
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected %08x got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    @Test
    public void templateShapesGiveSlotsAndPhotosFillThemClipped() throws Exception {
        layout("11/1/1.svg", photo(Color.RED), photo(Color.BLUE));
        assertEquals(2, view.getPhotoViewList().size());
        Bitmap out = render();
        assertColor(Color.RED, out.getPixel(75, 150));
        assertColor(Color.BLUE, out.getPixel(225, 150));
        // the margin between the slots shows the white background
        assertColor(Color.WHITE, out.getPixel(150, 150));

        // circles: the photo stays inside its circle
        layout("11/6/1.svg", photo(Color.RED), photo(Color.BLUE));
        out = render();
        assertColor(Color.RED, out.getPixel(81, 150));
        assertColor(Color.WHITE, out.getPixel(20, 90));
        assertColor(Color.BLUE, out.getPixel(219, 150));
    }

    @Test
    public void svgShapesParseToSlotsInViewBoxUnits() throws Exception {
        String svg = "<svg viewBox=\"0 0 200 100\"><rect x=\"0\" y=\"0\" width=\"100\" height=\"100\"/>"
                + "<polygon points=\"100,0 200,0 200,100\"/><circle cx=\"150\" cy=\"80\" r=\"10\"/>"
                + "<path d=\"M100,100 L200,100 L100,50 Z\"/></svg>";
        SVGItem item = SVGItem.parse(new ByteArrayInputStream(svg.getBytes()), "x.svg");
        assertEquals(200f, item.getWidth(), 0);
        assertEquals(100f, item.getHeight(), 0);
        assertEquals(4, item.getPhotoCount());
        android.graphics.RectF r = new android.graphics.RectF();
        item.getPaths().get(2).computeBounds(r, true);
        assertEquals(140f, r.left, 0.5f);
        assertEquals(90f, r.bottom, 0.5f);
        try {
            SVGItem.parse(new ByteArrayInputStream("<svg viewBox=\"0 0 10 10\"></svg>".getBytes()), "empty.svg");
            fail("a layout without shapes has no slots");
        } catch (XmlPullParserException expected) {
        }
    }

    @Test
    public void everyTemplateHasItsSlotCountInEachRatioFolder() throws Exception {
        TemplateStore.prepare();
        TemplateStore.load(activity, 17);
        int n = 0;
        for (int type : new int[]{4369, 4113, 4097}) {
            for (TemplateModel t : TemplateStore.templatesByType.get(String.valueOf(type))) {
                assertEquals(t.getSvgPath(), t.getPhotoCount(), t.getSvgItem().getPhotoCount());
                for (String ratio : new String[]{"34", "45"}) {
                    String path = ratio + t.getSvgPath().substring(t.getSvgPath().indexOf('/'));
                    assertEquals(path, t.getPhotoCount(), TemplateStore.loadSvgItem(activity, path).getPhotoCount());
                }
                n++;
            }
        }
        assertEquals(9, n);
    }


    @Test
    public void marginRoundRatioBackgroundAndFrameChangeThePicture() throws Exception {
        layout("11/1/1.svg", photo(Color.RED), photo(Color.BLUE));
        view.setPhotoMargin(0, 0, 100);
        Bitmap out = render();
        assertColor(Color.RED, out.getPixel(148, 150));
        assertColor(Color.BLUE, out.getPixel(152, 150));
        assertColor(Color.RED, out.getPixel(1, 1));
        view.setPhotoRound(100, 0, 100);
        assertColor(Color.WHITE, render().getPixel(1, 1));

        view.setPhotoMargin(100, 0, 100);
        view.setBackgroundColor(Color.GREEN);
        assertColor(Color.GREEN, render().getPixel(150, 150));
        Bitmap pattern = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        pattern.eraseColor(Color.YELLOW);
        view.setBackgroundPattern(pattern);
        assertColor(Color.YELLOW, render().getPixel(150, 150));

        // blur of a photo background: a sharp black/white edge comes back grey, more for a larger radius
        Bitmap edge = decode(photo(Color.BLACK, Color.WHITE));
        view.setOriginBgGalleryBmp(edge);
        int soft = Color.red(blur(edge, 4).getPixel(45, 50));
        int softer = Color.red(blur(edge, 20).getPixel(45, 50));
        assertTrue(soft > 0 && softer > soft);
        view.setBgGallery(blur(edge, 20));
        int gap = render().getPixel(150, 150);
        assertTrue(Color.red(gap) > 40 && Color.red(gap) < 215);

        view.setFrameColor(Color.MAGENTA);
        assertColor(Color.MAGENTA, render().getPixel(2, 150));
        assertEquals(Color.MAGENTA, view.getFrameBorderColor());
        view.setFramePattern(pattern);
        assertColor(Color.YELLOW, render().getPixel(2, 150));
        assertEquals(30212, view.getFrameBorderColor());

        // 3:4 keeps the photos in their slots of the 3:4 layout
        view.changeRatioLayout(TemplateStore.loadSvgItem(activity, "34/1/2.svg"), 0.75f);
        idle();
        assertEquals(225, view.getWidth());
        assertEquals(300, view.getHeight());
        out = render();
        assertColor(Color.RED, out.getPixel(112, 75));
        assertColor(Color.BLUE, out.getPixel(112, 225));
    }

    private Bitmap blur(Bitmap bitmap, int radius) throws Exception {
        Bitmap[] result = new Bitmap[1];
        new BlurTask(activity).setRadius(radius).setScale(1).setCallback(new EditorFragment.EditorListener() {
            public void onBlurRadiusChanged(int r, int min, int max) { }
            public void onItemSelected(int color) { }
            public void deliverBitmap2(Bitmap b) { result[0] = b; }
        }).execute(bitmap);
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void slotToolsRotateFlipZoomMoveSwapAndReplace() throws Exception {
        layout("11/1/1.svg", photo(Color.RED, Color.GREEN), photo(Color.BLUE));
        touch(MotionEvent.ACTION_DOWN, 30, 150);
        touch(MotionEvent.ACTION_UP, 30, 150);
        assertEquals(Arrays.asList("focus 290", "editor 0", "clicked"), events);
        Bitmap out = render();
        assertColor(Color.RED, out.getPixel(30, 150));
        assertColor(Color.GREEN, out.getPixel(120, 150));
        view.mirrorPhoto();
        assertColor(Color.GREEN, render().getPixel(30, 150));
        view.mirrorPhoto();
        view.moveRightPhoto();
        assertColor(Color.RED, render().getPixel(78, 150));
        view.moveLeftPhoto();
        view.rotatePhoto90();
        out = render();
        int top = out.getPixel(75, 60), bottom = out.getPixel(75, 240);
        assertNotEquals(top, bottom);
        view.flipPhoto();
        assertEquals(bottom, render().getPixel(75, 60));
        float[] p = {0, 0, 1, 0};
        view.getPhotoViewList().get(0).getImageMatrix().mapPoints(p);
        float before = (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
        view.zoomPhoto();
        p = new float[]{0, 0, 1, 0};
        view.getPhotoViewList().get(0).getImageMatrix().mapPoints(p);
        assertEquals(before * 1.05f, (float) Math.hypot(p[2] - p[0], p[3] - p[1]), 0.01f);

        // a drag inside the slot pans the photo: the top colour comes 30 px down
        int topColour = render().getPixel(75, 60);
        drag(75, 100, 75, 130);
        assertColor(topColour, render().getPixel(75, 165));

        // drag a photo onto the other slot: they swap, the moved photo placed as before the drag
        Bitmap unmoved = render();
        events.clear();
        touch(MotionEvent.ACTION_DOWN, 30, 150);
        touch(MotionEvent.ACTION_MOVE, 30, 190);
        touch(MotionEvent.ACTION_MOVE, 225, 190);
        touch(MotionEvent.ACTION_UP, 225, 190);
        assertTrue(events.contains("swap 0 1"));
        out = render();
        assertColor(Color.BLUE, out.getPixel(75, 150));
        for (int y = 20; y < 300; y += 20) {
            assertColor(unmoved.getPixel(75, y), out.getPixel(225, y));
        }
        // replace the photo of slot 0; a null path empties slot 1
        view.updatePhotos(new ArrayList<>(Arrays.asList(0, 1)), new ArrayList<>(Arrays.asList(photo(Color.YELLOW), null)));
        out = render();
        assertColor(Color.YELLOW, out.getPixel(75, 150));
        assertNull(view.getPhotoViewList().get(1).getBitmap());
        // tapping the empty slot asks for a photo; tapping outside the slots deselects
        events.clear();
        touch(MotionEvent.ACTION_DOWN, 225, 150);
        touch(MotionEvent.ACTION_UP, 225, 150);
        assertEquals(Arrays.asList("focus 306"), events);
    }

    @Test
    public void unreadablePhotoShowsTheErrorSlot() throws Exception {
        layout("11/1/1.svg", "/nonexistent.png", photo(Color.BLUE));
        assertNull(view.getPhotoViewList().get(0).getBitmap());
        assertColor(0xFF9E9E9E, render().getPixel(75, 150));
    }

    @Test
    public void stickersAddMoveScaleDelete() throws Exception {
        layout("11/3/1.svg");
        Bitmap red = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        BitmapSticker sticker = new BitmapSticker(view);
        sticker.setBitmap(red);
        view.addSticker(sticker);
        render();
        float[] c = sticker.getCenter();
        assertColor(Color.RED, render().getPixel((int) c[0], (int) c[1]));
        // drag it 50 px right
        drag(c[0], c[1], c[0] + 50, c[1]);
        assertColor(Color.RED, render().getPixel((int) c[0] + 50, (int) c[1]));
        assertEquals(0, view.getStickerViewList().getSelectedIndex());
        // drag the bottom right handle away from the centre: it grows
        float[] corner = {30, 30};
        sticker.getMatrix().mapPoints(corner);
        float[] centre = sticker.getCenter();
        drag(corner[0], corner[1], corner[0] + (corner[0] - centre[0]), corner[1] + (corner[1] - centre[1]));
        float[] after = {0, 0, 30, 0};
        sticker.getMatrix().mapPoints(after);
        assertTrue(Math.hypot(after[2] - after[0], after[3] - after[1]) > 100);
        // the top right handle deletes it
        render();
        float[] tr = {30, 0};
        sticker.getMatrix().mapPoints(tr);
        events.clear();
        touch(MotionEvent.ACTION_DOWN, tr[0], tr[1]);
        touch(MotionEvent.ACTION_UP, tr[0], tr[1]);
        assertEquals(0, view.getStickerViewList().size());
        assertTrue(events.contains("close"));

        // a text sticker: tap selects it as text, a second tap soon after asks for its text
        TextSticker text = new TextSticker(view);
        view.addSticker(text);
        text.setText("Hi");
        view.deselectAll();
        float[] tc = text.getCenter();
        events.clear();
        touch(MotionEvent.ACTION_DOWN, tc[0], tc[1]);
        touch(MotionEvent.ACTION_UP, tc[0], tc[1]);
        touch(MotionEvent.ACTION_DOWN, tc[0], tc[1]);
        assertEquals(Arrays.asList("focus 274", "input 0"), events);
    }

    @Test
    public void savedPictureHoldsPhotosFrameAndStickersAtTheAskedSize() throws Exception {
        Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, "media");
        layout("11/1/1.svg", photo(Color.RED), photo(Color.BLUE));
        view.setFrameColor(Color.MAGENTA);
        Bitmap green = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        BitmapSticker sticker = new BitmapSticker(view);
        sticker.setBitmap(green);
        view.addSticker(sticker);
        float[] c = sticker.getCenter();
        view.saveImage(600, 1000);
        String saved = null;
        for (int i = 0; i < 300 && saved == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            for (String e : events) {
                if (e.startsWith("saved ")) {
                    saved = e.substring(6);
                }
            }
        }
        assertNotNull(saved);
        // registered in the media store
        String path;
        try (android.database.Cursor cursor = activity.getContentResolver().query(Uri.parse(saved),
                new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            path = cursor.getString(0);
        }
        Bitmap out = decode(path);
        assertEquals(600, out.getWidth());
        assertEquals(600, out.getHeight());
        assertColor(Color.RED, out.getPixel(150, 150));
        assertColor(Color.BLUE, out.getPixel(450, 450));
        assertColor(Color.MAGENTA, out.getPixel(3, 300));
        assertColor(Color.GREEN, out.getPixel((int) (c[0] * 2), (int) (c[1] * 2)));
    }


    // ---- the collage menus, hosted over the collage view as the editor hosts them ----

    private AppCompatActivity host() {
        return host(AppCompatActivity.class);
    }

    private <A extends AppCompatActivity> A host(Class<A> type) {
        A host = Robolectric.buildActivity(type).setup().get();
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(host);
        content.setId(R.id.content_main);
        FrameLayout menu = new FrameLayout(host);
        menu.setId(R.id.bottom_menu);
        root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(menu, new LinearLayout.LayoutParams(-1, -2));
        view = new CollageView(host, null);
        view.setCollageListener(new Recorder());
        // as the start does
        PrefsManager.init(host);
        BagIconList.loadBagIcons();
        content.addView(view, new FrameLayout.LayoutParams(300, 300));
        host.setContentView(root);
        idle();
        return host;
    }

    private void show(AppCompatActivity host, int container, Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().replace(container, fragment).commitNow();
        idle();
    }

    private static void clickItem(RecyclerView list, int position) {
        clickItem(list, position, View.NO_ID);
    }

    /** Clicks the row's view of that id (the row itself for NO_ID). */
    private static void clickItem(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == View.NO_ID ? row : row.findViewById(id)).performClick();
    }

    /** Every method of the listener records its name. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            events.add(method.getName());
            return null;
        });
    }

    @Test
    public void toolStripsCallTheHandlerOfEachIcon() {
        AppCompatActivity host = host();
        show(host, R.id.bottom_menu, CollageColorMenuFragment.newInstance().setListener(recorder(ToolbarActionListener.class)));
        RecyclerView list = host.findViewById(R.id.listEditor);
        for (int i = 0; i < 11; i++) {
            clickItem(list, i);
        }
        assertEquals(Arrays.asList("onUndo", "onReset2", "onDeletePhoto", "onChangedPathBorderPhoto", "onFlipHorizontal",
                "onCancel", "onRedo", "onShare", "onZoomOut", "onZoomIn", "onRotateLeft"), events);
        events.clear();
        show(host, R.id.bottom_menu, CollageFrameMenuFragment.newInstance().setListener(recorder(EditorActionListener.class)));
        list = host.findViewById(R.id.listEditor);
        for (int i = 0; i < 9; i++) {
            clickItem(list, i);
        }
        assertEquals(Arrays.asList("onOpenText", "onOpenFrames", "onOpenSettings", "onOpenTemplates", "onOpenStickers",
                "onOpenGallery", "onOpenCamera", "onOpenFilters", "onOpenBackground"), events);
    }

    private static void clickSwatch(View picker, int color) {
        ViewGroup row = (ViewGroup) ((ViewGroup) picker).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (Integer.valueOf(color).equals(row.getChildAt(i).getTag())) {
                row.getChildAt(i).performClick();
                return;
            }
        }
        fail("no swatch " + Integer.toHexString(color));
    }

    @Test
    public void editorTabsSetFrameBackgroundRatioAndMargin() throws Exception {
        AppCompatActivity host = host();
        layout("11/1/1.svg", photo(Color.RED), photo(Color.BLUE));
        CollageEditorFragment editor = new CollageEditorFragment().setListener(new CollageEditorFragment.EditorCallback() {
            public void onColorSelected(int color) { view.setBackgroundColor(color); }
            public void onPatternSelected(String pattern) { events.add("pattern " + pattern); }
            public void onRatioChanged(int index, float ratio) { view.setChangedRatioLayout(ratio); }
            public void onMarginChanged(int margin, int min, int max) { view.setPhotoMargin(margin, min, max); }
            public void onRoundChanged(int round, int min, int max) { view.setPhotoRound(round, min, max); }
            public void onTextSelected(String text) { events.add("background " + text); }
            public void onFrameColorSelected(int color) { view.setFrameColor(color); }
        });
        Bundle args = new Bundle();
        args.putInt("EXTRA_COLOR_FRAME_COLLAGEVIEW", 30212);
        args.putInt("EXTRA_BG_COLLAGEVIEW_COLOR_2", Color.WHITE);
        args.putInt("INDEX_POSITION_RATIO", 5);
        editor.setArguments(args);
        show(host, R.id.bottom_menu, editor);
        // frame tab (first): a picked colour frames the collage, a pattern is named to the host
        Fragment frame = host.getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        assertTrue(frame instanceof FrameEditorFragment);
        clickSwatch(((ViewGroup) host.findViewById(R.id.container_color_picker)).getChildAt(0), 0xFF4CAF50);
        assertEquals(0xFF4CAF50, view.getFrameBorderColor());
        assertColor(0xFF4CAF50, render().getPixel(2, 150));
        clickItem(host.findViewById(R.id.listFramePattern), 2, R.id.iv_border_editor);
        assertTrue(events.contains("pattern ic_bag_2.png"));
        // background tab
        ((TabLayout) host.findViewById(R.id.tab_layout_editor)).getTabAt(1).select();
        idle();
        clickSwatch(((ViewGroup) host.findViewById(R.id.container_color_picker)).getChildAt(0), 0xFFFFEB3B);
        assertColor(0xFFFFEB3B, render().getPixel(150, 150));
        clickItem(host.findViewById(R.id.listBackgroundEditor), 3, R.id.iv_hybrid_bg);
        assertTrue(events.contains("background ic_bag_3.png"));
        // margin tab: the bar at its end closes the gaps (the margin is the inverted progress)
        ((TabLayout) host.findViewById(R.id.tab_layout_editor)).getTabAt(3).select();
        idle();
        SeekBar margin = host.findViewById(R.id.discreteMargin);
        margin.setProgress(margin.getMax());
        assertColor(Color.RED, render().getPixel(148, 150));
        view.setFrameColor(0);
        assertColor(Color.RED, render().getPixel(1, 1));
        SeekBar round = host.findViewById(R.id.discreteRoundConner);
        round.setProgress(round.getMax());
        assertColor(0xFFFFEB3B, render().getPixel(1, 1));
        // ratio tab: 3:4
        ((TabLayout) host.findViewById(R.id.tab_layout_editor)).getTabAt(2).select();
        idle();
        RecyclerView ratios = host.findViewById(R.id.rv_ratios);
        clickItem(ratios, 3, R.id.txt_mirror);
        idle();
        assertEquals(225, view.getWidth());
        assertEquals(300, view.getHeight());

        // the border of the selected photo (photo tool "frame"): a colour, or a pattern by name
        view.getPhotoViewList().setSelectedIndex(0);
        BorderColorFragment border = new BorderColorFragment().setListener(new BorderColorFragment.BorderListener() {
            public void onCollapse() { }
            public void onAlphaChanged(int color) { view.getPhotoViewList().get(0).setBorderColor(color); }
            public void onColorPicked(String name) { events.add("border " + name); }
        });
        border.setArguments(new Bundle());
        show(host, R.id.bottom_menu, border);
        clickSwatch(((ViewGroup) host.findViewById(R.id.container_color_picker)).getChildAt(0), Color.BLACK);
        view.deselectAll();
        assertColor(Color.BLACK, render().getPixel(1, 150));
        assertColor(Color.RED, render().getPixel(56, 150));
        clickItem(host.findViewById(R.id.recycle_view_backgound), 4, R.id.iv_hybrid_bg);
        assertTrue(events.contains("border ic_bag_4.png"));
    }

    @Test
    public void textMenuColourSizeAndEventsChangeTheSelectedText() throws Exception {
        AppCompatActivity host = host();
        layout("11/3/1.svg");
        TextSticker text = new TextSticker(view);
        view.addSticker(text);
        text.setText("Hello");
        TextStickerFragment menu = new TextStickerFragment().setStickerListener(new TextStickerFragment.TextStickerListener() {
            public void onColorChanged(int padding) { text.setTextOpacity(padding); }
            public void onPaddingChanged(int color) { text.setTextColor(color); }
            public void onCloseRequested() { text.setTextAlign(TextSticker.ALIGN_CENTER); }
            public void onSizeChanged(int size) { text.setTextSize(size); }
            public void onTextSpacingChanged(float spacing) { text.setLetterSpacing(spacing); }
            public void onReset() { text.setTextAlign(TextSticker.ALIGN_LEFT); }
            public void onStyleReset() { text.setTextAlign(TextSticker.ALIGN_RIGHT); }
            public void onFontChanged(Typeface typeface) { text.setTypeface(typeface); }
            public void onTextChanged(String resource) { events.add(resource); }
        }).setFragmentListener(new EditorActionListener() {
            public void onOpenGallery() { text.moveLeft(); }
            public void onOpenCamera() { text.moveRight(); }
            public void onOpenTemplates() { text.moveUp(); }
            public void onOpenStickers() { text.moveDown(); }
            public void onOpenFilters() { text.zoomIn(); }
            public void onOpenText() { events.add("opacity"); }
            public void onOpenFrames() { text.rotateRight(); }
            public void onOpenBackground() { text.zoomOut(); }
            public void onOpenSettings() { text.rotateLeft(); }
        });
        Bundle args = new Bundle();
        args.putInt("EXTRA_SIZE_PROGRESS", text.getSizeProgress());
        args.putInt("EXTRA_PADDING_PROGRESS", text.getPaddingProgress());
        menu.setArguments(args);
        show(host, R.id.bottom_menu, menu);
        TabLayout tabs = host.findViewById(R.id.tab_layout_text);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 480, 48);
        // colour tab: a swatch colours the letters
        tabs.getTabAt(1).select();
        idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof TextColorFragment);
        clickSwatch(((ViewGroup) host.findViewById(R.id.container_color_picker)).getChildAt(0), 0xFFF44336);
        assertEquals(0xFFF44336, text.getTextPaint().getColor());
        // size tab: bar position 20 is size 34, and the padding bar sets the padding
        tabs.getTabAt(2).select();
        idle();
        int width = text.getBitmap().getWidth();
        ((SeekBar) host.findViewById(R.id.sb_size_text)).setProgress(20);
        assertEquals(34, text.getSizeProgress());
        assertTrue(text.getBitmap().getWidth() > width);
        ((SeekBar) host.findViewById(R.id.sb_padding_text)).setProgress(40);
        assertEquals(40, text.getPaddingProgress());
        // events tab: zoom in and move right
        tabs.getTabAt(3).select();
        idle();
        float[] a = text.getCenter();
        float[] p = {0, 0, 10, 0};
        text.getMatrix().mapPoints(p);
        RecyclerView list = host.findViewById(R.id.listTextEditor);
        clickItem(list, 7);
        float[] q = {0, 0, 10, 0};
        text.getMatrix().mapPoints(q);
        assertEquals((q[2] - q[0]) / (p[2] - p[0]), 1.05f, 0.001f);
        clickItem(list, 6);
        assertTrue(text.getCenter()[0] > a[0]);
        // the opacity bar (events tab, first icon) fades the text out
        Bundle opacity = new Bundle();
        opacity.putInt("OPACITY", text.getOpacity());
        OpacityFragment fade = new OpacityFragment().setListener(text::setOpacity);
        fade.setArguments(opacity);
        show(host, R.id.bottom_menu, fade);
        view.deselectAll();
        Bitmap shown = render();
        ((SeekBar) host.findViewById(R.id.sb_opacity_sticker)).setProgress(0);
        Bitmap faded = render();
        view.getStickerViewList().clear();
        Bitmap none = render();
        assertFalse(shown.sameAs(none));
        assertTrue(faded.sameAs(none));
    }


    @Test
    public void blurTabBlursThePhotoBackgroundByItsRadius() throws Exception {
        AppCompatActivity host = host();
        layout("11/1/1.svg", photo(Color.RED), photo(Color.BLUE));
        Bitmap edge = decode(photo(Color.BLACK, Color.WHITE));
        view.setOriginBgGalleryBmp(edge);
        view.setBgGallery(edge);
        assertColor(Color.BLACK, render().getPixel(148, 150));
        EditorFragment blurMenu = new EditorFragment().setListener(new EditorFragment.EditorListener() {
            public void onBlurRadiusChanged(int radius, int min, int max) {
                new BlurTask(host).setRadius(radius).setScale(4).setCallback(this).execute(view.getOriginBgGalleryBmp());
            }
            public void onItemSelected(int color) { }
            public void deliverBitmap2(Bitmap bitmap) { view.setBgGallery(bitmap); }
        });
        show(host, R.id.bottom_menu, blurMenu);
        RadiusBlurFragment radius = (RadiusBlurFragment) host.getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        SeekBar bar = host.findViewById(R.id.discreteRadiusBlur);
        bar.setProgress(40);
        radius.onStopTrackingTouch(bar);
        for (int i = 0; i < 200 && view.getBgGalleryBmp() == edge; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        int gap = render().getPixel(148, 150);
        assertTrue(Integer.toHexString(gap), Color.red(gap) > 40 && Color.red(gap) < 215);
        assertEquals(40, PrefsManager.getInstance().getInt("KEY_RADIUS_BLUR", 0));
    }


    /** A host that takes the template picked in the template menu, as the collage editor does. */
    public static class TemplateHost extends AppCompatActivity implements TemplateCallback {
        CollageView collage;
        TemplateModel picked;

        public void onTemplateSelected(TemplateModel template) {
            picked = template;
            collage.setChangedLayout(template.getSvgItem());
        }

        public void onStart() {
            super.onStart();
        }

        public void onFinish() {
        }
    }

    @Test
    public void templateMenuChangesTheLayoutKeepingThePhotos() throws Exception {
        TemplateHost host = host(TemplateHost.class);
        host.collage = view;
        TemplateStore.prepare();
        TemplateStore.load(host, 17);
        TemplateModel first = TemplateStore.getTemplates(4369, 1).get(0);
        view.setLayoutStyle(first.getSvgItem());
        view.loadPhotos();
        view.updatePhotos(new ArrayList<>(Arrays.asList(0, 1)), new ArrayList<>(Arrays.asList(photo(Color.RED), photo(Color.BLUE))));
        show(host, R.id.bottom_menu, TemplateFragment.newInstance(first));
        // the main list has one thumbnail per group, drawn from its SVG
        RecyclerView main = host.findViewById(R.id.main_list);
        assertEquals(3, main.getAdapter().getItemCount());
        clickItem(main, 1, R.id.frame_item);
        View thumb = main.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frame_item);
        Bitmap drawn = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888);
        thumb.draw(new Canvas(drawn));
        assertColor(0xFFB0BEC5, drawn.getPixel(thumb.getWidth() / 4, thumb.getHeight() / 2));
        // the sub list now holds group 2; its second layout has three columns
        RecyclerView sub = host.findViewById(R.id.sub_list);
        assertEquals(2, sub.getAdapter().getItemCount());
        clickItem(sub, 1, R.id.frame_item);
        assertEquals("2", host.picked.getName());
        assertEquals(3, view.getPhotoViewList().size());
        Bitmap out = render();
        assertColor(Color.RED, out.getPixel(50, 150));
        assertColor(Color.BLUE, out.getPixel(150, 150));
        assertColor(0xFFE0E0E0, out.getPixel(250, 150));
    }

    private class Recorder implements CollageViewListener {
        public void onFocusedView(int code) { events.add("focus " + code); }
        public void onOpenPhotoEditor(int photoIdx) { events.add("editor " + photoIdx); }
        public void onPhotoClicked() { events.add("clicked"); }
        public void onSwapPhotos(int curIndex, int targetIndex) { events.add("swap " + curIndex + " " + targetIndex); }
        public void onOutOfMemory(int idx) { events.add("oom " + idx); }
        public void onInputTextSticker(int stickerIdx) { events.add("input " + stickerIdx); }
        public void onTextTabChanged(int stickerIdx) { events.add("tab " + stickerIdx); }
        public void onCloseSubMenu() { events.add("close"); }
        public void onSaveSuccess(String uri) { events.add("saved " + uri); }
        public void onSaveFailed() { events.add("failed"); }
        public void onProgressChanged(int progress) { }
    }
}
