/*
 * Tests the picker GalleryActivity and the way FunctionActivity starts it and takes back its
 * result, over three photos written straight into the emulated Pictures folder. The static helpers
 * photo, idle, waitFor, layout and touch are shared with other test classes. waitFor polls a
 * condition while pumping the paused main looper and sleeping in real time, because photo listing
 * and thumbnail decoding finish off the main thread. PhotoLoader keeps its lists in static fields,
 * which the tests read to know when loading has ended and which clearCache resets. The picked
 * photos come back under "EXTRA_CHANGED_PHOTOS" as one entry per slot.
 */
package dallavan.com.photoblender.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.helper.PhotoLoader;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.photoblender.MainActivity;
import listeners.PhotoLoadListener;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** Writes an 8x8 photo of one colour under the emulated Pictures folder. */
    public static File photo(String relative, int color, long seconds) throws IOException {
        // The relative path is taken under Pictures, and its first folder becomes the photo's
        // folder in the gallery; missing parents are created.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), relative);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension picks the encoding, so ".png" names get real PNG data and any other
            // name gets JPEG.
            bitmap.compress(relative.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The time is given in seconds and stored in milliseconds; it sets the gallery's
        // newest-first order.
        file.setLastModified(seconds * 1000);
        return file;
    }

    /**
     * a and b sit in Camera, c in Screenshots; with times 1000, 2000 and 3000 the grid shows c, b,
     * a.
     */
    private File a;
    private File b;
    private File c;

    @Before
    public void setUp() throws IOException {
        // Uses the stock media provider; the StudioTest setUp registers its own subclass instead.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears Glide at the start, so a test here never sees thumbnails decoded for an earlier
        // test.
        Glide.tearDown();
        a = photo("Camera/a.jpg", Color.RED, 1000);
        b = photo("Camera/b.jpg", Color.GREEN, 2000);
        c = photo("Screenshots/c.png", Color.BLUE, 3000);
    }

    public static void idle(long millis) {
        // Runs every main-looper task due within the given span of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void waitFor(BooleanSupplier done) {
        // At most 300 rounds of 20 ms looper time and 20 ms real sleep, so the wait gives up after
        // about six seconds of each.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        // Checked once more so a condition that never came true fails here, not at a later
        // assertion.
        assertTrue(done.getAsBoolean());
        // Extra idle time lets the updates posted after the condition turns true, such as adapter
        // refreshes, run before the test reads views.
        idle(500);
    }

    /** Measures and lays out the activity's window at the screen's size, as the looper's own passes keep it. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // Exact specs of the display size; RecyclerView creates view holders only after a layout
        // pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** A touch event now, with a pointer at each (x, y) pair. */
    public static MotionEvent touch(int action, float... xy) {
        // Pairs are (x, y); integer division ignores an odd trailing value. touch(ACTION_DOWN, 10,
        // 20, 30, 40) gives pointer 0 at (10, 20) and pointer 1 at (30, 40).
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state, buttons or flags and a
        // precision of 1 on each axis.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Waits until the photos are listed and every thumbnail has loaded or failed. */
    private static void waitForThumbnails(int photos) {
        // Both parts are needed: the list fills before the per-photo loading flags clear.
        waitFor(() -> PhotoLoader.allPhotos.size() == photos
                && PhotoLoader.allPhotos.stream().noneMatch(p -> p.loading));
    }

    private static GalleryActivity gallery(Intent intent) {
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    private static Intent slots(int count) {
        // One null per slot means every slot starts empty; the index sets slot 0 as the one to
        // fill first.
        ArrayList<PhotoModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(null);
        }
        return new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("EXTRA_NUM_OF_PHOTOS", count)
                .putExtra("EXTRA_CURRENT_INDEX_SELECTED", 0)
                .putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", list);
    }

    private static void tap(Activity activity, int list, int position) {
        RecyclerView rv = activity.findViewById(list);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Half a second lets the click's posted updates reach the count text and the slot list.
        idle(500);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static ArrayList<PhotoModel> result(GalleryActivity gallery) {
        // A result is read only once the gallery has finished with RESULT_OK; a cancelled or
        // still-open gallery fails here.
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        return shadowOf(gallery).getResultIntent().getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
    }

    @Test
    public void blurOnTheHomeScreenPicksOnePhotoForFunctionActivity() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_blur_home).performClick();
        idle(100);
        Intent start = shadowOf(home).getNextStartedActivity();
        FunctionActivity function = Robolectric.buildActivity(FunctionActivity.class, start).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(function).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The blur button asks for exactly one photo.
        assertEquals(1, pick.intent.getIntExtra("EXTRA_NUM_OF_PHOTOS", 0));

        GalleryActivity gallery = gallery(pick.intent);
        waitForThumbnails(3);
        // the folders found on the device, after the one of all photos
        RecyclerView folders = gallery.findViewById(R.id.rv_gallery_folders);
        // The "ALL" entry comes first and the device's two folders follow it.
        assertEquals(3, folders.getAdapter().getItemCount());
        assertEquals("ALL", text(folders.findViewHolderForAdapterPosition(0), R.id.tv_folder_name));
        assertEquals("Camera", text(folders.findViewHolderForAdapterPosition(1), R.id.tv_folder_name));
        assertEquals("(2)", text(folders.findViewHolderForAdapterPosition(1), R.id.tv_photo_count));
        assertEquals("Screenshots", text(folders.findViewHolderForAdapterPosition(2), R.id.tv_folder_name));
        assertEquals(3, ((RecyclerView) gallery.findViewById(R.id.rv_gallery_photos)).getAdapter().getItemCount());

        // done does nothing while the slot is empty
        gallery.findViewById(R.id.btn_gallery_done).performClick();
        assertFalse(gallery.isFinishing());
        // Position 1 of the newest-first grid is b.
        tap(gallery, R.id.rv_gallery_photos, 1); // newest first: c, b, a
        assertEquals("Selected 1/1", ((TextView) gallery.findViewById(R.id.tv_gallery_count)).getText().toString());
        gallery.findViewById(R.id.btn_gallery_done).performClick();
        ArrayList<PhotoModel> picked = result(gallery);
        assertEquals(1, picked.size());
        assertEquals(b.getAbsolutePath(), picked.get(0).filePath);

        shadowOf(function).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEquals(1, function.pickedPhotos.size());
        assertEquals(b.getAbsolutePath(), function.pickedPhotos.get(0).filePath);
        // allPhotos uses the same newest-first order, so index 1 is b's entry and its mediaId must
        // reach FunctionActivity unchanged.
        assertEquals(PhotoLoader.allPhotos.get(1).mediaId, function.pickedPhotos.get(0).mediaId);
        assertFalse(function.isFinishing());
    }

    @Test
    public void backingOutOfTheGalleryClosesFunctionActivity() {
        Intent freeStyle = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class).putExtra("0x00", 4);
        FunctionActivity function = Robolectric.buildActivity(FunctionActivity.class, freeStyle).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(function).getNextStartedActivityForResult();
        // Mode 4 asks the gallery for nine photos.
        assertEquals(9, pick.intent.getIntExtra("EXTRA_NUM_OF_PHOTOS", 0));

        GalleryActivity gallery = gallery(pick.intent);
        waitForThumbnails(3);
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
        shadowOf(function).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // Cancelling the pick closes FunctionActivity and leaves pickedPhotos null.
        assertTrue(function.isFinishing());
        assertNull(function.pickedPhotos);

        // the studio opens no gallery
        Intent studio = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class).putExtra("0x00", 7);
        FunctionActivity studioFunction = Robolectric.buildActivity(FunctionActivity.class, studio).setup().get();
        assertNull(shadowOf(studioFunction).getNextStartedActivityForResult());
    }

    @Test
    public void photosLoadOnlyOnceStorageIsGranted() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        // Clears any photos kept from an earlier test, so the empty check below reflects this
        // denied start.
        PhotoLoader.clearCache();
        GalleryActivity gallery = gallery(slots(1));
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        idle(500);
        assertTrue(PhotoLoader.allPhotos.isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // A zeroed int array reports every permission as PERMISSION_GRANTED, which is 0.
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        waitForThumbnails(3);
        assertEquals(3, ((RecyclerView) gallery.findViewById(R.id.rv_gallery_folders)).getAdapter().getItemCount());

        // two loads started before either ends list each photo once
        int[] loads = {0};
        PhotoLoadListener counter = new PhotoLoadListener() {
            @Override
            public void onBucketsLoaded(List<String> bucketNames) {
                loads[0]++;
            }

            @Override
            public void onPhotoClick(PhotoModel photo, View itemView) {
            }
        };
        PhotoLoader.clearCache();
        // Both loads start on the same cleared cache before either reports, so a loader that
        // appended without guarding would list photos twice.
        PhotoLoader.loadPhotos(gallery, counter);
        PhotoLoader.loadPhotos(gallery, counter);
        waitFor(() -> loads[0] == 2);
        assertEquals(3, PhotoLoader.allPhotos.size());
        // bucketNames holds only the device folders; the "ALL" entry exists only in the folder
        // list.
        assertEquals(2, PhotoLoader.bucketNames.size());
        assertEquals(2, PhotoLoader.photosByBucket.get("Camera").size());
    }

    @Test
    public void threeSlotsFillInOrderAndRemoveEmptiesOne() {
        GalleryActivity gallery = gallery(slots(3));
        waitForThumbnails(3);
        // Taps a, then c, then b; each tap fills the next empty slot, so the slots read a, c, b.
        tap(gallery, R.id.rv_gallery_photos, 2);
        tap(gallery, R.id.rv_gallery_photos, 0);
        tap(gallery, R.id.rv_gallery_photos, 1);
        TextView count = gallery.findViewById(R.id.tv_gallery_count);
        assertEquals("Selected 3/3", count.getText().toString());

        RecyclerView slots = gallery.findViewById(R.id.rv_gallery_selected);
        // Removing slot 1 drops c and leaves that slot empty instead of shifting b left.
        slots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_remove).performClick();
        idle(500);
        assertEquals("Selected 2/3", count.getText().toString());
        gallery.findViewById(R.id.btn_gallery_done).performClick();
        ArrayList<PhotoModel> picked = result(gallery);
        // The result keeps one entry per slot, with null where a slot is empty.
        assertEquals(3, picked.size());
        assertEquals(a.getAbsolutePath(), picked.get(0).filePath);
        assertNull(picked.get(1));
        assertEquals(b.getAbsolutePath(), picked.get(2).filePath);

        // opened without the slot list, the gallery starts with that many empty slots
        GalleryActivity bare = gallery(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("EXTRA_NUM_OF_PHOTOS", 2));
        waitForThumbnails(3);
        assertEquals("Selected 0/2", ((TextView) bare.findViewById(R.id.tv_gallery_count)).getText().toString());
    }

    @Test
    public void folderTapShowsOnlyThatFolder() {
        GalleryActivity gallery = gallery(slots(1));
        waitForThumbnails(3);
        RecyclerView photos = gallery.findViewById(R.id.rv_gallery_photos);
        // Folder 2 is Screenshots, which holds only c.
        tap(gallery, R.id.rv_gallery_folders, 2);
        assertEquals(1, photos.getAdapter().getItemCount());
        // Switching folders rebuilds the photo list, so its thumbnails are awaited again before
        // tapping.
        waitForThumbnails(3);
        tap(gallery, R.id.rv_gallery_photos, 0);
        tap(gallery, R.id.rv_gallery_folders, 1);
        assertEquals(2, photos.getAdapter().getItemCount());
        // Choosing "ALL" brings back all three, and the earlier pick of c is kept across folder
        // changes.
        tap(gallery, R.id.rv_gallery_folders, 0);
        assertEquals(3, photos.getAdapter().getItemCount());
        gallery.findViewById(R.id.btn_gallery_done).performClick();
        assertEquals(c.getAbsolutePath(), result(gallery).get(0).filePath);
    }

    @Test
    public void unreadablePhotoShowsTheUnavailableDialog() throws IOException {
        File broken = new File(c.getParentFile(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Text bytes under a .jpg name give a file that is listed but cannot be decoded.
            out.write("not a picture".getBytes());
        }
        // At 4000 seconds it is the newest, so it takes position 0 of the grid.
        broken.setLastModified(4000 * 1000L);
        GalleryActivity gallery = gallery(slots(1));
        waitForThumbnails(4);
        tap(gallery, R.id.rv_gallery_photos, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(gallery.getString(R.string.msg_photo_unavailable),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A tap on an unreadable photo only opens the dialog and fills no slot.
        assertEquals("Selected 0/1", ((TextView) gallery.findViewById(R.id.tv_gallery_count)).getText().toString());
    }
}
