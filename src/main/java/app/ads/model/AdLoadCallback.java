package app.ads.model;

import androidx.annotation.NonNull;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The listeners that listens to the loading of ads
 */
@ParametersAreNonnullByDefault
public interface AdLoadCallback {
    /**
     * Called when an ad is loaded.
     */
    void onAdLoaded(@NonNull com.google.android.gms.ads.AdError bundle);

    /**
     * Called when an ad request is rejected.
     *
     * @param error The error message
     */
    void onLoadRejected(@NonNull String error);

    /**
     * Called when an ad request failed.
     *
     * @param error The error message
     */
    @Deprecated
    void onLoadFailed(@NonNull String error);
}
