// Stand-in for an unavailable library, written from the callers in this app only. No ad ever loads.
package com.google.android.gms.ads;

public class AdError {

    /**
     * Keeps nothing; the ads SDK's AdError returns code, message and domain from getters.
     */
    public AdError(int code, String message, String domain) {
    }
}
