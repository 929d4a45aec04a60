// Stand-in for an unavailable library, written from the callers in this app only: the
// rating helper, which opens the app's store page; its Builder keeps nothing.
package com.dallavan.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class RateHelper {
    private RateHelper() {
    }

    public static void openRatePage(Context context) {
        String pkg = context.getPackageName();
        try {
            open(context, "market://details?id=" + pkg);
        } catch (ActivityNotFoundException e) {
            open(context, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    private static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Does nothing; the only caller ignores the result.
    public static final class Builder {
        // The only caller passes null for the listener.
        public Builder(Activity activity, String nativeAdId, Object listener) {
        }

        public Builder setAutoLoad(boolean autoLoad) {
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public RateHelper build() {
            return new RateHelper();
        }
    }
}
