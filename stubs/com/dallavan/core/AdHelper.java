// Stand-in for an unavailable library, written from the callers in this app only. No ad ever loads.
package com.dallavan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class AdHelper {
    private AdHelper() {
    }

    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean showMedia) {
    }

    public static void showNativeAd(Context context, NativeAdView adView, boolean showMedia) {
    }

    // No banner exists, so the slot is hidden.
    public static void loadBanner(Context context, FrameLayout container, String adUnitId) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    // Cancel matters: the caller asks again when Settings returns.
    public static void requestPermissionFromSettings(Activity activity, int requestCode, Runnable onCancel) {
        new AlertDialog.Builder(activity)
                .setTitle("Permission needed")
                .setMessage("Please allow the permission in Settings to continue.")
                .setPositiveButton("OK", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .show();
    }

    // Nothing here asks whether the app was rated, so nothing is kept.
    public static void markRated(Context context) {
    }
}
