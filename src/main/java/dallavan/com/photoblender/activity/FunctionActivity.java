package dallavan.com.photoblender.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;

import app.editor.TemplateCallback;
import app.helper.LayoutConstants;

import java.util.ArrayList;

import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_scrapbook.fragment.ScrapbookEditorFragment;
import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.fragment.CollageFragment;
import dallavan.com.photoblender.fragment.CropBackgroundFragment;
import dallavan.com.photoblender.fragment.PhotoLibraryFragment;
import dallavan.com.photoblender.fragment.SquareFragment;
import dallavan.com.photoblender.fragment.StudioFragment;
import dallavan.com.photoblender.fragment.collage.HomeTabFragment;
import dallavan.com.photoblender.model.TemplateModel;
import dallavan.com.photoblender.utils.AnalyticsManager;
import dallavan.com.photoblender.utils.IntentKeys;
import dallavan.com.photoblender.utils.SaveImageTask;
import media.UriHelper;

/**
 * Hosts every feature screen in content_main. The home screen picks the feature with the int
 * extra "0x00": 2 square, 3 blur, 4 free style, 6 mirror, 7 studio, 8 splash; Studio's create new
 * sends 1.
 */
public class FunctionActivity extends BaseActivity implements TemplateCallback {
    public static final String EXTRA_MODE = "0x00";
    public static final int REQUEST_PICK_PHOTOS = 1001;
    protected int mode;
    /** The photos picked in the gallery for the mode's screen, in slot order. */
    protected ArrayList<PhotoModel> pickedPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        if (savedInstanceState == null && (mode == 2 || mode == 3 || mode == 4 || mode == 6 || mode == 8)) {
            pickPhotos(mode == 4 ? 9 : 1);
        }
        if (mode == 7 && savedInstanceState == null) {
            // the studio's exit closes this activity
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_main, StudioFragment.newInstance(false)).commit();
        }
        if (mode == 1 && savedInstanceState == null) {
            // the collage home, photo collages
            MainActivity.collageType = LayoutConstants.COLLAGE_PHOTO;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_main, HomeTabFragment.newInstance()).commit();
        }
    }

    /**
     * Opens the gallery with count empty slots.
     */
    private void pickPhotos(int count) {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("EXTRA_NUM_OF_PHOTOS", count);
        intent.putExtra("EXTRA_CURRENT_INDEX_SELECTED", 0);
        intent.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", new ArrayList<PhotoModel>());
        startActivityForResult(intent, REQUEST_PICK_PHOTOS);
    }

    /**
     * The gallery returns RESULT_OK only with a photo picked; backing out of it closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_PHOTOS) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        pickedPhotos = new ArrayList<>();
        for (PhotoModel photo : data.<PhotoModel>getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS")) {
            if (photo != null) {
                pickedPhotos.add(photo);
            }
        }
        if (mode == 2) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(IntentKeys.squarePicImage, pickedPhotos.get(0));
            getSupportFragmentManager().beginTransaction().add(R.id.content_main, SquareFragment.newInstance(bundle)).commit();
        }
        if (mode == 4) {
            showFreeStyle(pickedPhotos);
        }
        if (mode == 3 || mode == 6 || mode == 8) {
            Bundle args = new Bundle();
            args.putInt("photo_type", mode);
            args.putParcelable("PICK_IMAGE_MODEL", pickedPhotos.get(0));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_main, PhotoLibraryFragment.newInstance(args))
                    .addToBackStack(PhotoLibraryFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * Mode 4: the free-style editor with the picked photos. It hands back the composed picture,
     * which is saved here before the save screen opens.
     */
    private void showFreeStyle(ArrayList<PhotoModel> photos) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (PhotoModel photo : photos) {
            uris.add(UriHelper.toUri(photo.mediaId, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ScrapbookEditorFragment.newInstance(null, uris, freeStyleCallback, null)).commit();
    }

    private final ScrapbookEditorFragment.ComposeCallback freeStyleCallback = new ScrapbookEditorFragment.ComposeCallback() {
        @Override
        public void onReady() {
            AnalyticsManager.logFreeStyleScreen();
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            AnalyticsManager.logSaveFreeStyle();
            new SaveImageTask(FunctionActivity.this, bitmap, 4, uri -> {
                Intent intent = new Intent(FunctionActivity.this, SaveActivity.class);
                intent.putExtra("save_img_file_path", uri.toString());
                startActivity(intent);
            }).execute();
        }
    };

    /**
     * The square editor (and the screens it opens) handle Back themselves: they close their open
     * panel first. The free-style editor closes its open panel or asks before leaving.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);
        // the photo editor takes Back as its exit button: it closes an open menu or asks
        if (fragment instanceof PhotoLibraryFragment) {
            fragment.requireView().findViewById(R.id.btn_library_exit).performClick();
            return;
        }
        // only these close themselves there; the collage's screens leave Back to the back stack
        if (fragment instanceof SquareFragment || fragment instanceof StudioFragment || fragment instanceof CropBackgroundFragment) {
            ((BasePermissionFragment) fragment).onBackPressed();
            return;
        }
        if (fragment instanceof ScrapbookEditorFragment) {
            ((ScrapbookEditorFragment) fragment).onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The collage's layout menu: the editor takes the chosen layout.
     */
    @Override
    public void onTemplateSelected(TemplateModel template) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CollageFragment.class.getSimpleName());
        if (fragment instanceof CollageFragment) {
            ((CollageFragment) fragment).setTemplate(template);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFinish() {
    }
}
