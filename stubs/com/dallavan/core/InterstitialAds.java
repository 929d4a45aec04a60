// Stand-in for an unavailable library, written from the callers in this app only. No ad ever loads.
package com.dallavan.core;

import android.app.Activity;

public final class InterstitialAds {
    private InterstitialAds() {
    }

    // No ad to show, so the callback runs at once.
    public static void showAd(Activity activity, Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
