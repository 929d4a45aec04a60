/*
 * Robolectric tests that walk the square editor from the home screen's Square button through the
 * gallery pick and then check what it draws, by rendering the editor's canvas view into a bitmap
 * and sampling pixels at fractions of its side. setUp writes one known two-colour photo into the
 * Camera folder and resets the Glide and PhotoLoader caches, so the gallery lists exactly that
 * photo. Each test must call openSquare first, because it fills the function, canvas, square and
 * side fields that every other helper reads. The click helper advances both the looper clock and
 * the wall clock, since the editor drops clicks that come too close together.
 */
package dallavan.com.photoblender;

import static dallavan.com.photoblender.activity.GalleryTest.idle;
import static dallavan.com.photoblender.activity.GalleryTest.touch;
import static dallavan.com.photoblender.activity.GalleryTest.waitFor;
import static org.junit.Assert.assertEquals;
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
import android.widget.EditText;
import android.widget.SeekBar;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.helper.PhotoLoader;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.activity.SaveActivity;
import dallavan.com.photoblender.custom.text.CollageView;
import dallavan.com.photoblender.custom.text.StickerItem;
import dallavan.com.photoblender.custom.text.TextItemView;
import dallavan.com.photoblender.fragment.CropBackgroundFragment;
import dallavan.com.photoblender.fragment.SquareFragment;
import dallavan.com.photoblender.fragment.text.TextMenuFragment;
import dallavan.com.photoblender.utils.EditorUtils;

@RunWith(RobolectricTestRunner.class)
public class SquareTest {
    /**
     * The editor activity built by openSquare; null until it runs.
     */
    private FunctionActivity function;
    /**
     * The first child of container_square; shot() draws this view, so its pixels are what the
     * assertions read.
     */
    private View canvas;
    /** The square's frame: the photo canvas with the sticker/text layer over it. */
    private ViewGroup square;
    /**
     * Canvas width in pixels, asserted equal to its height; every touch point and sample position
     * is a fraction of it.
     */
    private int side;

    /** A 4:1 photo (80 x 20): red left of column 45, blue from it. */
    @Before
    public void setUp() throws IOException {
        // Registers the media provider under the "media" authority so the gallery's photo query
        // finds the file written below.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Granting storage up front lets the home button and the gallery go straight on without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Glide and the PhotoLoader cache outlive a single test, so both are reset before the
        // photo is written, or the gallery could list stale entries.
        Glide.tearDown();
        PhotoLoader.clearCache();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera/p.png");
        file.getParentFile().mkdirs();
        // 80 x 20 pixels: columns 0..44 turn red and 45..79 stay blue, so the colour boundary lies
        // at 45/80 = 0.5625 of the photo's width. When the photo is fit across the square, that
        // boundary falls at x = 0.5625 of the side and the photo spans y 0.375..0.625.
        Bitmap photo = Bitmap.createBitmap(80, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int x = 0; x < 45; x++) {
            for (int y = 0; y < 20; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so the pure red and blue survive the round trip
            // through the file.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }



    /** Home screen, Square, the photo picked in the gallery, the square editor loaded. */
    private void openSquare() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_square_home).performClick();
        idle(100);
        // The FunctionActivity intent that the Square button started.
        Intent start = shadowOf(home).getNextStartedActivity();
        function = Robolectric.buildActivity(FunctionActivity.class, start).setup().get();
        // FunctionActivity opens the gallery for a result as soon as it is set up.
        ShadowActivity.IntentForResult pick = shadowOf(function).getNextStartedActivityForResult();
        // Drains the same start from the plain started-activity queue, so later
        // peekNextStartedActivity checks, such as the one for the save screen, see only newer
        // starts.
        shadowOf(function).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        RecyclerView photos = gallery.findViewById(R.id.rv_gallery_photos);
        // Waits until the loader has listed the single photo from setUp and finished loading it;
        // only then does position 0 have a view holder to click.
        waitFor(() -> PhotoLoader.allPhotos.size() == 1 && !PhotoLoader.allPhotos.get(0).loading);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(500);
        gallery.findViewById(R.id.btn_gallery_done).performClick();
        // Delivers the gallery's result intent to the request FunctionActivity made, which is what
        // switches it to SquareFragment.
        shadowOf(function).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        idle(100);
        assertTrue(function.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof SquareFragment);
        ViewGroup container = function.findViewById(R.id.container_square);
        waitFor(() -> container.getChildCount() == 1);
        canvas = container.getChildAt(0);
        // The container's parent is the frame that receives the drag and pinch touches in the
        // tests.
        square = (ViewGroup) container.getParent();
        side = canvas.getWidth();
        assertEquals(side, canvas.getHeight());
    }

    /**
     * Renders the canvas view into a new side x side bitmap on every call, so each sample reflects
     * the current state.
     */
    private Bitmap shot() {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Samples at a fraction of the side, truncated: with side 400, at(0.65f, 0.3f) reads pixel
     * (260, 120). A fraction of 1 would fall outside the bitmap, which is why edge checks use
     * 0.999.
     */
    private int at(float fx, float fy) {
        return shot().getPixel((int) (fx * side), (int) (fy * side));
    }

    /** Finger 0 stays at the centre; finger 1 goes from its start through the given points. */
    private void twoFingers(float... path) {
        float c = side / 2f;
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c, c));
        // The pointer index goes in bits 8 and up of the action, so POINTER_DOWN | 1 << 8 says the
        // second pointer (index 1) went down at path[0], path[1]; each later pair in path becomes
        // one ACTION_MOVE of that finger.
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), c, c, path[0], path[1]));
        for (int i = 2; i < path.length; i += 2) {
            square.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c, c, path[i], path[i + 1]));
        }
        int last = path.length - 2;
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), c, c, path[last], path[last + 1]));
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c, c));
        idle(50);
    }

    /**
     * The tolerance of 15 on each channel absorbs rounding from scaling and filtering, while still
     * rejecting any blurred or mixed pixel.
     */
    private static boolean red(int p) {
        return Color.red(p) > 240 && Color.blue(p) < 15 && Color.green(p) < 15;
    }

    private static boolean blue(int p) {
        return Color.blue(p) > 240 && Color.red(p) < 15 && Color.green(p) < 15;
    }

    @Test
    public void photoSitsOnTheSquareAndDragPinchAndRotateMoveIt() {
        openSquare();
        // fit-centred across the square (y 0.375..0.625) over its blurred copy
        assertTrue(red(at(0.5f, 0.5f)));
        assertTrue(blue(at(0.7f, 0.5f)));
        // y 0.3 lies above the photo's band, so this is the blurred background; at x 0.65, near
        // the boundary, it mixes red and blue.
        int bg = at(0.65f, 0.3f);
        assertTrue(Color.red(bg) > 100 && Color.blue(bg) > 30);

        // drag down a quarter
        float c = side / 2f;
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c, c));
        // Five moves of side/20 each add up to side/4, so the photo's centre goes from y 0.5 to
        // 0.75.
        for (int i = 1; i <= 5; i++) {
            square.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c, c + i * side / 20f));
        }
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c, c + side / 4f));
        idle(50);
        assertTrue(red(at(0.5f, 0.75f)));
        assertTrue(blue(at(0.7f, 0.75f)));
        // and back
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c, c + side / 4f));
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c, c));
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c, c));
        idle(50);
        // Back at the fit position, the photo's right end touches the square's right edge.
        assertTrue(blue(at(0.95f, 0.5f)));

        // pinch in to about half (the span stays above the detector's minimum of 27 mm): the
        // right end shows the background again
        float r = side * 1.25f;
        // Finger 1 starts at c + 1.25 side and ends at c + 0.625 side, so the span halves and so
        // does the photo: it then covers x 0.25..0.75, with red up to 0.25 + 0.5625 x 0.5 ≈ 0.53.
        twoFingers(c + r, c, c + r * 0.9f, c, c + r * 0.8f, c, c + r * 0.7f, c, c + r * 0.6f, c, c + r * 0.5f, c);
        assertTrue(!blue(at(0.95f, 0.5f)));
        assertTrue(red(at(0.5f, 0.5f)));

        // a two-finger turn of 88 degrees clockwise snaps to 90: the red part is on top
        assertTrue(!red(at(0.5f, 0.3f)));
        float[] path = new float[24];
        for (int i = 0; i < 12; i++) {
            // Twelve points at 0, 8 .. 88 degrees on a circle of 0.4 side. With y growing
            // downwards, a rising angle turns clockwise.
            double a = Math.toRadians(i * 8);
            path[2 * i] = c + (float) (side * 0.4f * Math.cos(a));
            path[2 * i + 1] = c + (float) (side * 0.4f * Math.sin(a));
        }
        twoFingers(path);
        // After a quarter turn clockwise, the photo's left (red) part points up: the photo runs y
        // 0.25..0.75, red from 0.25 to about 0.53, so y 0.3 is red and y 0.7 is blue.
        assertTrue(red(at(0.5f, 0.3f)));
        assertTrue(blue(at(0.5f, 0.7f)));
    }

    /** The editor ignores a click within 500 ms (wall clock) of its last one. */
    private void click(int id) {
        // Robolectric's looper clock and the real clock both have to pass 500 ms, hence an idle
        // and a real sleep; the idle afterwards lets the posted fragment work run.
        idle(510);
        try {
            Thread.sleep(510);
        } catch (InterruptedException ignored) {
        }
        function.findViewById(id).performClick();
        idle(600);
    }

    private void tapRow(int list, int position) {
        RecyclerView rv = function.findViewById(list);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(600);
    }

    /** A tap on the seek bar at the given fraction of its track. */
    private static void seek(SeekBar bar, float fraction) {
        // Fraction 0 gives the left end of the track at paddingLeft, and fraction 1 gives its
        // right end before paddingRight; y is the vertical middle.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        idle(100);
    }

    /** Picks the photo in the gallery the editor opened for a result and hands the pick back. */
    private void pickInGallery() {
        ShadowActivity.IntentForResult pick = shadowOf(function).getNextStartedActivityForResult();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        // Same readiness condition as in openSquare: the one setUp photo is listed and loaded.
        waitFor(() -> PhotoLoader.allPhotos.size() == 1 && !PhotoLoader.allPhotos.get(0).loading);
        ((RecyclerView) gallery.findViewById(R.id.rv_gallery_photos)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(500);
        gallery.findViewById(R.id.btn_gallery_done).performClick();
        shadowOf(function).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        idle(600);
    }

    @Test
    public void backgroundIsTheBlurredPhotoAColourATextureOrAPickedPhoto() {
        openSquare();
        int blurred = at(0.65f, 0.3f);
        assertTrue(Color.red(blurred) > 100 && Color.blue(blurred) > 30);
        // the blur panel's slider at 0: the sharp photo fills the square behind
        click(R.id.btn_square_blur);
        // The sharp photo fills the square as a centre crop, showing photo columns 30..50, so x
        // 0.65 maps to column 43, which is red.
        seek(function.findViewById(R.id.square_blur_seekbar), 0f);
        assertTrue(red(at(0.65f, 0.3f)));
        seek(function.findViewById(R.id.square_blur_seekbar), 1f);
        int strong = at(0.65f, 0.3f);
        // A stronger blur spreads more blue across the boundary at x 0.75, so the sample turns
        // bluer than the default blur.
        assertTrue(Color.blue(strong) > Color.blue(blurred));
        click(R.id.btn_save_blur);
        // Saving the panel removes the bottom-bar fragment.
        assertEquals(null, function.getSupportFragmentManager().findFragmentById(R.id.square_bottombar));

        // popular 0: a white colour
        click(R.id.btn_square_popular);
        tapRow(R.id.recycler_popular, 0);
        assertEquals(Color.WHITE, at(0.5f, 0.3f));
        click(R.id.btn_save_popular);

        // a background texture, blurred at the saved level
        click(R.id.btn_square_bg);
        // Row 2's texture is tested only by colour: green has to dominate red and blue.
        tapRow(R.id.recycler_square_bg, 2);
        int green = at(0.5f, 0.3f);
        assertTrue(Color.green(green) > Color.red(green) && Color.green(green) > Color.blue(green));
        // row 0: a photo from the gallery, through the crop screen
        tapRow(R.id.recycler_square_bg, 0);
        pickInGallery();
        assertTrue(function.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof CropBackgroundFragment);
        // its 1:1 frame, turned a quarter: the blue right quarter of the frame lies below
        click(R.id.btn_rotate);
        click(R.id.btn_save);
        assertTrue(function.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof SquareFragment);
        // Checks orientation after the crop screen's rotate: red sits at the top right and a
        // mostly blue band lies at the bottom centre.
        assertTrue(red(at(0.9f, 0.1f)));
        int below = at(0.5f, 0.9f);
        assertTrue(Color.blue(below) > 200 && Color.red(below) < 50);
        click(R.id.btn_save_sbg);
    }

    @Test
    public void bordersAndFramesDrawOverThePhotoAndCascadeTilesIt() {
        openSquare();
        // popular 2: a white shadow border; the photo shrinks inside it
        click(R.id.btn_square_popular);
        // With the photo fit edge to edge, x 0.999 is still photo blue.
        assertTrue(blue(at(0.999f, 0.5f)));
        tapRow(R.id.recycler_popular, 2);
        assertTrue(!blue(at(0.999f, 0.5f)));
        assertTrue(red(at(0.5f, 0.5f)));
        // A second tap on the same border row removes it again, which the blue edge pixel shows.
        tapRow(R.id.recycler_popular, 2);
        assertTrue(blue(at(0.999f, 0.5f)));
        click(R.id.btn_save_popular);

        // frame 1 (a magenta band round the photo)
        click(R.id.btn_square_frame);
        RecyclerView frames = function.findViewById(R.id.recycler_square_frame);
        // The click goes to the row's img_sframe child, not to the row view itself.
        frames.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_sframe).performClick();
        idle(600);
        assertEquals(Color.MAGENTA, at(0.05f, 0.5f));
        assertTrue(red(at(0.5f, 0.5f)));
        click(R.id.btn_save_square_frame);

        // the sharp background (slider 0), then cascade: nested copies of it whose colour
        // boundary (3/4 across) moves left with each inset
        click(R.id.btn_square_blur);
        seek(function.findViewById(R.id.square_blur_seekbar), 0f);
        click(R.id.btn_save_blur);
        // With the sharp centre-crop background, x 0.7 is column 44, still red; the colour
        // boundary sits at 0.75.
        assertTrue(red(at(0.7f, 0.3f)));
        click(R.id.btn_square_cascade);
        seek(function.findViewById(R.id.seekbar_sblur), 0f);
        // Each cascade inset moves the boundary left of 0.7, so the sample turns blue while the
        // preview is shown.
        assertTrue(blue(at(0.7f, 0.3f)));
        // Back closes the panel unsaved: no tiles
        function.onBackPressed();
        idle(600);
        assertEquals(null, function.getSupportFragmentManager().findFragmentById(R.id.square_bottombar));
        int untiled = at(0.7f, 0.3f);
        assertTrue(Color.red(untiled) > 200 && Color.blue(untiled) < 40);
        click(R.id.btn_square_cascade);
        seek(function.findViewById(R.id.seekbar_sblur), 0f);
        // y 0.03 lies outside the first inset, so the outer copy is still sharp red there.
        int outside = at(0.7f, 0.03f);
        assertTrue(Color.red(outside) > 200 && Color.blue(outside) < 40);
        click(R.id.btn_save_square_cascade);
        // Only the saved cascade keeps the tiles, unlike the Back path above.
        assertTrue(blue(at(0.7f, 0.3f)));
    }

    /**
     * Needs the row's view holder to exist already, or findViewHolderForAdapterPosition returns
     * null and this throws.
     */
    private static View row(View root, int list, int position) {
        return ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void filterOverlayStickerAndTextWorkOnTheSquare() {
        openSquare();
        // filter: Mono turns the red part grey
        click(R.id.btn_square_filter);
        row(function.findViewById(R.id.content_square), R.id.filter_recycler, 1).performClick();
        idle(600);
        int mono = at(0.5f, 0.5f);
        // Mono makes the three channels equal; below 150 rules out the unfiltered red.
        assertTrue(Color.red(mono) < 150 && Color.red(mono) == Color.green(mono) && Color.green(mono) == Color.blue(mono));

        // overlay: a screen-blended texture lightens the photo
        click(R.id.btn_square_tools);
        row(function.findViewById(R.id.content_main), R.id.overlay_recycler, 1).performClick();
        idle(300);
        ((SeekBar) function.findViewById(R.id.overlay_seekbar)).setProgress(50);
        click(R.id.btn_overlay_save);
        assertTrue(function.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof SquareFragment);
        int overlaid = at(0.5f, 0.5f);
        assertTrue(Color.blue(overlaid) > Color.blue(mono) + 10);

        // a sticker from the sticker bar, centred on the square
        click(R.id.btn_square_sticker);
        row(function.findViewById(R.id.square_bottombar), R.id.sticker_rview, 1).findViewById(R.id.btn_icon_sticker).performClick();
        idle(300);
        row(function.findViewById(R.id.square_bottombar), R.id.rv_sticker_child, 0).findViewById(R.id.img_icon).performClick();
        idle(300);
        CollageView collage = function.findViewById(R.id.collageview_square);
        // The collage keeps items in the order they were added: the sticker is index 0 and the
        // text is index 1.
        assertTrue(collage.getListItem().get(0) instanceof StickerItem);
        click(R.id.btn_done);

        // text typed in the input screen
        click(R.id.btn_square_text);
        ((EditText) function.findViewById(R.id.txt_input)).setText("Hi");
        click(R.id.btn_save_input);
        TextItemView text = (TextItemView) collage.getListItem().get(1);
        assertEquals("Hi", text.getText());
        assertEquals(Color.WHITE, text.getPaint().getColor());
        assertTrue(function.getSupportFragmentManager().findFragmentById(R.id.square_bottombar) instanceof TextMenuFragment);
        // Back closes the text menu
        function.onBackPressed();
        idle(600);
        assertEquals(null, function.getSupportFragmentManager().findFragmentById(R.id.square_bottombar));

        // however many panels came before: the top bar's exit closes the sticker picker, and a new
        // sticker's delete handle takes it and its panel away
        click(R.id.btn_square_sticker);
        click(R.id.btn_square_exit);
        assertEquals(null, function.getSupportFragmentManager().findFragmentById(R.id.square_bottombar));
        click(R.id.btn_square_sticker);
        row(function.findViewById(R.id.square_bottombar), R.id.sticker_rview, 1).findViewById(R.id.btn_icon_sticker).performClick();
        idle(300);
        row(function.findViewById(R.id.square_bottombar), R.id.rv_sticker_child, 0).findViewById(R.id.img_icon).performClick();
        idle(600);
        float[] corner = {0, 0};
        // Maps the new sticker's local top-left (0, 0) into collage coordinates, where the test
        // expects its delete handle; item 2 is the sticker just added.
        collage.getListItem().get(2).getMatrix().mapPoints(corner);
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, corner[0], corner[1]));
        idle(600);
        // Only the first sticker and the text remain, and the sticker panel went away with the
        // deleted item.
        assertEquals(2, collage.getListItem().size());
        assertEquals(null, function.getSupportFragmentManager().findFragmentById(R.id.square_bottombar));

        // a tap on the text while the frame panel is open over the sticker bar closes only the
        // frame panel and opens the text menu
        click(R.id.btn_square_sticker);
        click(R.id.btn_square_frame);
        // Back-stack depth with the frame panel open; after the text tap it must be the same, so
        // one entry was swapped rather than one pushed.
        int open = function.getSupportFragmentManager().getBackStackEntryCount();
        // The centre of the text's bitmap, mapped through its matrix, is where the tap lands.
        float[] middle = {text.getBitmap().getWidth() / 2f, text.getBitmap().getHeight() / 2f};
        text.getMatrix().mapPoints(middle);
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, middle[0], middle[1]));
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, middle[0], middle[1]));
        idle(600);
        assertTrue(function.getSupportFragmentManager().findFragmentById(R.id.square_bottombar) instanceof TextMenuFragment);
        assertEquals(open, function.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aSaveThatCannotBeWrittenFailsAndOpensNothing() throws IOException {
        openSquare();
        // a plain file where the save folder goes: the image cannot be written there
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + File.separator + EditorUtils.APP_FOLDER_NAME);
        folder.getParentFile().mkdirs();
        folder.delete();
        assertTrue(folder.createNewFile());
        click(R.id.btn_square_save);
        // Waits for whichever comes first, the failure toast or a started activity, so a save that
        // succeeded would be caught by the assertions below.
        waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(function).peekNextStartedActivity() != null);
        assertEquals(null, shadowOf(function).peekNextStartedActivity());
        assertEquals(function.getString(R.string.save_image_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRendersTheSquareWithFrameStickerAndTextAndOpensTheSaveScreen() throws IOException {
        openSquare();
        click(R.id.btn_square_frame);
        row(function.findViewById(R.id.square_bottombar), R.id.recycler_square_frame, 1).findViewById(R.id.img_sframe).performClick();
        idle(600);
        click(R.id.btn_save_square_frame);
        // an orange sticker, dragged up off the photo
        click(R.id.btn_square_sticker);
        row(function.findViewById(R.id.square_bottombar), R.id.sticker_rview, 1).findViewById(R.id.btn_icon_sticker).performClick();
        idle(300);
        row(function.findViewById(R.id.square_bottombar), R.id.rv_sticker_child, 0).findViewById(R.id.img_icon).performClick();
        idle(300);
        click(R.id.btn_done);
        float c = side / 2f;
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c, c));
        // The drag starts at the centre, where the new sticker sits, so the sticker moves 0.3 side
        // up, to y 0.2; the photo stays put.
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c, c - side * 0.15f));
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c, c - side * 0.3f));
        square.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c, c - side * 0.3f));
        idle(300);
        click(R.id.btn_square_text);
        ((EditText) function.findViewById(R.id.txt_input)).setText("WWWW");
        click(R.id.btn_save_input);
        // Closes the text menu that btn_save_input opened.
        function.onBackPressed();

        click(R.id.btn_square_save);
        waitFor(() -> shadowOf(function).peekNextStartedActivity() != null);
        Intent saved = shadowOf(function).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        Bitmap out;
        // The save screen receives the image as a content URI string in the "save_img_file_path"
        // extra, read back through the content resolver.
        try (InputStream in = function.getContentResolver().openInputStream(Uri.parse(saved.getStringExtra("save_img_file_path")))) {
            out = BitmapFactory.decodeStream(in);
        }
        int n = out.getWidth();
        assertEquals(n, out.getHeight());
        // The saved image is rendered larger than the canvas on screen; every check below uses
        // fractions of n.
        assertTrue(n > side);
        assertEquals(Color.MAGENTA, out.getPixel(n / 20, n / 2));
        assertTrue(red(out.getPixel(n * 3 / 10, n * 55 / 100)));
        assertTrue(blue(out.getPixel(n * 8 / 10, n * 55 / 100)));
        int bg = out.getPixel(n * 65 / 100, n * 3 / 10);
        assertTrue(Color.red(bg) > 100 && Color.blue(bg) > 30);
        // The sticker's orange at x 0.5, y 0.2, where the drag put it.
        assertEquals(Color.rgb(251, 140, 0), out.getPixel(n / 2, n / 5));
        int white = 0;
        // Counts near-white pixels across the middle 20% of the centre row, where the text "WWWW"
        // is drawn; one is enough.
        for (int x = n * 4 / 10; x < n * 6 / 10; x++) {
            int p = out.getPixel(x, n / 2);
            if (Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200) {
                white++;
            }
        }
        assertTrue(white > 0);
    }
}
