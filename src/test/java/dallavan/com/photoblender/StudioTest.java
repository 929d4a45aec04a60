/*
 * Drives the studio screen end to end under Robolectric. Pictures are saved through SaveImageTask
 * into the app's save folder, and the studio is opened from the home screen. The tests then check
 * grid order, preview paging, sharing, selection, deletion and the exit button. Media stands in
 * for the media provider and records the URIs the app passes to the system's delete call.
 * confirmSystemDelete then plays the user's yes by deleting those rows and returning RESULT_OK.
 * setUp must run before save or openStudio, because it registers the provider, grants storage and
 * points MainActivity.saveFolderPath at this test's storage.
 */
package dallavan.com.photoblender;

import static dallavan.com.photoblender.activity.GalleryTest.idle;
import static dallavan.com.photoblender.activity.GalleryTest.layout;
import static dallavan.com.photoblender.activity.GalleryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.providers.media.MediaProvider;
import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

import org.junit.After;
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
import java.util.ArrayList;
import java.util.List;

import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.fragment.PreviewFragment;
import dallavan.com.photoblender.fragment.StudioFragment;
import dallavan.com.photoblender.fragment.collage.HomeTabFragment;
import dallavan.com.photoblender.utils.EditorUtils;
import dallavan.com.photoblender.utils.SaveImageTask;

/** My Studio (home → Studio → FunctionActivity mode 7) and its preview, over saved pictures. */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    /**
     * Solid fill colours for the saved pictures; thumbnails and pager pages are told apart by
     * their centre pixel.
     */
    private static final int RED = Color.RED;
    private static final int GREEN = Color.GREEN;
    private static final int BLUE = Color.BLUE;

    /** The media store; it also notes what the app asks the system to delete. */
    public static class Media extends MediaProvider {
        /**
         * Static, so it outlives one test, but each call replaces its contents; it always holds
         * the URIs of the most recent call only.
         */
        static final List<Uri> deleteRequest = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Reads the ClipData under "clip_data" and copies each item's URI in clip order, which
            // confirmSystemDelete later compares against an expected list.
            ClipData clip = extras.getParcelable("clip_data");
            deleteRequest.clear();
            for (int i = 0; i < clip.getItemCount(); i++) {
                deleteRequest.add(clip.getItemAt(i).getUri());
            }
            // Passing the call on keeps the provider's own behaviour, so recording changes nothing
            // the app sees.
            return super.call(method, arg, extras);
        }
    }

    private ContentResolver resolver;
    /**
     * Created on the first save and reused for the rest of the test as the context SaveImageTask
     * runs in.
     */
    private MainActivity saver;
    /**
     * Files in save order: index 0 red, 1 green, 2 blue; saveThree also uses its emptiness to skip
     * the pause before the first save.
     */
    private final List<File> files = new ArrayList<>();
    /**
     * The FunctionActivity under test; openStudio replaces it, and so does the collage-home path
     * in the exit test.
     */
    private FunctionActivity activity;

    @Before
    public void setUp() {
        // Must be registered before any resolver query, including those SaveImageTask makes.
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // each test has its own external storage
        MainActivity.saveFolderPath = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_PICTURES + File.separator + EditorUtils.APP_FOLDER_NAME;
    }

    @After
    public void tearDown() {
        // Drops Glide's singleton so the next test does not reuse loaders or caches bound to this
        // test's application.
        Glide.tearDown();
    }

    /** Saves a one-colour picture with the app's SaveImageTask and returns its file. */
    private File save(int color) throws Exception {
        if (saver == null) {
            saver = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // 60x60 in one colour, so any centre pixel of a thumbnail or page gives back the colour.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Uri[] saved = new Uri[1];
        // The callback only stores the URI; waitFor pumps the looper until the task delivers it.
        new SaveImageTask(saver, bitmap, 3, uri -> saved[0] = uri).execute();
        waitFor(() -> saved[0] != null);
        // The DATA column of the returned row gives the on-disk path, which is how files can later
        // be checked for existence or deleted behind the app's back.
        try (Cursor cursor = resolver.query(saved[0], new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return new File(cursor.getString(0));
        }
    }

    /** Red, green, blue saved a second apart in that order, and a photo of another folder. */
    private List<Uri> saveThree() throws Exception {
        List<Uri> uris = new ArrayList<>();
        for (int color : new int[]{RED, GREEN, BLUE}) {
            if (!files.isEmpty()) {
                // names and dates go by the second
                idle(1000);
                // Advances both the looper's virtual clock and the real clock, so whichever clock
                // the save path reads moves on by at least a second between pictures.
                Thread.sleep(1000);
            }
            files.add(save(color));
            // Looks the row up again by path to build its content URI; uris therefore follows save
            // order, so index 0 is red and index 2 is blue.
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                    MediaStore.Images.Media.DATA + "=?", new String[]{files.get(files.size() - 1).getPath()}, null);
            cursor.moveToFirst();
            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            cursor.close();
        }
        // Written straight to Pictures/Camera and not through the app, so the studio must leave it
        // out; that is why every grid below counts three.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        camera.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(camera, "other.png"))) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uris;
    }

    private Fragment top() {
        // Whatever fragment fills the content container: the studio, a fresh studio, or the
        // preview over it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private View studioView(int id) {
        // Looks in the first fragment the manager lists, not in top(); the exit test reaches a
        // fresh studio through top() instead.
        return activity.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(id);
    }

    private RecyclerView grid() {
        return (RecyclerView) studioView(R.id.rc_studio);
    }

    /** Home screen → Studio; waits until the grid is built. */
    private void openStudio() {
        // A fresh home screen each time; idling lets its start-up posts run before the button is
        // pressed.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        home.findViewById(R.id.btn_studio).performClick();
        // Robolectric does not launch started activities, so the intent is taken from the home
        // shadow and built by hand.
        Intent started = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(FunctionActivity.class, started).setup().get();
        // The adapter appears only after the studio's load finishes; layout then creates the view
        // holders item() reads.
        waitFor(() -> top() instanceof StudioFragment && grid().getAdapter() != null);
        layout(activity);
    }

    /** Waits for the grid that the next load builds. */
    private void waitForReload() {
        // A reload is detected by the grid getting a new adapter instance; a load that reused the
        // old adapter would never end this wait.
        RecyclerView.Adapter<?> old = grid().getAdapter();
        waitFor(() -> grid().getAdapter() != old);
        layout(activity);
    }

    private View item(int position) {
        // Needs a prior layout; findViewHolderForAdapterPosition returns null for positions not
        // laid out.
        return grid().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_thumbnail);
    }

    private static int colorOf(ImageView view) {
        // Assumes the image was set as a BitmapDrawable and samples its centre, away from any edge
        // or corner effects.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int thumbnailColor(View item) {
        // Thumbnails load asynchronously, so the drawable stays null until that load finishes.
        waitFor(() -> ((ImageView) item).getDrawable() != null);
        return colorOf((ImageView) item);
    }

    private String title() {
        return ((TextView) studioView(R.id.tv_studio)).getText().toString();
    }

    /** The system's delete confirmation, answered yes: it deletes what the app asked for. */
    private void confirmSystemDelete(List<Uri> expected) {
        // Checks both the set and the order of the URIs the app asked the system to delete.
        assertEquals(expected, Media.deleteRequest);
        for (Uri uri : Media.deleteRequest) {
            // Deletes the rows as the system would after a yes; the app itself only sends the
            // request.
            resolver.delete(uri, null, null);
        }
        // The confirmation goes out as an IntentSender request, and its request code is reused so
        // the app's result handler treats this as the answer.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
    }

    @Test
    public void studioListsTheSavedPicturesNewestFirstAndShowsEmptyStateWhenNone() throws Exception {
        // The first open is before anything is saved, so the grid is empty and the no-file text
        // shows.
        openStudio();
        assertEquals(0, grid().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, studioView(R.id.tv_no_file).getVisibility());
        assertEquals("My Studio", title());
        // nothing selected: exit closes the activity
        studioView(R.id.btn_studio_exit).performClick();
        assertTrue(activity.isFinishing());

        // Saved after the first studio is gone, so a second studio has to be opened to see them.
        saveThree();
        openStudio();
        assertEquals(3, grid().getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, studioView(R.id.tv_no_file).getVisibility());
        // Newest first: blue was saved last, so it takes position 0, and red, saved first, takes
        // position 2.
        assertEquals(BLUE, thumbnailColor(item(0)));
        assertEquals(GREEN, thumbnailColor(item(1)));
        assertEquals(RED, thumbnailColor(item(2)));
    }

    @Test
    public void tapOpensThePreviewAtThePictureThatSwipesDeletesAndShares() throws Exception {
        List<Uri> uris = saveThree();
        openStudio();
        // Position 1 is green, so the pager must open on page 1 with green shown.
        item(1).performClick();
        idle(100);
        PreviewFragment preview = (PreviewFragment) top();
        layout(activity);
        ViewPager pager = preview.requireView().findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> shownPage(pager).getDrawable() != null);
        assertEquals(GREEN, colorOf(shownPage(pager)));

        // A leftward drag moves forward one page, to red at index 2.
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        // the pager scrolls to the page as it draws
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty draws of 20 ms each give the pager one second of looper time to finish its scroll
        // animation.
        for (int i = 0; i < 50; i++) {
            idle(20);
            root.draw(canvas);
        }
        waitFor(() -> shownPage(pager).getDrawable() != null);
        assertEquals(RED, colorOf(shownPage(pager)));
        ShadowActivity shadow = shadowOf(activity);
        preview.requireView().findViewById(R.id.btn_preview_share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The red picture was saved first, so its URI is uris.get(0).
        assertEquals(uris.get(0), send.getParcelableExtra(Intent.EXTRA_STREAM));
        preview.requireView().findViewById(R.id.btn_preview_gallery).performClick();
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uris.get(0), view.getData());

        // the red picture, the last page, is deleted once the system's confirmation says yes
        preview.requireView().findViewById(R.id.btn_preview_delete).performClick();
        File red = files.get(0);
        assertTrue(red.exists());
        // Only the red picture is asked for; the studio reloads after the result, and the preview
        // closes back to the studio.
        confirmSystemDelete(List.of(uris.get(0)));
        waitForReload();
        assertFalse(red.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof StudioFragment);
        assertEquals(2, grid().getAdapter().getItemCount());
        // With red gone, blue stays at 0 and green is still at 1.
        assertEquals(GREEN, thumbnailColor(item(1)));
    }

    @Test
    public void longPressSelectsThenTapsToggleSelectAllSharesAndDeletesEverySelected() throws Exception {
        List<Uri> uris = saveThree();
        openStudio();
        View share = studioView(R.id.btn_studio_share);
        assertEquals(View.GONE, share.getVisibility());
        // A long press starts selection mode; the share and delete buttons appear and the title
        // becomes a count.
        item(0).performLongClick();
        assertEquals("1 selected", title());
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.VISIBLE, studioView(R.id.btn_studio_delete).getVisibility());
        // Once selecting, a tap toggles a picture instead of opening the preview; tapping position
        // 2 twice leaves only position 0 selected.
        item(2).performClick();
        assertEquals("2 selected", title());
        item(2).performClick();
        assertEquals("1 selected", title());
        // still one selected: no preview opened
        assertTrue(top() instanceof StudioFragment);
        layout(activity);
        // view_bg marks the selected picture and stays invisible on the others.
        assertEquals(View.VISIBLE, grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_bg).getVisibility());
        assertEquals(View.INVISIBLE, grid().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.view_bg).getVisibility());

        studioView(R.id.btn_studio_select_all).performClick();
        assertEquals("3 selected", title());
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Shared in grid order, blue, green, red, which is the reverse of the save order in uris.
        assertEquals(List.of(uris.get(2), uris.get(1), uris.get(0)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        studioView(R.id.btn_studio_delete).performClick();
        confirmSystemDelete(List.of(uris.get(2), uris.get(1), uris.get(0)));
        waitForReload();
        assertEquals(0, grid().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, studioView(R.id.tv_no_file).getVisibility());
        assertEquals("My Studio", title());
        assertEquals(View.GONE, share.getVisibility());
        // Every saved file is gone from disk, not just from the media store.
        assertEquals(0, new File(MainActivity.saveFolderPath).list().length);
    }

    @Test
    public void shareToAnAppNeedsTheAppInstalledAndTheFileOnDisk() throws Exception {
        List<Uri> uris = saveThree();
        openStudio();
        // Position 0 is blue, the last saved, so its URI is uris.get(2) and its file files.get(2).
        item(0).performClick();
        idle(100);
        View preview = top().requireView();
        ShadowActivity shadow = shadowOf(activity);
        preview.findViewById(R.id.btn_share_instar).performClick();
        // Without the target package installed, no intent is sent; the app only shows a toast.
        assertEquals("Please install the app first", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing a package with that name is enough for the app to send a SEND intent aimed at
        // it.
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        preview.findViewById(R.id.btn_share_instar).performClick();
        Intent send = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(uris.get(2), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the file went away behind the app's back
        assertTrue(files.get(2).delete());
        preview.findViewById(R.id.btn_share_instar).performClick();
        preview.findViewById(R.id.btn_preview_share).performClick();
        // Neither the targeted share nor the chooser share starts anything for a missing file.
        assertNull(shadow.getNextStartedActivity());
        assertEquals("The file no longer exists", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitWithASelectionClearsItInAFreshStudioInsteadOfClosing() throws Exception {
        saveThree();
        openStudio();
        Fragment first = top();
        // A long press selects the green picture, so exit must clear the selection instead of
        // closing.
        item(1).performLongClick();
        studioView(R.id.btn_studio_exit).performClick();
        idle(100);
        assertFalse(activity.isFinishing());
        // The selection is cleared by putting a new StudioFragment in place, not by resetting the
        // first.
        assertTrue(top() instanceof StudioFragment && top() != first);
        waitFor(() -> ((StudioFragment) top()).requireView().<RecyclerView>findViewById(R.id.rc_studio).getAdapter() != null);
        assertEquals("My Studio", ((TextView) top().requireView().findViewById(R.id.tv_studio)).getText().toString());
        assertEquals(View.GONE, top().requireView().findViewById(R.id.btn_studio_share).getVisibility());

        // opened from the collage home: the exits go through the fresh studio and the first one
        // back there
        top().requireView().findViewById(R.id.btn_create_new).performClick();
        // The collage home starts another FunctionActivity, which is again built by hand from the
        // intent it started.
        activity = Robolectric.buildActivity(FunctionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(500);
        top().requireView().findViewById(R.id.btn_folder).performClick();
        waitFor(() -> top() instanceof StudioFragment && grid().getAdapter() != null);
        layout(activity);
        item(1).performLongClick();
        // Three exits: the first clears the selection, the next two each close a studio, leaving
        // the collage home.
        for (int i = 0; i < 3; i++) {
            assertTrue(top() instanceof StudioFragment);
            top().requireView().findViewById(R.id.btn_studio_exit).performClick();
            idle(300);
        }
        assertTrue(top() instanceof HomeTabFragment);
        assertFalse(activity.isFinishing());
    }

    /** The page in view. */
    private static ImageView shownPage(ViewPager pager) {
        // The page in view is the child whose left edge equals the pager's scroll; mid-scroll no
        // child matches and this throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return (ImageView) child;
            }
        }
        throw new AssertionError("no page in view");
    }

    /** A finger drag from right to left across the pager. */
    private static void swipeLeft(ViewPager pager) {
        // Every event shares the same down time, so the pager reads them as one gesture.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Tenths of the width: the drag runs from 9 steps to 1 step, so a 480-pixel pager goes
        // from x=432 to x=48.
        float step = pager.getWidth() / 10f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 9 * step, y, 0));
        for (int i = 1; i <= 8; i++) {
            // Eight moves 10 ms apart and the lift at 90 ms cover 80% of the width, enough to pass
            // the pager's paging threshold.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, (9 - i) * step, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, step, y, 0));
    }
}
