// Stand-in for an unavailable library, written from the callers in this app only. No ad ever loads.
package com.google.android.gms.ads;

// Only used as a type (app/ads/model/NativeAdBundle); no members are called.
public final class AdSize {
    private AdSize() {
    }
}
