// Stand-in for an unavailable library, written from the callers in this app only. No ad ever loads.
package com.dallavan.core;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Collections;
import java.util.List;

public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public NativeAd getNativeAd(Context context) {
        return null;
    }

    public List<NativeAd> getNativeAds() {
        return Collections.emptyList();
    }

    // The only caller passes null for the listener.
    public void preload(Context context, int count, Object listener) {
    }
}
