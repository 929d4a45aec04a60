/*
 * Home screen of the editor. Each feature button stores a selected mode and then asks for storage
 * permission. Only once the permission is granted does the activity create the save folder and
 * start FunctionActivity with a mode extra chosen by a switch. On the first creation in a process,
 * a background task loads icons, stickers and templates while a progress dialog is shown. The
 * screen also shows a native ad or a cover view, and uses the back key to toggle an exit fragment.
 */
package dallavan.com.photoblender;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.helper.LayoutConstants;
import dallavan.com.photoblender.activity.BaseActivity;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.custom.dialog.ProgressDialogHelper;
import dallavan.com.photoblender.fragment.ExitAppFragment;
import dallavan.com.photoblender.utils.ActivityLauncher;
import dallavan.com.photoblender.utils.AnalyticsManager;
import dallavan.com.photoblender.utils.BagIconList;
import dallavan.com.photoblender.utils.EditorUtils;
import dallavan.com.photoblender.utils.StickerManager;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.dallavan.core.CrsInfoDialog;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_PERMISSIONS = 101;
    public static int collageType = -1;
    /**
     * Built from external storage, the Pictures directory and the app folder name. It is created
     * on demand after storage permission is granted.
     */
    public static String saveFolderPath = Environment.getExternalStorageDirectory()
            + File.separator + Environment.DIRECTORY_PICTURES + File.separator + EditorUtils.APP_FOLDER_NAME;

    /**
     * Button modes local to this screen. openFunctionByMode maps each one to the integer extra
     * that FunctionActivity receives.
     */
    private final int modeBlur = 0, modeSquare = 1, modeSplash = 2, modeFreeStyle = 3,
            modeMirror = 4, modeStudio = 5;
    private int selectedMode = modeBlur;
    private ProgressDialog loadingDialog;
    private long lastClickTime = 0;
    private com.tbruyelle.rxpermissions3.RxPermissions permissionHelper;
    /**
     * Static, so it outlives activity recreation. Asset loading therefore runs only once per
     * process.
     */
    private static boolean isFirstLaunch = true;

    private void createSaveFolder() {
        File saveFolder = new File(saveFolderPath);
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }
    }

    /**
     * If an ad is available, the cover is made INVISIBLE and keeps its layout space. If not, the
     * cover shows and the ad view is removed from the layout with GONE.
     */
    private void loadNativeAd() {
        View adCover = findViewById(R.id.pic_pv);
        NativeAdView adView = findViewById(R.id.ad_view);

        NativeAd nativeAd = AdManager.getInstance().getNativeAd(this);
        if (nativeAd != null) {
            adCover.setVisibility(View.INVISIBLE);
            AdHelper.populateNativeAdView(nativeAd, adView, true);
        } else {
            adCover.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        findViewById(R.id.btn_square_home).setOnClickListener(this);
        findViewById(R.id.btn_blur_home).setOnClickListener(this);
        findViewById(R.id.btn_splash_home).setOnClickListener(this);
        findViewById(R.id.btn_free_style_home).setOnClickListener(this);
        findViewById(R.id.btn_mirror_home).setOnClickListener(this);
        findViewById(R.id.btn_studio).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
    }

    /**
     * Debounces taps within 900 ms. A click at t=1000 is accepted, one at t=1500 is dropped, and
     * one at t=1950 is accepted. Dropped clicks don't move lastClickTime, so the window runs from
     * the last accepted click.
     */
    private boolean isClickTooFrequent() {
        if (System.currentTimeMillis() - lastClickTime < 900) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Receives one combined result for all requested permissions. Once granted, it creates the
     * folder and launches the stored mode. If denied with no rationale allowed, it sends the user
     * to the settings screen, whose return reaches onActivityResult. A denial that still allows a
     * rationale does nothing, and the user can tap again.
     */
    private void onPermissionResult(com.tbruyelle.rxpermissions3.Permission permission) throws Throwable {
        if (permission.granted) {
            createSaveFolder();
            openFunctionByMode();
        } else if (!permission.shouldShowRequestPermissionRationale) {
            AdHelper.requestPermissionFromSettings(this, REQUEST_CODE_PERMISSIONS, null);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog must already exist here, which is why initData creates it before starting
            // the task.
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                BagIconList.loadBagIcons();
                StickerManager.loadStickers();
                stickers.StickerRegistry.load(getAssets());
                // The template store is prepared before it loads the collage-photo templates.
                template.TemplateStore.prepare();
                template.TemplateStore.load(MainActivity.this, LayoutConstants.COLLAGE_PHOTO);
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Checks that the dialog is still showing before dismissing it, so a dialog already
            // closed elsewhere is left alone.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void initData() {
        loadingDialog = ProgressDialogHelper.create(this, getString(R.string.Please));
        // Runs on the thread pool, so this task doesn't queue behind other AsyncTasks on the
        // serial executor.
        new LoadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called only after permission is granted. Each case launches FunctionActivity with its own
     * integer mode extra and logs an analytics event, except the studio case, which shows an
     * interstitial instead.
     */
    private void openFunctionByMode() {
        switch (selectedMode) {
            case modeBlur:
                Intent intent = new Intent(this, FunctionActivity.class);
                intent.putExtra(FunctionActivity.EXTRA_MODE, 3);
                startActivity(intent);
                AnalyticsManager.logClickBlur();
                break;
            case modeSquare:
                intent = new Intent(this, FunctionActivity.class);
                intent.putExtra(FunctionActivity.EXTRA_MODE, 2);
                startActivity(intent);
                AnalyticsManager.logClickSquare();
                break;
            case modeSplash:
                intent = new Intent(this, FunctionActivity.class);
                intent.putExtra(FunctionActivity.EXTRA_MODE, 8);
                startActivity(intent);
                AnalyticsManager.logClickSplash();
                break;
            case modeFreeStyle:
                intent = new Intent(this, FunctionActivity.class);
                intent.putExtra(FunctionActivity.EXTRA_MODE, 4);
                startActivity(intent);
                AnalyticsManager.logClickFreeStyle();
                break;
            case modeMirror:
                intent = new Intent(this, FunctionActivity.class);
                intent.putExtra(FunctionActivity.EXTRA_MODE, 6);
                startActivity(intent);
                AnalyticsManager.logClickMirror();
                break;
            case modeStudio:
                intent = new Intent(this, FunctionActivity.class);
                intent.putExtra(FunctionActivity.EXTRA_MODE, 7);
                startActivity(intent);
                ActivityLauncher.showInterstitialAd(this);
                break;
        }
    }

    private void requestStoragePermission() {
        String[] permissions;

        // Above Android 10 only read access is requested. Up to Android 10, write access is
        // requested as well.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        // Requests the permissions as one combined Permission, which onPermissionResult handles.
        // The same path runs again after returning from settings.
        permissionHelper.requestEachCombined(permissions).subscribe(this::onPermissionResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings screen: go on only if the permission was granted there, as
        // asking again would be refused at once and send the user back to settings
        if (requestCode == REQUEST_CODE_PERMISSIONS
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press adds the exit fragment on the back stack. A second press, while it
        // is shown, pops it again.
        if (getSupportFragmentManager().findFragmentById(R.id.exit_layout) instanceof ExitAppFragment) {
            getSupportFragmentManager().popBackStack();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.exit_layout, new ExitAppFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Dropped taps don't change selectedMode, so a rapid second tap can't replace the mode
        // waiting for a permission result.
        if (isClickTooFrequent()) {
            return;
        }
        CrsInfoDialog crsDialog;
        switch (v.getId()) {
            case R.id.btn_square_home:
                selectedMode = modeSquare;
                requestStoragePermission();
                break;
            case R.id.btn_blur_home:
                selectedMode = modeBlur;
                requestStoragePermission();
                break;
            case R.id.btn_splash_home:
                selectedMode = modeSplash;
                requestStoragePermission();
                break;
            case R.id.btn_free_style_home:
                selectedMode = modeFreeStyle;
                requestStoragePermission();
                break;
            case R.id.btn_mirror_home:
                selectedMode = modeMirror;
                requestStoragePermission();
                break;
            case R.id.btn_studio:
                selectedMode = modeStudio;
                requestStoragePermission();
                break;
            case R.id.btn_rate:
                // The rate button opens a cancelable dialog and needs no storage permission.
                crsDialog = new CrsInfoDialog();
                crsDialog.setCancelable(true);
                crsDialog.show(getSupportFragmentManager(), "crsDialogFragment");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created here so it exists before any button can trigger a permission request.
        permissionHelper = new com.tbruyelle.rxpermissions3.RxPermissions(this);

        // The flag is cleared after the check, so recreated instances skip the loading task and
        // its dialog.
        if (isFirstLaunch) initData();
        isFirstLaunch = false;
        setClickListeners();
        loadNativeAd();
        setLightStatusBar();
        AnalyticsManager.logHome();
    }
}
