/*
 * Robolectric tests that place a CollageView at 300 by 300 in a live activity, load layout SVGs
 * and generated PNG photos into it, draw it into a bitmap and check sample pixels. Listener
 * callbacks are recorded as short strings in events, so a test can assert both what the view draws
 * and which callbacks it fired, in order. Helpers build photos, load layouts, send touches and
 * wait for background work. idle must run after anything that changes the view's size, so that the
 * next render sees the new bounds.
 */
package com.lib.collageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callbacks.CollageViewListener;
import dallavan.com.photoblender.activity.GalleryTest;
import dallavan.com.photoblender.fragment.collage.EditorFragment;
import dallavan.com.photoblender.model.TemplateModel;
import dallavan.com.photoblender.utils.BlurTask;
import sticker.BitmapSticker;
import template.TemplateStore;
import textsticker.TextSticker;

@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {
    private Activity activity;
    private CollageView view;
    /**
     * Tests clear this list before the gesture whose callbacks they check, so earlier events do
     * not leak into the comparison.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new CollageView(activity, null);
        // Both the view and its parent are fixed at 300 by 300, which all the pixel coordinates
        // below assume.
        root.addView(view, new FrameLayout.LayoutParams(300, 300));
        activity.setContentView(root, new FrameLayout.LayoutParams(300, 300));
        view.setCollageListener(new Recorder());
        idle();
    }

    private void idle() {
        // Lets pending work finish through GalleryTest.idle, then measures and lays out by hand.
        // The height is only capped at 300, so a layout with another ratio can settle on its own
        // size within that cap.
        GalleryTest.idle(100);
        view.measure(FrameLayout.MeasureSpec.makeMeasureSpec(300, FrameLayout.MeasureSpec.EXACTLY),
                FrameLayout.MeasureSpec.makeMeasureSpec(300, FrameLayout.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private Bitmap render() {
        // Drawing into a bitmap of the view's own size makes pixel coordinates equal to view
        // coordinates.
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
        // Each half gets its own canvas because a clip cannot be widened again; the second canvas
        // starts unclipped.
        c.clipRect(0, 0, 50, 100);
        c.drawColor(left);
        c = new Canvas(b);
        c.clipRect(50, 0, 100, 100);
        c.drawColor(right);
        // The view loads photos by path, so the bitmap is written out to a temporary PNG.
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
        // Slot indexes 0..n-1 pair with the paths by position; with no paths, every slot stays
        // empty.
        ArrayList<Integer> idx = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            idx.add(i);
        }
        view.updatePhotos(idx, new ArrayList<>(Arrays.asList(paths)));
    }

    private static void assertColor(int expected, int actual) {
        // Only red, green and blue are compared, each within 11 levels; alpha is ignored.
        assertTrue(String.format("expected %08x got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    private void touch(int action, float x, float y) {
        view.dispatchTouchEvent(GalleryTest.touch(action, x, y));
    }

    private void drag(float x1, float y1, float x2, float y2) {
        // Two moves, one halfway and one at the end, give the gesture a middle step before the
        // release.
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
        // x 75 and x 225 are the centres of the left and right halves of the 300 px view.
        assertColor(Color.RED, out.getPixel(75, 150));
        assertColor(Color.BLUE, out.getPixel(225, 150));
        // the margin between the slots shows the white background
        assertColor(Color.WHITE, out.getPixel(150, 150));

        // circles: the photo stays inside its circle
        layout("11/6/1.svg", photo(Color.RED), photo(Color.BLUE));
        out = render();
        // x 81 lies inside the left circle, while (20, 90) lies outside both circles and shows the
        // background.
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
        // The viewBox sets the width and height, and each of the four shapes becomes one slot in
        // document order.
        assertEquals(200f, item.getWidth(), 0);
        assertEquals(100f, item.getHeight(), 0);
        assertEquals(4, item.getPhotoCount());
        android.graphics.RectF r = new android.graphics.RectF();
        item.getPaths().get(2).computeBounds(r, true);
        // The circle at cx 150, cy 80, r 10 spans from left 140 down to bottom 90.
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
        // prepare runs first, so only what this load adds gets counted.
        TemplateStore.load(activity, 17);
        int n = 0;
        for (int type : new int[]{4369, 4113, 4097}) {
            for (TemplateModel t : TemplateStore.templatesByType.get(String.valueOf(type))) {
                assertEquals(t.getSvgPath(), t.getPhotoCount(), t.getSvgItem().getPhotoCount());
                for (String ratio : new String[]{"34", "45"}) {
                    // Swaps the ratio folder: 11/4/2.svg becomes 34/4/2.svg and 45/4/2.svg.
                    String path = ratio + t.getSvgPath().substring(t.getSvgPath().indexOf('/'));
                    assertEquals(path, t.getPhotoCount(), TemplateStore.loadSvgItem(activity, path).getPhotoCount());
                }
                n++;
            }
        }
        // Nine templates in total across the grid, shape and circle types of index 17.
        assertEquals(9, n);
    }


    @Test
    public void marginRoundRatioBackgroundAndFrameChangeThePicture() throws Exception {
        layout("11/1/1.svg", photo(Color.RED), photo(Color.BLUE));
        // With no margin, the two halves meet at x 150 and the photo reaches the corner pixel (1,
        // 1).
        view.setPhotoMargin(0, 0, 100);
        Bitmap out = render();
        assertColor(Color.RED, out.getPixel(148, 150));
        assertColor(Color.BLUE, out.getPixel(152, 150));
        assertColor(Color.RED, out.getPixel(1, 1));
        view.setPhotoRound(100, 0, 100);
        // Full rounding cuts the corner away, leaving the white background there.
        assertColor(Color.WHITE, render().getPixel(1, 1));

        // A full margin opens a gap at the centre, which shows the background colour and then the
        // pattern tiled over it.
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
        // x 45 is 5 px left of the black/white seam at x 50; blurring lifts its red above 0, and
        // radius 20 lifts it more than radius 4.
        int soft = Color.red(blur(edge, 4).getPixel(45, 50));
        int softer = Color.red(blur(edge, 20).getPixel(45, 50));
        assertTrue(soft > 0 && softer > soft);
        view.setBgGallery(blur(edge, 20));
        int gap = render().getPixel(150, 150);
        // The blurred photo background shows in the gap as a grey that is neither black nor white.
        assertTrue(Color.red(gap) > 40 && Color.red(gap) < 215);

        view.setFrameColor(Color.MAGENTA);
        // x 2 lies in the frame border at the view's edge.
        assertColor(Color.MAGENTA, render().getPixel(2, 150));
        assertEquals(Color.MAGENTA, view.getFrameBorderColor());
        view.setFramePattern(pattern);
        assertColor(Color.YELLOW, render().getPixel(2, 150));
        // Once a pattern replaces the colour, the reported border colour is no longer magenta; the
        // test pins the value the view reports.
        assertEquals(30212, view.getFrameBorderColor());

        // 3:4 keeps the photos in their slots of the 3:4 layout
        view.changeRatioLayout(TemplateStore.loadSvgItem(activity, "34/1/2.svg"), 0.75f);
        idle();
        assertEquals(225, view.getWidth());
        assertEquals(300, view.getHeight());
        out = render();
        // At 3:4 the two slots stack: red is centred at y 75 and blue at y 225, both at x 112, the
        // middle of the 225 px width.
        assertColor(Color.RED, out.getPixel(112, 75));
        assertColor(Color.BLUE, out.getPixel(112, 225));
        // a sticker starts half way down the 3:4 view
        BitmapSticker sticker = new BitmapSticker(view);
        sticker.setBitmap(pattern);
        assertEquals(150f, sticker.getCenter()[1], 1f);
    }

    private Bitmap blur(Bitmap bitmap, int radius) throws Exception {
        // A one-element array lets the anonymous callback hand its result out. BlurTask reports
        // back asynchronously, so waitFor polls until the result is set.
        Bitmap[] result = new Bitmap[1];
        new BlurTask(activity).setRadius(radius).setScale(1).setCallback(new EditorFragment.EditorListener() {
            public void onBlurRadiusChanged(int r, int min, int max) { }
            public void onBlurColorSelected(int color) { }
            public void onBackgroundBlurred(Bitmap b) { result[0] = b; }
        }).execute(bitmap);
        GalleryTest.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void slotToolsRotateFlipZoomMoveSwapAndReplace() throws Exception {
        layout("11/1/1.svg", photo(Color.RED, Color.GREEN), photo(Color.BLUE));
        touch(MotionEvent.ACTION_DOWN, 30, 150);
        touch(MotionEvent.ACTION_UP, 30, 150);
        // One tap on a filled slot fires three callbacks, in this order.
        assertEquals(Arrays.asList("focus 290", "editor 0", "clicked"), events);
        Bitmap out = render();
        assertColor(Color.RED, out.getPixel(30, 150));
        // The left slot shows the red half on its left side and the green half nearer its right
        // edge.
        assertColor(Color.GREEN, out.getPixel(120, 150));
        view.mirrorPhoto();
        // mirrorPhoto flips the photo left to right, so green takes x 30; the second call restores
        // the original.
        assertColor(Color.GREEN, render().getPixel(30, 150));
        view.mirrorPhoto();
        view.moveRightPhoto();
        // moveRightPhoto shifts the photo right, so the red half now covers x 78; moveLeftPhoto
        // shifts it back.
        assertColor(Color.RED, render().getPixel(78, 150));
        view.moveLeftPhoto();
        view.rotatePhoto90();
        out = render();
        int top = out.getPixel(75, 60);
        int bottom = out.getPixel(75, 240);
        // A quarter turn makes the left/right split run top/bottom, so the pixels at y 60 and y
        // 240 differ.
        assertNotEquals(top, bottom);
        view.flipPhoto();
        // flipPhoto mirrors top to bottom, moving the old bottom colour up to y 60.
        assertEquals(bottom, render().getPixel(75, 60));
        float[] p = {0, 0, 1, 0};
        view.getPhotoViewList().get(0).getImageMatrix().mapPoints(p);
        // The length of a unit vector mapped through the image matrix is the photo's scale;
        // zoomPhoto multiplies it by 1.05.
        float before = (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
        view.zoomPhoto();
        p = new float[]{0, 0, 1, 0};
        view.getPhotoViewList().get(0).getImageMatrix().mapPoints(p);
        assertEquals(before * 1.05f, (float) Math.hypot(p[2] - p[0], p[3] - p[1]), 0.01f);

        // a drag inside the slot pans the photo: the top colour comes 30 px down
        int topColour = render().getPixel(75, 60);
        drag(75, 100, 75, 130);
        // The seam near y 150 moves to about y 180, so y 165, which showed the bottom colour, now
        // shows the top one.
        assertColor(topColour, render().getPixel(75, 165));

        // drag a photo onto the other slot: they swap, the moved photo placed as before the drag
        Bitmap unmoved = render();
        events.clear();
        touch(MotionEvent.ACTION_DOWN, 30, 150);
        // The finger first moves 40 px down inside slot 0, then across into slot 1 before the
        // release.
        touch(MotionEvent.ACTION_MOVE, 30, 190);
        touch(MotionEvent.ACTION_MOVE, 225, 190);
        touch(MotionEvent.ACTION_UP, 225, 190);
        assertTrue(events.contains("swap 0 1"));
        out = render();
        assertColor(Color.BLUE, out.getPixel(75, 150));
        // Column x 225 after the swap must match column x 75 before it, which shows the downward
        // start of the drag did not pan the photo.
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
        // An empty slot reports only focus, with no editor or click callback, unlike the filled
        // slot above.
        assertEquals(Arrays.asList("focus 306"), events);
    }

    @Test
    public void unreadablePhotoShowsTheErrorSlot() throws Exception {
        layout("11/1/1.svg", "/nonexistent.png", photo(Color.BLUE));
        // A path that cannot be decoded leaves the slot without a bitmap, and the slot is drawn in
        // the grey checked below.
        assertNull(view.getPhotoViewList().get(0).getBitmap());
        assertColor(0xFF9E9E9E, render().getPixel(75, 150));
    }

    @Test
    public void stickersAddMoveScaleDelete() throws Exception {
        // A layout with no photos, so the stickers are drawn over empty slots.
        layout("11/3/1.svg");
        Bitmap red = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap bare = render();
        BitmapSticker sticker = new BitmapSticker(view);
        sticker.setBitmap(red);
        view.addSticker(sticker);
        render();
        float[] c = sticker.getCenter();
        assertColor(Color.RED, render().getPixel((int) c[0], (int) c[1]));
        // selected, it shows its handles, the top left one too
        float[] tl = {0, 0};
        sticker.getMatrix().mapPoints(tl);
        // The point 3 px up and left of the top-left corner lies outside the sticker image, so any
        // change there comes from the handle drawn over it.
        assertNotEquals(bare.getPixel((int) tl[0] - 3, (int) tl[1] - 3), render().getPixel((int) tl[0] - 3, (int) tl[1] - 3));
        // drag it 50 px right
        drag(c[0], c[1], c[0] + 50, c[1]);
        assertColor(Color.RED, render().getPixel((int) c[0] + 50, (int) c[1]));
        // Dragging keeps the sticker selected, at index 0 of the sticker list.
        assertEquals(0, view.getStickerViewList().getSelectedIndex());
        // drag the bottom right handle away from the centre: it grows
        float[] corner = {30, 30};
        sticker.getMatrix().mapPoints(corner);
        float[] centre = sticker.getCenter();
        // The drag ends at twice the corner's distance from the centre, so the sticker scales up;
        // its 30 px top edge then maps to over 100 px.
        drag(corner[0], corner[1], corner[0] + (corner[0] - centre[0]), corner[1] + (corner[1] - centre[1]));
        float[] after = {0, 0, 30, 0};
        sticker.getMatrix().mapPoints(after);
        assertTrue(Math.hypot(after[2] - after[0], after[3] - after[1]) > 100);
        // the top right handle deletes it
        render();
        float[] tr = {30, 0};
        sticker.getMatrix().mapPoints(tr);
        events.clear();
        // A down and an up on the handle are enough, and the removal also fires onCloseSubMenu.
        touch(MotionEvent.ACTION_DOWN, tr[0], tr[1]);
        touch(MotionEvent.ACTION_UP, tr[0], tr[1]);
        assertEquals(0, view.getStickerViewList().size());
        assertTrue(events.contains("close"));

        // a text sticker: tap selects it as text, a second tap soon after asks for its text
        TextSticker text = new TextSticker(view);
        // The sticker is added before it has any text, so setText draws its first bitmap and
        // centres it in the view.
        view.addSticker(text);
        text.setText("Hi");
        // Deselecting first makes the first tap a fresh selection rather than a second tap on an
        // already selected sticker.
        view.deselectAll();
        float[] tc = text.getCenter();
        events.clear();
        touch(MotionEvent.ACTION_DOWN, tc[0], tc[1]);
        touch(MotionEvent.ACTION_UP, tc[0], tc[1]);
        // The second down alone triggers the text request; no up is sent.
        touch(MotionEvent.ACTION_DOWN, tc[0], tc[1]);
        assertEquals(Arrays.asList("focus 274", "input 0"), events);
    }

    @Test
    public void savedPictureHoldsPhotosFrameAndStickersAtTheAskedSize() throws Exception {
        // A media provider is registered under the media authority so that saving can insert the
        // picture into the media store.
        Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, "media");
        layout("11/1/1.svg", photo(Color.RED), photo(Color.BLUE));
        view.setFrameColor(Color.MAGENTA);
        Bitmap green = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        BitmapSticker sticker = new BitmapSticker(view);
        sticker.setBitmap(green);
        view.addSticker(sticker);
        float[] c = sticker.getCenter();
        // Asked for 600 by 1000, the output comes back 600 by 600, keeping the square shape of the
        // view.
        view.saveImage(600, 1000);
        GalleryTest.waitFor(() -> events.stream().anyMatch(e -> e.startsWith("saved ")));
        String saved = events.stream().filter(e -> e.startsWith("saved ")).findFirst().get().substring(6);
        // registered in the media store
        String path;
        try (android.database.Cursor cursor = activity.getContentResolver().query(Uri.parse(saved),
                new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The DATA column of the saved URI gives the file path the picture was written to.
            path = cursor.getString(0);
        }
        Bitmap out = decode(path);
        assertEquals(600, out.getWidth());
        assertEquals(600, out.getHeight());
        assertColor(Color.RED, out.getPixel(150, 150));
        assertColor(Color.BLUE, out.getPixel(450, 450));
        assertColor(Color.MAGENTA, out.getPixel(3, 300));
        // The output is twice the size of the 300 px view, so every view coordinate doubles, the
        // sticker centre included.
        assertColor(Color.GREEN, out.getPixel((int) (c[0] * 2), (int) (c[1] * 2)));
    }

    /**
     * Each callback appends a fixed string, and tests compare these strings exactly, so changing a
     * format breaks their asserts. Progress updates record nothing, so they never interleave with
     * the checked sequences.
     */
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
