/*
 * Drives the collage flow end to end under Robolectric: it starts MainActivity and follows each
 * started intent into FunctionActivity's studio, the collage home and the editor. It then fills
 * the editor's slots through a real GalleryActivity, whose result intent is handed back by hand.
 * The helpers share the activity and controller fields, which openCollageHome assigns, so
 * openCollageHome or openEditor must run first in every test before top(), collage(), slot() or
 * fillSlots() are used. Colours are checked by rendering the CollageView into a bitmap and
 * sampling pixels at slot centres, within a tolerance.
 */
package dallavan.com.photoblender;

import static dallavan.com.photoblender.activity.GalleryTest.idle;
import static dallavan.com.photoblender.activity.GalleryTest.layout;
import static dallavan.com.photoblender.activity.GalleryTest.touch;
import static dallavan.com.photoblender.activity.GalleryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.providers.media.MediaProvider;
import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.lib.collageview.CollageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.helper.PhotoLoader;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.activity.GalleryTest;
import dallavan.com.photoblender.activity.SaveActivity;
import dallavan.com.photoblender.fragment.CollageFragment;
import dallavan.com.photoblender.fragment.StudioFragment;
import dallavan.com.photoblender.fragment.collage.FrameListFragment;
import dallavan.com.photoblender.fragment.collage.HomeTabFragment;
import dallavan.com.photoblender.model.TemplateModel;
import dallavan.com.photoblender.utils.EditorUtils;
import dallavan.com.photoblender.utils.PrefsManager;
import template.TemplateStore;
import textsticker.TextSticker;

/** The collage: home screen → Studio → create new → collage home → editor → save. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    /**
     * The FunctionActivity being driven. openCollageHome assigns it twice, first to the studio
     * instance and then to the collage-home instance, and a recreation test assigns it again.
     */
    private FunctionActivity activity;
    /**
     * Controller of the collage-home instance, kept so a test can recreate that activity.
     */
    private ActivityController<FunctionActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Registers MediaProvider under the "media" authority, so the gallery's photo queries and
        // the saved picture's content Uri resolve inside the test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Grants storage read and write up front, so permission checks on the gallery and save
        // paths pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as the splash does before the home screen
        PrefsManager.init(RuntimeEnvironment.getApplication());
        // each test has its own external storage
        MainActivity.saveFolderPath = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_PICTURES + File.separator + EditorUtils.APP_FOLDER_NAME;
        // The third argument orders the photos. The gallery lists newest first, so b (blue) is at
        // position 0 and a (red) at position 1, which fillSlots() relies on.
        GalleryTest.photo("Camera/a.jpg", Color.RED, 1000);
        GalleryTest.photo("Camera/b.jpg", Color.BLUE, 2000);
    }

    @After
    public void tearDown() {
        // Resets Glide's singleton so image loading state does not carry over into the next test.
        Glide.tearDown();
    }

    /**
     * The fragment now in R.id.content_main. Tests use its class to tell which screen is showing.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Only valid while the editor is on top; requireView throws if the top fragment has no view.
     */
    private CollageView collage() {
        return top().requireView().findViewById(R.id.collageview);
    }

    /** Home screen → Studio → create new: FunctionActivity mode 1 with the collage home. */
    private void openCollageHome() {
        // Waits until TemplateStore holds templates of type 4113, because later steps count and
        // pick layouts from the store.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> TemplateStore.getTemplateCount(4113) > 0);
        home.findViewById(R.id.btn_studio).performClick();
        // The second FunctionActivity is built from the intent that MainActivity actually started,
        // as the app's own navigation would do.
        activity = Robolectric.buildActivity(FunctionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> top() instanceof StudioFragment);
        top().requireView().findViewById(R.id.btn_create_new).performClick();
        // Create new starts yet another FunctionActivity. Its "0x00" extra must be 1, the mode
        // named in the javadoc.
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, create.getIntExtra("0x00", 0));
        // This last instance, together with its controller, is the one the tests keep.
        controller = Robolectric.buildActivity(FunctionActivity.class, create).setup();
        activity = controller.get();
        // Lets posted work run and lays the activity out, so the home tab's pager and grids exist
        // before anything looks them up.
        idle(500);
        layout(activity);
        assertTrue(top() instanceof HomeTabFragment);
        // Opening the collage home must leave the static MainActivity.collageType at 17.
        assertEquals(17, MainActivity.collageType);
    }

    /**
     * Shows the pager page without animation. It then finds the page's FrameListFragment by its
     * TAB_INDEX_KEY argument, which is 258 plus the index (page 2 gives 260), rather than by its
     * place in the child fragment list.
     */
    private RecyclerView page(int index) {
        ViewPager pager = top().requireView().findViewById(R.id.view_pager);
        pager.setCurrentItem(index, false);
        idle(200);
        layout(activity);
        for (Fragment f : top().getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt(FrameListFragment.TAB_INDEX_KEY) == 258 + index) {
                return f.requireView().findViewById(R.id.recycle_view);
            }
        }
        // Thrown when no child fragment for that page has been created.
        throw new AssertionError("no page " + index);
    }

    /** Opens the editor with the first two-photo layout of the first page. */
    private TemplateModel openEditor() {
        return openEditor(0, 2);
    }

    /**
     * Picks the page's type (page 0 gives 4113, 1 gives 4369, 2 gives 4097) and finds the first
     * template with exactly that many photos. It scrolls the grid to that template's tile and taps
     * it, then returns the template so tests can compare its slot count and type. The same list
     * indexes the store and the adapter, so the positions match. If no template has that count,
     * get throws IndexOutOfBoundsException.
     */
    private TemplateModel openEditor(int page, int photos) {
        openCollageHome();
        List<TemplateModel> layouts = TemplateStore.templatesByType.get(String.valueOf(new int[]{4113, 4369, 4097}[page]));
        int position = 0;
        while (layouts.get(position).getPhotoCount() != photos) {
            position++;
        }
        RecyclerView grid = page(page);
        // The scroll and the layout pass must come first: findViewHolderForAdapterPosition returns
        // null for a row that is not laid out.
        grid.scrollToPosition(position);
        layout(activity);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.frame_item).performClick();
        idle(500);
        layout(activity);
        return layouts.get(position);
    }

    /**
     * A down and an up at the same point, in the view's own coordinates, make a tap. The looper
     * then runs so any work the tap posts is done.
     */
    private void tap(View view, float x, float y) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        idle(300);
    }

    /** The middle of the slot. */
    private float[] slot(int index) {
        // Estimates the slot's centre by sampling an 8-pixel grid that starts at 4 and averaging
        // every sample the slot contains. A slot covering x 0 to 199 samples 4, 12, …, 196, 25
        // points that average to 100. The assertion fails if no sample lands in the slot, for
        // example when the view has not been laid out and has zero size.
        CollageView view = collage();
        float sx = 0;
        float sy = 0;
        int n = 0;
        for (int y = 4; y < view.getHeight(); y += 8) {
            for (int x = 4; x < view.getWidth(); x += 8) {
                if (view.getPhotoViewList().get(index).contains(x, y)) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        assertTrue(n > 0);
        return new float[]{sx / n, sy / n};
    }

    /** Taps slot 0 and picks red then blue in the gallery. */
    private void fillSlots() {
        // Picking position 1 and then position 0 means a (red) and then b (blue), so slot 0 gets
        // red and slot 1 gets blue.
        fillSlots(1, 0); // newest first: b, a
    }

    /** Taps slot 0 and picks the gallery's photos at these positions. */
    private void fillSlots(int... positions) {
        // Tapping an empty slot starts GalleryActivity for a result. Its requested photo count
        // must equal the number of positions picked.
        float[] p = slot(0);
        tap(collage(), p[0], p[1]);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Robolectric also records a startActivityForResult in the plain started-activity queue.
        // Popping it here keeps later getNextStartedActivity calls, such as the one in the save
        // test, from seeing the gallery intent.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(positions.length, pick.intent.getIntExtra("EXTRA_NUM_OF_PHOTOS", 0));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        // Waits until PhotoLoader lists exactly as many photos as positions, all loaded. This
        // holds because every test seeds as many photos as it picks.
        waitFor(() -> PhotoLoader.allPhotos.size() == positions.length && PhotoLoader.allPhotos.stream().noneMatch(ph -> ph.loading));
        idle(300);
        RecyclerView photos = gallery.findViewById(R.id.rv_gallery_photos);
        // The clicks go in the order given, and the picked photos fill the slots in that same
        // order.
        for (int position : positions) {
            photos.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle(300);
        }
        gallery.findViewById(R.id.btn_gallery_done).performClick();
        // Robolectric does not route a finished activity's result back to its caller, so the
        // gallery's result intent is delivered by hand.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        idle(300);
        layout(activity);
    }

    private Bitmap render() {
        return draw(collage());
    }

    /**
     * Renders the view into a new ARGB bitmap of its current size. The view must be laid out,
     * because createBitmap rejects a width or height of zero.
     */
    private static Bitmap draw(View view) {
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    /**
     * Compares only red, green and blue, ignoring alpha, and each channel must differ by less than
     * 16. An expected FFFF0000 therefore accepts FFF20A05.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected %08x got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void homeListsTheLayoutsOfEachPageAndATapOpensTheEditorWithEmptySlots() {
        // Each page's adapter must list every template of its type, and each type must have at
        // least one.
        openCollageHome();
        int[] types = {4113, 4369, 4097};
        for (int i = 0; i < 3; i++) {
            RecyclerView grid = page(i);
            assertTrue(TemplateStore.getTemplateCount(types[i]) > 0);
            assertEquals(TemplateStore.getTemplateCount(types[i]), grid.getAdapter().getItemCount());
        }
        // the studio button opens the studio; Back comes home
        top().requireView().findViewById(R.id.btn_folder).performClick();
        idle(300);
        assertTrue(top() instanceof StudioFragment);
        activity.onBackPressed();
        idle(300);
        assertTrue(top() instanceof HomeTabFragment);

        // openEditor builds a fresh MainActivity and reassigns activity, so the whole navigation
        // starts again from the home screen.
        activity.getSupportFragmentManager().popBackStackImmediate();
        TemplateModel chosen = openEditor();
        assertTrue(top() instanceof CollageFragment);
        CollageView view = collage();
        // The editor opens with one slot per photo in the template, and none of them holds a
        // bitmap.
        assertEquals(chosen.getPhotoCount(), view.getPhotoViewList().size());
        for (int i = 0; i < view.getPhotoViewList().size(); i++) {
            assertNull(view.getPhotoViewList().get(i).getBitmap());
        }
    }

    @Test
    public void aSlotTapOpensTheGalleryAndThePickedPhotosFillTheSlots() {
        openEditor();
        fillSlots();
        CollageView view = collage();
        assertNotNull(view.getPhotoViewList().get(0).getBitmap());
        assertNotNull(view.getPhotoViewList().get(1).getBitmap());
        // The rendered bitmap has the CollageView's size, so slot centres can be sampled in it
        // directly.
        Bitmap out = render();
        float[] a = slot(0);
        float[] b = slot(1);
        assertColor(Color.RED, out.getPixel((int) a[0], (int) a[1]));
        assertColor(Color.BLUE, out.getPixel((int) b[0], (int) b[1]));
    }

    @Test
    public void saveWritesThePictureIntoTheAppFolderAndOpensSaveActivity() {
        openEditor();
        fillSlots();
        top().requireView().findViewById(R.id.btn_save).performClick();
        // Waits until the save has started SaveActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        // Despite its key, the extra holds a content Uri. The file path is read back from that
        // Uri's MediaStore DATA column.
        Uri uri = Uri.parse(saved.getStringExtra("save_img_file_path"));
        assertEquals("content", uri.getScheme());
        String path;
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            path = cursor.getString(0);
        }
        // The picture lands directly in MainActivity.saveFolderPath, which setUp points at this
        // test's external storage.
        assertEquals(new File(MainActivity.saveFolderPath), new File(path).getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(path);
        CollageView view = collage();
        float[] a = slot(0);
        // The saved picture can differ in size from the view, so the slot centre is scaled. A
        // centre of (100, 300) in a 400×800 view maps to (200, 600) in an 800×1600 picture.
        assertColor(Color.RED, picture.getPixel((int) (a[0] * picture.getWidth() / view.getWidth()), (int) (a[1] * picture.getHeight() / view.getHeight())));

        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, saved).setup().get();
        // SaveActivity, built from the same intent, must be able to load the picture as its
        // preview.
        waitFor(() -> ((android.widget.ImageView) save.findViewById(R.id.iv_preview)).getDrawable() != null);

        // My Studio, from the collage home's folder button, lists it
        activity.onBackPressed();
        // Back leaves the editor for the collage home. Storage is fresh in each test, so My Studio
        // lists exactly the one picture saved here.
        idle(300);
        top().requireView().findViewById(R.id.btn_folder).performClick();
        waitFor(() -> top() instanceof StudioFragment && top().requireView().<RecyclerView>findViewById(R.id.rc_studio).getAdapter() != null);
        assertEquals(1, top().requireView().<RecyclerView>findViewById(R.id.rc_studio).getAdapter().getItemCount());
    }

    /**
     * Clicks a view of the activity, then lets the result run and lays the activity out again
     * before the next check.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(300);
        layout(activity);
    }

    /** Clicks the row's view of that id (the row itself for NO_ID). */
    private void clickItem(int list, int position, int id) {
        // The scroll and the layout pass create the row's view holder, which is null for rows that
        // are not laid out.
        RecyclerView rv = activity.findViewById(list);
        rv.scrollToPosition(position);
        layout(activity);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        (id == View.NO_ID ? row : row.findViewById(id)).performClick();
        idle(300);
        layout(activity);
    }

    /** In the open layout menu: the first layout of the group with that many photos. */
    private void pickLayout(int type, int photos) {
        // Finds the position of the first group with that photo count in main_list, then takes the
        // first layout in that group's sub_list. Throws IndexOutOfBoundsException if no group has
        // that count.
        List<TemplateModel> groups = TemplateStore.getMainTemplates(type);
        int group = 0;
        while (groups.get(group).getPhotoCount() != photos) {
            group++;
        }
        clickItem(R.id.main_list, group, R.id.frame_item);
        clickItem(R.id.sub_list, 0, R.id.frame_item);
    }

    @Test
    public void theEditorsMenusChangeTheCollage() {
        TemplateModel chosen = openEditor();
        fillSlots();
        // layout: the groups are drawn from their SVG; a three-photo group keeps the two photos and adds an empty slot
        click(R.id.btn_template);
        View thumb = activity.<RecyclerView>findViewById(R.id.main_list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frame_item);
        // Checks that the first group's thumbnail was really drawn by sampling a point a quarter
        // of the way across and halfway down.
        assertColor(0xFFB0BEC5, draw(thumb).getPixel(thumb.getWidth() / 4, thumb.getHeight() / 2));
        pickLayout(chosen.getType(), 3);
        CollageView view = collage();
        assertEquals(3, view.getPhotoViewList().size());
        // The third slot, added by the larger layout, starts empty, while slot 0 keeps the red
        // photo.
        assertNull(view.getPhotoViewList().get(2).getBitmap());
        float[] a = slot(0);
        assertColor(Color.RED, render().getPixel((int) a[0], (int) a[1]));
        // a photo tapped over the layout menu opens its tools; Back brings the layout menu back
        tap(view, a[0], a[1]);
        activity.onBackPressed();
        idle(300);
        // Back from the photo's tools must bring back the layout menu, which lists every main
        // group of the template's type.
        assertEquals(TemplateStore.getMainTemplates(chosen.getType()).size(), activity.<RecyclerView>findViewById(R.id.main_list).getAdapter().getItemCount());

        // edit → frame tab: a colour, then a pattern (bg/ic_bag_2.png is plain 0xFF46B48A) frames the collage
        activity.onBackPressed();
        idle(300);
        click(R.id.btn_edit);
        swatch(0xFF4CAF50);
        // x = 1 lies in the frame outside every slot, so it shows the frame's colour or pattern.
        assertColor(0xFF4CAF50, render().getPixel(1, view.getHeight() / 2));
        clickItem(R.id.listFramePattern, 2, R.id.iv_border_editor);
        assertColor(0xFF46B48A, render().getPixel(1, view.getHeight() / 2));
        // background tab: a colour, then a pattern (ic_bag_3.png, 0xFF55AA93) fills the gap between the red and blue slots
        int gx = view.getWidth() / 2 - 6;
        int gy = view.getHeight() / 3;
        tab(R.id.tab_layout_editor, 1);
        swatch(0xFFFFEB3B);
        assertColor(0xFFFFEB3B, render().getPixel(gx, gy));
        clickItem(R.id.listBackgroundEditor, 3, R.id.iv_hybrid_bg);
        assertColor(0xFF55AA93, render().getPixel(gx, gy));
        // margin tab: the margin bar at its end closes the gap; the round bar rounds the corners where the slots meet
        tab(R.id.tab_layout_editor, 3);
        SeekBar bar = activity.findViewById(R.id.discreteMargin);
        bar.setProgress(bar.getMax());
        // With the margin bar at its end the gap closes, so the same point now lies in red slot 0.
        assertColor(Color.RED, render().getPixel(gx, gy));
        // With square corners this point is inside a slot. Once the corners are fully rounded, it
        // falls in the cut-off corner and shows the background pattern.
        int cy = view.getHeight() / 2 + 6;
        assertColor(0xFFE0E0E0, render().getPixel(view.getWidth() / 2, cy));
        bar = activity.findViewById(R.id.discreteRoundConner);
        bar.setProgress(bar.getMax());
        assertColor(0xFF55AA93, render().getPixel(view.getWidth() / 2, cy));
        // ratio tab: 3:4, the photos kept in their slots
        tab(R.id.tab_layout_editor, 2);
        clickItem(R.id.rv_ratios, 3, R.id.txt_mirror);
        // Checks the 3:4 ratio with integers instead of a float division: 600×800 gives 2400 on
        // both sides.
        assertEquals(4 * view.getWidth(), 3 * view.getHeight());
        activity.onBackPressed();
        idle(300);
        // The ratio change moves the slots, so slot 0's centre is measured again.
        a = slot(0);
        assertColor(Color.RED, render().getPixel((int) a[0], (int) a[1]));

        // the red photo's frame tool: a colour, then a pattern (ic_bag_4.png, 0xFF64A09C) borders the photo along its inner edge
        tap(view, a[0], a[1]);
        clickItem(R.id.listEditor, 3, View.NO_ID);
        swatch(Color.BLACK);
        view.deselectAll();
        // A point 3 px left of the centre line is just inside red slot 0's inner edge, where the
        // photo's frame is drawn.
        assertColor(Color.BLACK, render().getPixel(view.getWidth() / 2 - 3, (int) a[1]));
        tap(view, a[0], a[1]);
        clickItem(R.id.listEditor, 3, View.NO_ID);
        clickItem(R.id.recycle_view_backgound, 4, R.id.iv_hybrid_bg);
        view.deselectAll();
        assertColor(0xFF64A09C, render().getPixel(view.getWidth() / 2 - 3, (int) a[1]));
        activity.onBackPressed();
        idle(300);

        // a tap on the blue photo opens its tool strip; its filter comes back into the slot
        float[] b = slot(1);
        tap(view, b[0], b[1]);
        clickItem(R.id.listEditor, 0, View.NO_ID);
        clickItem(R.id.filter_recycler, 6, View.NO_ID); // Invert
        activity.onBackPressed();
        idle(300);
        // Inverting blue (0, 0, 255) gives (255, 255, 0), which is yellow.
        assertColor(Color.YELLOW, render().getPixel((int) b[0], (int) b[1]));

        // the red photo's delete tool leaves the slot black
        tap(view, a[0], a[1]);
        clickItem(R.id.listEditor, 2, View.NO_ID);
        assertColor(Color.BLACK, render().getPixel((int) a[0], (int) a[1]));

        // text: typed in the input screen, added as a selected text sticker with its menu
        click(R.id.btn_collage_text);
        ((android.widget.EditText) activity.findViewById(R.id.ed_input)).setText("Hello");
        click(R.id.btn_ok);
        assertEquals(1, view.getStickerViewList().size());
        TextSticker text = (TextSticker) view.getCurrentSticker();
        // The new text becomes the current sticker, so its colour, size and transform can be read
        // from it directly.
        assertEquals("Hello", text.getText());
        // colour tab: a swatch colours the letters
        tab(R.id.tab_layout_text, 1);
        swatch(0xFFF44336);
        assertEquals(0xFFF44336, text.getTextPaint().getColor());
        // size tab: bar position 20 is size 34; the padding bar sets the padding
        tab(R.id.tab_layout_text, 2);
        int width = text.getBitmap().getWidth();
        activity.<SeekBar>findViewById(R.id.sb_size_text).setProgress(20);
        assertEquals(34, text.getSizeProgress());
        assertTrue(text.getBitmap().getWidth() > width);
        activity.<SeekBar>findViewById(R.id.sb_padding_text).setProgress(40);
        assertEquals(40, text.getPaddingProgress());
        // events tab: zoom in, move right; its first icon opens the opacity bar, which fades the text out
        tab(R.id.tab_layout_text, 3);
        // p is a 10-unit segment mapped through the sticker's matrix before the zoom, and q is the
        // same segment after it. The ratio of their lengths is the zoom step: 10 becoming 10.5
        // gives 1.05.
        float[] c = text.getCenter();
        float[] p = {0, 0, 10, 0};
        float[] q = {0, 0, 10, 0};
        text.getMatrix().mapPoints(p);
        clickItem(R.id.listTextEditor, 7, View.NO_ID);
        text.getMatrix().mapPoints(q);
        assertEquals(1.05f, (q[2] - q[0]) / (p[2] - p[0]), 0.001f);
        clickItem(R.id.listTextEditor, 6, View.NO_ID);
        assertTrue(text.getCenter()[0] > c[0]);
        clickItem(R.id.listTextEditor, 0, View.NO_ID);
        Bitmap shown = draw(view);
        activity.<SeekBar>findViewById(R.id.sb_opacity_sticker).setProgress(0);
        // Compares against a snapshot taken before the opacity change, because a faded text must
        // change the rendered pixels.
        assertFalse(shown.sameAs(draw(view)));

        // sticker: a tap on the free area brings the main menu back; the picked sticker is added
        View area = activity.findViewById(R.id.main_collage_view);
        // (1, 1) is assumed to lie outside every slot and sticker, on the free area.
        tap(area, 1, 1);
        click(R.id.btn_collage_sticker);
        clickItem(R.id.stickerGrid, 0, R.id.image_view);
        assertEquals(2, view.getStickerViewList().size());
        assertTrue(view.getCurrentSticker() instanceof sticker.BitmapSticker);

        // Back closes an open menu first, then leaves the editor in one press
        tap(view, b[0], b[1]);
        // The menu fragment is kept so the check after Back can tell that a different fragment, or
        // none, now fills R.id.bottom_menu.
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        activity.onBackPressed();
        idle(300);
        assertTrue(top() instanceof CollageFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bottom_menu) != menu);
        activity.onBackPressed();
        idle(300);
        assertTrue(top() instanceof HomeTabFragment);
    }

    /**
     * Selects the tab, then lets its page build and lays the activity out before the test reads
     * its views.
     */
    private void tab(int tabs, int index) {
        activity.<TabLayout>findViewById(tabs).getTabAt(index).select();
        idle(300);
        layout(activity);
    }

    /** Clicks the swatch of that colour in the open colour picker. */
    private void swatch(int color) {
        // The swatches are assumed to sit in the first row of the picker's first child, each
        // tagged with its colour as an Integer. Every match is clicked; if none matches, nothing
        // is clicked and a later assertion fails.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.<ViewGroup>findViewById(R.id.container_color_picker).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (Integer.valueOf(color).equals(row.getChildAt(i).getTag())) {
                row.getChildAt(i).performClick();
            }
        }
        idle(300);
    }

    @Test
    public void theLayoutMenuOutlivesTheActivitysRecreation() {
        TemplateModel chosen = openEditor();
        fillSlots();
        click(R.id.btn_template);
        // recreate() returns the same controller with a new activity instance, so activity must be
        // reassigned before any view is looked up.
        activity = controller.recreate().get();
        idle(300);
        layout(activity);
        assertEquals(TemplateStore.getMainTemplates(chosen.getType()).size(), activity.<RecyclerView>findViewById(R.id.main_list).getAdapter().getItemCount());
    }

    @Test
    public void aSmallerLayoutSetsSurplusPhotosAsideAndALargerOneBringsThemBack() throws Exception {
        // c has the largest ordering value, so the gallery lists c, b, a at positions 0, 1, 2.
        File c = GalleryTest.photo("Camera/c.jpg", Color.GREEN, 3000);
        TemplateModel chosen = openEditor(1, 3);
        // Picking positions 2, 1, 0 puts a, b and c into slots 0, 1 and 2.
        fillSlots(2, 1, 0); // newest first: c, b, a
        click(R.id.btn_template);
        // Shrinking to two slots sets c aside. Growing to four must give slot 2 back to c and
        // leave slot 3 empty.
        pickLayout(chosen.getType(), 2);
        assertEquals(2, collage().getPhotoViewList().size());
        pickLayout(chosen.getType(), 4);
        assertEquals(4, collage().getPhotoViewList().size());
        // the gallery gets one entry per slot: the set-aside photo is back, the new slot empty
        activity.onBackPressed();
        idle(300);
        float[] p = slot(3);
        tap(collage(), p[0], p[1]);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery receives one entry per slot, with null for an empty slot, plus the index of
        // the tapped slot, which here is 3.
        ArrayList<PhotoModel> slots = pick.intent.getParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST");
        assertEquals(4, slots.size());
        assertEquals(c.getAbsolutePath(), slots.get(2).filePath);
        assertNull(slots.get(3));
        assertEquals(3, pick.intent.getIntExtra("EXTRA_CURRENT_INDEX_SELECTED", -1));
    }
}
