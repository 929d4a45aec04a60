// Stand-in for an unavailable library, written from the callers in this app only. No ad ever loads.
package com.dallavan.core.adv2;

import android.app.Application;

public final class AdsController extends AdController {
    private AdsController() {
    }

    // Null until a Builder has been built.
    public static AdsController getInstance() {
        return instance;
    }

    public void loadAds() {
    }

    public static final class Builder {
        public Builder(Application application) {
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setFullAdId(String adUnitId) {
            return this;
        }

        public Builder setOpenAdId(String adUnitId) {
            return this;
        }

        public Builder setNativeAdId(String adUnitId) {
            return this;
        }

        public Builder setInterval(int interval) {
            return this;
        }

        public AdsController build() {
            synchronized (AdController.class) {
                if (instance == null) {
                    instance = new AdsController();
                }
                return instance;
            }
        }
    }
}
