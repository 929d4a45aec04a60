/*
 * Hands the activity to InterstitialAds.showAd with an empty completion callback, so nothing runs
 * here after the ad closes.
 */
package dallavan.com.photoblender.utils;

import android.app.Activity;

import com.dallavan.core.InterstitialAds;

/**
 * Called after a screen opens or closes: the point where an interstitial ad may be shown.
 */
public class ActivityLauncher {

    public static void showInterstitialAd(Activity activity) {
        InterstitialAds.showAd(activity, () -> {
        });
    }
}
