package dallavan.com.photoblender.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;

import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_scrapbook.fragment.ScrapbookEditorFragment;
import dallavan.com.photoblender.utils.AnalyticsManager;
import media.UriHelper;

/**
 * Hosts every feature screen in content_main. The home screen picks the feature with the int
 * extra "0x00": 2 square, 3 blur, 4 free style, 6 mirror, 7 studio, 8 splash; Studio's create new
 * sends 1.
 */
public class FunctionActivity extends BaseActivity {
    public static final String EXTRA_MODE = "0x00";
    protected int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        mode = getIntent().getIntExtra(EXTRA_MODE, 0);
    }

    /**
     * Mode 4: the free-style editor with the picked photos. It hands back the composed picture,
     * which is saved here.
     */
    private void showFreeStyle(ArrayList<PhotoModel> photos) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (PhotoModel photo : photos) {
            uris.add(UriHelper.toUri(photo.mediaId, 1));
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
        }
    };

    /**
     * The free-style editor handles Back itself: it closes its open panel or asks before leaving.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);
        if (fragment instanceof ScrapbookEditorFragment) {
            ((ScrapbookEditorFragment) fragment).onDataReady();
            return;
        }
        super.onBackPressed();
    }
}
