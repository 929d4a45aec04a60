package com.lib.collageview;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callbacks.CollageViewListener;
import dallavan.com.photoblender.model.TemplateModel;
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
