/*
 * Holds the inputs for a native ad request: a Context, a list of MediationConfiguration entries,
 * an extras Bundle and an optional AdSize. All four are set once in the constructor and only read
 * afterwards through getters.
 */
package app.ads.model;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.List;

public class NativeAdBundle {
    @Nullable
    private final AdSize config;
    @NonNull
    private final List<MediationConfiguration> items;
    @NonNull
    private final Context context;
    @NonNull
    private final Bundle extras;

    @Deprecated
    @Nullable
    public MediationConfiguration getFirstItem() {
        // Returns null for an empty list; with two entries it returns the one at index 0.
        if (items != null && items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    public NativeAdBundle(@NonNull Context context, @NonNull List<MediationConfiguration> items, @NonNull Bundle extras, @Nullable AdSize config) {
        this.context = context;
        this.items = items;
        this.extras = extras;
        this.config = config;

    }

    @Nullable
    public AdSize getConfig() {
        return config;
    }


    @NonNull
    public List<MediationConfiguration> getItems() {
        return items;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public Bundle getExtras() {
        return extras;
    }
}
