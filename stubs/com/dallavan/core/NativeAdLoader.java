// Stand-in for an unavailable library, written from the callers in this app only. No ad ever loads.
package com.dallavan.core;

import android.app.Activity;
import android.widget.FrameLayout;

public final class NativeAdLoader {
    private NativeAdLoader() {
    }

    // The container stays empty.
    public void load() {
    }

    public static final class Builder {
        public Builder(Activity activity) {
        }

        public Builder setContainer(FrameLayout container) {
            return this;
        }

        public Builder setLayoutRes(int layoutRes) {
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader();
        }
    }
}
