package dallavan.com.photoblender;

import static dallavan.com.photoblender.activity.GalleryTest.idle;
import static dallavan.com.photoblender.activity.GalleryTest.touch;
import static dallavan.com.photoblender.activity.GalleryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    private FunctionActivity function;
    /** The photo as the editor first shows it. */
    private Bitmap original;

    /** Red rises left to right, blue top to bottom, green is 10 px stripes. */
    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Glide.tearDown();
        PhotoLoader.clearCache();
        // the start loads the stickers on the process's first home screen only
        StickerRegistry.load(RuntimeEnvironment.getApplication().getAssets());
        Bitmap b = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 240; x++) {
                b.setPixel(x, y, Color.rgb(x * 255 / 240, (x / 10) % 2 == 0 ? 0 : 255, y * 255 / 160));
            }
        }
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
        function = Robolectric.buildActivity(FunctionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(function).getNextStartedActivityForResult();
        shadowOf(function).clearNextStartedActivities();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        waitFor(() -> PhotoLoader.allPhotos.size() == 1 && !PhotoLoader.allPhotos.get(0).enabled);
        idle(500);
        ((RecyclerView) gallery.findViewById(R.id.rv_gallery_photos)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(500);
        gallery.findViewById(R.id.btn_gallery_done).performClick();
        shadowOf(function).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        waitFor(() -> shown() != null);
        original = shown();
        idle(600);
    }

    private Bitmap shown() {
        ImageView photo = function.findViewById(R.id.img_photo);
        return photo == null || photo.getDrawable() == null ? null : ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    private Fragment top() {
        return function.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** The editor takes one tap per 500 ms of the wall clock. */
    private static void pause() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }
    }

    /** Back, as the editor takes it: like its exit button. */
    private void back() {
        pause();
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
        list.scrollToPosition(position);
        idle(100);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
        idle(100);
    }

    private static int diff(int a, int b) {
        return Math.max(Math.abs(Color.red(a) - Color.red(b)),
                Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }

    private static boolean grey(int c) {
        return diff(c, Color.rgb(Color.green(c), Color.green(c), Color.green(c))) < 6;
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

    private void assertOnly(int visibleTool, String title) {
        assertEquals(title, ((TextView) function.findViewById(R.id.title_lib)).getText().toString());
        for (int id : new int[]{R.id.btn_Blur, R.id.btn_Slash, R.id.btn_Mirror}) {
            assertEquals(id == visibleTool ? View.VISIBLE : View.GONE, function.findViewById(id).getVisibility());
        }
    }

    @Test
    public void blurFromHomeBlursAroundTheFrameInTheEditor() {
        open(R.id.btn_blur_home);
        assertOnly(R.id.btn_Blur, "Blur");
        assertTrue(stripeSpread(original, 2, 2) > 100);
        click(R.id.btn_Blur);
        waitFor(() -> function.<ViewGroup>findViewById(R.id.blur_container).getChildCount() == 1
                && function.<ViewGroup>findViewById(R.id.blur_container).getChildAt(0).getWidth() > 0);
        click(R.id.btn_blur_save);
        Bitmap result = shown();
        assertTrue(top() instanceof PhotoLibraryFragment);
        assertEquals(original.getWidth(), result.getWidth());
        assertTrue(stripeSpread(result, 2, 2) < 30);
        int cx = result.getWidth() / 2, cy = result.getHeight() / 2;
        assertTrue(stripeSpread(result, cx - 10, cy) > 100);
    }

    @Test
    public void splashFromHomeKeepsColourOnlyInTheShape() {
        open(R.id.btn_splash_home);
        assertOnly(R.id.btn_Slash, "Splash");
        click(R.id.btn_Slash);
        waitFor(() -> function.<ViewGroup>findViewById(R.id.splash_container).getChildCount() == 1
                && function.<ViewGroup>findViewById(R.id.splash_container).getChildAt(0).getWidth() > 0);
        click(R.id.btn_splash_save);
        Bitmap result = shown();
        assertTrue(top() instanceof PhotoLibraryFragment);
        assertFalse(grey(original.getPixel(15, 3)));
        assertTrue(grey(result.getPixel(15, 3)));
        int cx = result.getWidth() / 2, cy = result.getHeight() / 2;
        assertFalse(grey(result.getPixel(cx + 5, cy)));
    }

    @Test
    public void mirrorFromHomeShowsTheMirroredPhoto() {
        open(R.id.btn_mirror_home);
        assertOnly(R.id.btn_Mirror, "Mirror");
        click(R.id.btn_Mirror);
        waitFor(() -> function.<ViewGroup>findViewById(R.id.mirror_photo).getChildCount() == 1);
        click(R.id.btn_mirror_save);
        waitFor(() -> shown() != original);
        Bitmap result = shown();
        // the first layout at 1:1: the left half and its mirror image
        assertEquals(result.getWidth(), result.getHeight());
        int w = result.getWidth();
        for (int x = 0; x < w / 2; x += w / 17) {
            assertTrue(diff(result.getPixel(x, 10), result.getPixel(w - 1 - x, 10)) < 12);
        }
        assertTrue(Color.red(result.getPixel(w / 2 - 5, 10)) > Color.red(result.getPixel(5, 10)) + 30);
    }

    private static double brightness(Bitmap b) {
        double sum = 0;
        for (int y = 0; y < b.getHeight(); y += 4) {
            for (int x = 0; x < b.getWidth(); x += 4) {
                int c = b.getPixel(x, y);
                sum += Color.red(c) + Color.green(c) + Color.blue(c);
            }
        }
        return sum / (b.getWidth() / 4 * (b.getHeight() / 4));
    }

    private static Bitmap snapshot(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /** Adds the first sticker of the first group and closes its menus. */
    private StickerItem addSticker() {
        click(R.id.btn_sticker);
        tapItem(R.id.rv_sticker_child, 0, R.id.img_icon);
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
        function.findViewById(R.id.collageview_photo).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        function.findViewById(R.id.collageview_photo).dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        idle(600);
    }

    /** Corner i (0 top left, 1 top right) of a sticker or text on the editor's overlay. */
    private static float[] corner(TextItem item, int i) {
        float[] c = {i == 1 ? item.getBitmap().getWidth() : 0, 0};
        item.getMatrix().mapPoints(c);
        return c;
    }

    @Test
    public void stickerAndTextPanelsCloseWhenDoneOrDeleted() {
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
        float[] c = centre(sticker);
        press(c[0], c[1]);
        assertTrue(bottom() instanceof StickerEditFragment);
        c = corner(sticker, 0);
        press(c[0], c[1]);
        assertTrue(collage.getListItem().isEmpty());
        assertNull(bottom());
        // a text's edit handle opens the input with its menu closed
        click(R.id.btn_text);
        ((EditText) function.findViewById(R.id.txt_input)).setText("Hi");
        click(R.id.btn_save_input);
        assertTrue(bottom() instanceof TextMenuFragment);
        c = corner(collage.getCurrentItem(), 1);
        press(c[0], c[1]);
        assertTrue(top() instanceof TextStickerInputFragment);
        assertNull(bottom());
    }

    /** Where the centre of a sticker or text lies on the editor's overlay. */
    private static float[] centre(TextItem item) {
        float[] c = {item.getBitmap().getWidth() / 2f, item.getBitmap().getHeight() / 2f};
        item.getMatrix().mapPoints(c);
        return c;
    }

    @Test
    public void eachToolOfTheEditorAppliesToTheShownPhoto() {
        open(R.id.btn_blur_home);
        // overlay: texture 1 screened at half opacity brightens the photo
        click(R.id.btn_Overlay);
        tapItem(R.id.overlay_recycler, 1, R.id.btn_item_overlay);
        ((SeekBar) function.findViewById(R.id.overlay_seekbar)).setProgress(50);
        click(R.id.btn_overlay_save);
        assertTrue(top() instanceof PhotoLibraryFragment);
        assertTrue(brightness(shown()) > brightness(original) + 30);

        // filter: the strip stays open until Back; Mono greys the photo
        click(R.id.btn_Filter);
        tapItem(R.id.filter_recycler, 1, 0);
        back();
        assertTrue(top() instanceof PhotoLibraryFragment);
        Bitmap mono = shown();
        assertTrue(grey(mono.getPixel(15, 3)) && grey(mono.getPixel(mono.getWidth() - 5, mono.getHeight() - 5)));

        // flare: a light placed left of the middle
        click(R.id.btn_Flare);
        tapItem(R.id.flares_rview, 1, R.id.btn_item_flare);
        View flare = function.findViewById(R.id.flare_view);
        long now = SystemClock.uptimeMillis();
        flare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                flare.getWidth() * 0.3f, flare.getHeight() * 0.5f, 0));
        click(R.id.btn_flares_save);
        Bitmap flared = shown();
        assertNotSame(mono, flared);
        int fx = (int) (flared.getWidth() * 0.3f), fy = flared.getHeight() / 2;
        assertTrue(diff(flared.getPixel(fx, fy), mono.getPixel(fx, fy)) > 30);
        assertFalse(grey(flared.getPixel(fx, fy)));

        // edit: a 1:1 crop
        click(R.id.btn_Edit);
        tapItem(R.id.recycler_ratio, 3, 0);
        click(R.id.btn_crop_done);
        assertTrue(top() instanceof PhotoLibraryFragment);
        assertEquals(shown().getWidth(), shown().getHeight());

        // a sticker, then a text, stand on the photo
        CollageView collage = function.findViewById(R.id.collageview_photo);
        StickerItem sticker = addSticker();
        Bitmap art = sticker.getBitmap();
        float[] c = centre(sticker);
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
        assertFalse(shown().sameAs(original));
        click(R.id.btn_library_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(shown().sameAs(original));

        // Back asks as the exit button does; cancel stays, OK closes
        back();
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
        RectF box = new RectF(0, 0, item.getBitmap().getWidth(), item.getBitmap().getHeight());
        item.getMatrix().mapRect(box);
        int n = 0;
        for (int y = Math.max(0, (int) (box.top * scale)); y < Math.min(b.getHeight(), box.bottom * scale); y++) {
            for (int x = Math.max(0, (int) (box.left * scale)); x < Math.min(b.getWidth(), box.right * scale); x++) {
                if (test.test(b.getPixel(x, y))) n++;
            }
        }
        return n;
    }

    @Test
    public void saveWritesThePictureWithStickerAndTextAndOpensTheSaveScreen() throws Exception {
        open(R.id.btn_splash_home);
        StickerItem sticker = addSticker();
        int orange = sticker.getBitmap().getPixel(sticker.getBitmap().getWidth() / 2, sticker.getBitmap().getHeight() / 2);
        TextItemView text = addText();
        Bitmap photo = shown();
        float scale = photo.getWidth() / (float) function.findViewById(R.id.collageview_photo).getWidth();
        IntPredicate white = c -> Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c))) > 180;
        IntPredicate stickerColour = c -> diff(c, orange) < 12;
        assertEquals(0, count(photo, text, scale, white));
        assertEquals(0, count(photo, sticker, scale, stickerColour));

        click(R.id.btn_library_save);
        waitFor(() -> shadowOf(function).peekNextStartedActivity() != null);
        Intent saveIntent = shadowOf(function).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saveIntent.getComponent().getClassName());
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
        assertTrue(count(saved, text, scale, white) > 20);
        assertTrue(count(saved, sticker, scale, stickerColour) > 20);

        // the save screen shows it, shares it and previews it
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, saveIntent).setup().get();
        waitFor(() -> save.<ImageView>findViewById(R.id.iv_preview).getDrawable() != null);
        save.findViewById(R.id.btn_preview_share).performClick();
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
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
        new SaveImageTask(activity, null, 3, uri -> reported[0] = true).execute();
        waitFor(() -> activity.getString(R.string.save_image_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reported[0]);
    }
}
