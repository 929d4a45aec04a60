/*
 * Application class that installs multidex after the parent's startup.
 */
package dallavan.com.photoblender;

import com.app.editor.photoeditor.R;

public class MyApplication extends MyApplicationKT {
    public static boolean isAdsEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();

        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void initSdks() {
        // Builds the ad configuration from string resources: interstitial, open and native IDs,
        // test mode off and a frequency of 20.
        new com.dallavan.core.adv2.AdsConfig.Builder(this)
                .setTestMode(false)
                .setInterstitialAdId(getString(R.string.ads_full))
                .setOpenAdId(getString(R.string.open_ad_app_id))
                .setNativeAdId(getString(R.string.admob_native_ad))
                .setAdFrequency(20)
                .build();
    }
}
