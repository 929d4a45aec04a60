/*
 * Launch screen that sets up ads, waits a second and then replaces itself with the main screen.
 * onCreate initializes PrefsManager, turns the static ads flag on, builds AdsController only when
 * no instance exists yet, and starts loading ads. It preloads native ads until three are cached. A
 * handler then calls goToMain after 1000 ms. goToMain relies on the PrefsManager.init done in
 * onCreate, and bumps a counter of how many times the splash has been passed.
 */
package dallavan.com.photoblender.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.MyApplication;
import dallavan.com.photoblender.utils.AnalyticsManager;
import dallavan.com.photoblender.utils.PrefsManager;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.dallavan.core.adv2.AdsController;

public class SplashActivity extends AppCompatActivity {

    public void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Counts splash launches in "KEY_SHOW_SPLASH", starting from 0, so the first pass stores
        // 1.
        int timeShow = PrefsManager.getInstance().getInt("KEY_SHOW_SPLASH", 0) + 1;
        PrefsManager.getInstance().putInt("KEY_SHOW_SPLASH", timeShow);
        finish();
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        PrefsManager.init(this);
        // setup to show fullscreen ads
        MyApplication.isAdsEnabled = true;
        // Builds the shared controller only once per process, so later splashes reuse its ad ids
        // and 20 interval.
        if (AdsController.getInstance() == null) {
            new AdsController.Builder(getApplication())
                    .setDebug(false)
                    .setFullAdId(getString(R.string.ads_full))
                    .setOpenAdId(getString(R.string.open_ad_app_id))
                    .setNativeAdId(getString(R.string.admob_native_ad))
                    .setInterval(20)
                    .build();
        }

        AdsController.getInstance().loadAds();

        // Tops up to three native ads only when fewer than three are cached.
        if (AdManager.getInstance().getNativeAds().size() < 3) {
            AdManager.getInstance().preload(this, 3, null);
        }

        new Handler().postDelayed(this::goToMain, 1000);

        AnalyticsManager.logSplash();
    }
}
