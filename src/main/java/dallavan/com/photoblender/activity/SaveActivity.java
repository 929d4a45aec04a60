/*
 * Shows the finished image after saving and offers ways to leave, share or view it. It may also
 * show an in-layout prompt that asks the user to rate the app. onCreate reads the saved image's
 * URI from the launching intent into imageUri. The preview, the share buttons, the full-screen
 * preview and the system viewer all read that field. The rate prompt has two steps, askLayout and
 * then rateLayout, which appear only when more than a day has passed since the user chose "later"
 * and the static MyApplication.isAdsEnabled flag is still set. Any choice in either step except
 * accepting the first one clears that flag.
 */
package dallavan.com.photoblender.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.MyApplication;
import dallavan.com.photoblender.utils.ActivityLauncher;
import dallavan.com.photoblender.utils.AnalyticsManager;
import dallavan.com.photoblender.utils.PrefsManager;
import dallavan.com.photoblender.utils.ShareUtils;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.dallavan.core.InterstitialAds;
import com.dallavan.core.NativeAdLoader;
import com.dallavan.core.RateHelper;
import com.bumptech.glide.Glide;

import java.io.File;

public class SaveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult to handle the image picked from the media store.
     */
    public static final int REQUEST_PICK_IMAGE = 1234;
    private ImageView previewImage;
    private LinearLayout shareLayout;
    private View askLayout, rateLayout;
    /**
     * Set once in onCreate from the "save_img_file_path" extra, and read by every share, preview
     * and viewer action.
     */
    private Uri imageUri = null;

    private void loadNativeAd() {
        FrameLayout adContainer = findViewById(R.id.container_ad_native);
        // Fills the native-ad frame in this screen using the black native layout and the native ad
        // unit id from resources.
        new NativeAdLoader.Builder(this).setContainer(adContainer).setLayoutRes(R.layout.layout_native_ads_black).setAdUnitId(getString(R.string.admob_native_ad)).build().load();
    }

    /**
     * "Later" in the first prompt step: it turns ads off for the process and stores the current
     * time, so onCreate waits a day before asking again.
     */
    private void onAskLaterClicked(View view) {
        askLayout.setVisibility(View.GONE);
        MyApplication.isAdsEnabled = false;
        PrefsManager.setNoRateAppTime(this, System.currentTimeMillis());
    }

    /**
     * Accepting the first step hides it and moves on to the second step, leaving the ads flag
     * alone until that step is answered.
     */
    private void onAskAcceptClicked(View view) {
        askLayout.setVisibility(View.GONE);
        showRateDialog();
    }

    /**
     * Opens the store rating page, records through AdHelper that the user rated, and turns the ads
     * flag off.
     */
    private void onRateOkClicked(View view) {
        rateLayout.setVisibility(View.GONE);
        RateHelper.openRatePage(getApplicationContext());
        AdHelper.markRated(getApplicationContext());
        MyApplication.isAdsEnabled = false;
    }

    private void onRateCancelClicked(View view) {
        rateLayout.setVisibility(View.GONE);
        MyApplication.isAdsEnabled = false;
    }

    /**
     * Every button here routes to onClick. The share layout is only looked up here and gets its
     * listener in loadPreview.
     */
    private void bindViews() {
        shareLayout = findViewById(R.id.btn_preview_share);
        previewImage = findViewById(R.id.iv_preview);
        findViewById(R.id.btn_save_exit).setOnClickListener(this);
        findViewById(R.id.btn_save_home).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_preview).setOnClickListener(this);
        findViewById(R.id.btn_share_instar).setOnClickListener(this);
        findViewById(R.id.btn_share_fb).setOnClickListener(this);
        findViewById(R.id.btn_printerest).setOnClickListener(this);
        findViewById(R.id.btn_share_twitter).setOnClickListener(this);
    }

    /**
     * Shares the image to the app with the given package name, or shows a toast asking the user to
     * install it when the package is not found.
     */
    private void shareToApp(String packageName) {
        if (isAppInstalled(packageName, getPackageManager())) {
            ShareUtils.shareToApp(packageName, this, imageUri);
        } else {
            Toast.makeText(this, getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadPreview() {
        // When imageUri is null, the preview stays empty but the share layout still gets its click
        // listener.
        if (imageUri != null) {
            Glide.with(this).asBitmap().load(imageUri).into(previewImage);
        }
        shareLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Looks up the picked item's file path through the media DATA column, then
                    // asks the system to open that file in any app that can view images.
                    Uri selectedImage = imageReturnedIntent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};


                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
                    startActivity(intent);

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever prompt step is showing. Only with neither visible does it
        // finish the screen and show an interstitial.
        if (askLayout.getVisibility() == View.VISIBLE) {
            askLayout.setVisibility(View.GONE);
            return;
        }

        if (rateLayout.getVisibility() == View.VISIBLE) {
            rateLayout.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
        ActivityLauncher.showInterstitialAd(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_home:
                // NEW_TASK together with CLEAR_TASK drops this screen and everything under it, so
                // the home screen becomes the only task entry.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                ActivityLauncher.showInterstitialAd(this);
                break;

            case R.id.btn_save_exit:
                finish();
                ActivityLauncher.showInterstitialAd(this);
                break;

            case R.id.btn_preview_share:
                // Shares through the URI that ShareUtils.getShareUri builds from imageUri, rather
                // than through imageUri itself.
                ShareUtils.shareImage(ShareUtils.getShareUri(imageUri), this);
                break;

            case R.id.iv_search:
            case R.id.iv_preview:
                Intent previewIntent = new Intent(this, PreviewPhotoActivity.class);
                previewIntent.putExtra("KEY_PHOTO_PATH", imageUri.toString());
                // The preview view is the shared element under the transition name "profile", so
                // it animates into the preview screen.
                startActivity(previewIntent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, previewImage, "profile").toBundle());
                break;

            case R.id.btn_share_instar:
                shareToApp("com.instagram.android");
                break;
            case R.id.btn_share_fb:
                shareToApp("com.facebook.katana");
                break;
            case R.id.btn_printerest:
                shareToApp("com.pinterest");
                break;
            case R.id.btn_share_twitter:
                shareToApp("com.twitter.android");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        // Must run before loadPreview and any click, since they read imageUri.
        imageUri = Uri.parse(getIntent().getStringExtra("save_img_file_path"));

        bindViews();
        loadPreview();
        loadNativeAd();

        // These are looked up after the ad and preview setup but before the interstitial callback
        // below, which shows askLayout.
        askLayout = findViewById(R.id.layout_ask_rate);
        rateLayout = findViewById(R.id.layout_rate_app);

        long timeLastRate = PrefsManager.getNoRateAppTime(this);


        // 24*60*60*1000 is 86,400,000 ms, so a "later" tap 10 hours ago (36,000,000 ms) skips the
        // prompt. The ads flag must also still be on.
        if (System.currentTimeMillis() - timeLastRate > 24 * 60 * 60 * 1000 && MyApplication.isAdsEnabled) {
            new RateHelper.Builder(this, getString(R.string.admob_native_ad), null)
                    .setAutoLoad(true)
                    .setTestMode(false)
                    .build();
            // The ask step is shown only through the interstitial's callback.
            InterstitialAds.showAd(this, this::showAskDialog);
        }

        AnalyticsManager.logSaveDoneScreen();
    }

    /**
     * Checks whether a package is installed by asking the package manager for its info and
     * treating NameNotFoundException as "not installed".
     */
    private boolean isAppInstalled(String packageName, PackageManager manager) {
        try {
            manager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showAskDialog() {
        askLayout.setVisibility(View.VISIBLE);
        // A tap on the prompt's background only hides it, leaving the ads flag and the stored time
        // unchanged.
        askLayout.setOnClickListener(this::onAskDismissed);
        askLayout.findViewById(R.id.btn_cancel).setOnClickListener(this::onAskLaterClicked);
        askLayout.findViewById(R.id.btn_ok).setOnClickListener(this::onAskAcceptClicked);
    }

    private void showRateDialog() {
        rateLayout.setVisibility(View.VISIBLE);
        rateLayout.setOnClickListener(this::onRateDismissed);
        rateLayout.findViewById(R.id.btn_ok).setOnClickListener(this::onRateOkClicked);
        rateLayout.findViewById(R.id.btn_cancel).setOnClickListener(this::onRateCancelClicked);
    }

    private void onAskDismissed(View view) {
        askLayout.setVisibility(View.GONE);
    }

    private void onRateDismissed(View view) {
        rateLayout.setVisibility(View.GONE);
    }
}
