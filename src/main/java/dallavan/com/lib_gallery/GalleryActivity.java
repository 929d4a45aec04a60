/*
 * Lets the user fill a row of photo slots from the media store. onCreate wires three lists: the
 * folders, the grid of the chosen folder and the slots. Once storage access is held it starts
 * PhotoLoader, whose onBucketsLoaded callback builds the folder rows and shows row 0. A tapped
 * photo goes to SelectedPhotoAdapter.placePhoto, and the counter text follows every placement and
 * removal. The grid shows shownPhotos, a copy of one loader list, so switching folders only
 * refills that copy.
 */
package dallavan.com.lib_gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.lib_gallery.adapter.FolderAdapter;
import dallavan.com.lib_gallery.adapter.PhotoAdapter;
import dallavan.com.lib_gallery.adapter.SelectedPhotoAdapter;
import dallavan.com.lib_gallery.custom.LoadingDialog;
import dallavan.com.lib_gallery.helper.PermissionChecker;
import dallavan.com.lib_gallery.helper.PhotoLoader;
import dallavan.com.lib_gallery.model.ImageInfo;
import dallavan.com.lib_gallery.model.PhotoModel;
import listeners.PhotoLoadListener;

/**
 * Picks photos into a row of slots: a folder list, the chosen folder's photo grid and the slots.
 * Extras: EXTRA_NUM_OF_PHOTOS slots, EXTRA_CURRENT_INDEX_SELECTED the slot filled first,
 * EXTRA_PHOTO_MODEL_LIST one entry per slot (null when empty). Done returns RESULT_OK with the slot
 * list under EXTRA_CHANGED_PHOTOS; back returns RESULT_CANCELED.
 */
public class GalleryActivity extends AppCompatActivity implements PhotoLoadListener,
        FolderAdapter.OnItemClickListener, SelectedPhotoAdapter.OnPhotoRemovedListener {
    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored here.
     */
    private static final int REQUEST_STORAGE = 100;

    /**
     * Folder rows as FolderAdapter shows them; after a load, row 0 is always the all-photos entry.
     */
    private final List<ImageInfo> folders = new ArrayList<>();
    /**
     * The list PhotoAdapter displays. It is refilled in place so the adapter keeps the same list
     * object.
     */
    private final List<PhotoModel> shownPhotos = new ArrayList<>();
    private FolderAdapter folderAdapter;
    private PhotoAdapter photoAdapter;
    private SelectedPhotoAdapter selectedAdapter;
    private RecyclerView rvSelected;
    private TextView tvCount;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        tvCount = findViewById(R.id.tv_gallery_count);

        RecyclerView rvFolders = findViewById(R.id.rv_gallery_folders);
        rvFolders.setLayoutManager(new LinearLayoutManager(this));
        rvFolders.addItemDecoration(new FolderAdapter.SpacingDecoration(8));
        folderAdapter = new FolderAdapter(folders, this);
        folderAdapter.setListener(this);
        rvFolders.setAdapter(folderAdapter);

        RecyclerView rvPhotos = findViewById(R.id.rv_gallery_photos);
        rvPhotos.setLayoutManager(new GridLayoutManager(this, PhotoLoader.GRID_SPAN));
        photoAdapter = new PhotoAdapter(this, shownPhotos).setListener(this);
        rvPhotos.setAdapter(photoAdapter);

        rvSelected = findViewById(R.id.rv_gallery_selected);
        rvSelected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedPhotoAdapter(this, this);
        rvSelected.setAdapter(selectedAdapter);
        updateCount();

        findViewById(R.id.btn_gallery_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_gallery_done).setOnClickListener(v -> done());

        if (PermissionChecker.hasStoragePermissions(this)) {
            loadPhotos();
        } else {
            // Up to Android 10 both read and write access are requested; later versions ask for
            // read access only.
            String[] perms = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                    ? new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}
                    : new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
            ActivityCompat.requestPermissions(this, perms, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permissions again rather than reading grantResults, so photos load only when
        // every needed permission is now held. After a refusal the lists stay empty.
        if (requestCode == REQUEST_STORAGE && PermissionChecker.hasStoragePermissions(this)) {
            loadPhotos();
        }
    }

    /**
     * Reads the media store afresh each time the gallery opens, so newly saved photos show.
     */
    private void loadPhotos() {
        // Kept in a field so the load callback and onDestroy can dismiss it.
        loading = LoadingDialog.create(this);
        loading.show();
        PhotoLoader.clearCache();
        PhotoLoader.loadPhotos(this, this);
    }

    @Override
    public void onBucketsLoaded(List<String> bucketNames) {
        if (loading != null) {
            loading.dismiss();
        }
        // Cleared first so that a later load replaces the rows instead of adding to them.
        folders.clear();
        addFolder(PhotoLoader.ALL_BUCKET_NAME, PhotoLoader.allPhotos);
        for (String name : bucketNames) {
            // Every name in bucketNames must have a list in photosByBucket. Rows follow the order
            // of bucketNames, after the all-photos row.
            addFolder(name, PhotoLoader.photosByBucket.get(name));
        }
        folderAdapter.notifyDataSetChanged();
        // Opens on the grid of every photo.
        onItemClick(0);
    }

    /**
     * FolderAdapter draws the thumbnail from coverMediaId, the first photo's media id.
     */
    private void addFolder(String name, List<PhotoModel> photos) {
        ImageInfo info = new ImageInfo();
        info.title = name;
        info.count = photos.size();
        if (!photos.isEmpty()) {
            info.coverMediaId = photos.get(0).mediaId;
        }
        folders.add(info);
    }

    /**
     * position is the row in the folder list; row 0 is every photo.
     */
    @Override
    public void onItemClick(int position) {
        String name = folders.get(position).title;
        // Row 0 ignores its title and reads allPhotos, so a bucket with the same name cannot take
        // its place.
        List<PhotoModel> photos = position == 0 ? PhotoLoader.allPhotos : PhotoLoader.photosByBucket.get(name);
        shownPhotos.clear();
        shownPhotos.addAll(photos);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPhotoClick(PhotoModel photo, View itemView) {
        // The highlighted slot before placing, compared afterwards to see whether the highlight
        // moved.
        int filled = selectedAdapter.getSelectedIndex();
        selectedAdapter.placePhoto(photo);
        // the highlight moves to the next empty slot
        if (selectedAdapter.getSelectedIndex() != filled) {
            // Refreshes the slot that is now highlighted. When the index is unchanged, nothing
            // extra is refreshed here.
            selectedAdapter.notifyItemChanged(selectedAdapter.getSelectedIndex());
        }
        // Keeps the highlighted slot in view in the horizontal row.
        rvSelected.scrollToPosition(selectedAdapter.getSelectedIndex());
        updateCount();
    }

    @Override
    public void onRemoved() {
        updateCount();
    }

    private void updateCount() {
        // Formats gallery_count with the picked count first and the slot count second, for example
        // 2 and 4 when two of four slots hold photos.
        tvCount.setText(getString(R.string.gallery_count, selectedAdapter.countPicked(), selectedAdapter.getItemCount()));
    }

    /**
     * Returns only with at least one photo picked: callers asking for one photo read slot 0 as is.
     */
    private void done() {
        if (selectedAdapter.countPicked() == 0) {
            return;
        }
        Intent data = new Intent();
        // The key must match the one the caller reads. The list keeps slot order, so results can
        // be matched to slots by index.
        data.putParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS", selectedAdapter.getPhotos());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here too, because a dialog still showing when its activity is destroyed leaks
        // its window.
        if (loading != null) {
            loading.dismiss();
        }
        super.onDestroy();
    }
}
