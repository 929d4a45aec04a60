package app.ads.model;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.h_2;

import java.util.List;

import s2.l_2;

/**
 * Holds references exactly as passed. The list is not copied, so later changes to it show through
 * getItems.
 */
public class NativeAdBundle {
    @Nullable
    private final h_2 config;
    @NonNull
    private final List<l_2> items;
    @NonNull
    private final Context context;
    @NonNull
    private final Bundle extras;

    @Deprecated
    @Nullable
    public l_2 getFirstItem() {
        // Returns null for an empty list rather than throwing.
        if (items != null && items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    public NativeAdBundle(@NonNull Context context, @NonNull List<l_2> items, @NonNull Bundle extras, @Nullable h_2 config) {
        this.context = context;
        this.items = items;
        this.extras = extras;
        this.config = config;

    }

    @Nullable
    public h_2 getConfig() {
        return config;
    }


    @NonNull
    public List<l_2> getItems() {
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
