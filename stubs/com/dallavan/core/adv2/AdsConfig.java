// Stand-in for an unavailable library, written from the callers in this app only. No ad ever loads.
package com.dallavan.core.adv2;

import android.content.Context;

// Takes the values it is given and keeps none: no ad is ever requested with them.
public final class AdsConfig {

    private AdsConfig() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder setTestMode(boolean value) {
            return this;
        }

        public Builder setInterstitialAdId(String value) {
            return this;
        }

        public Builder setOpenAdId(String value) {
            return this;
        }

        public Builder setNativeAdId(String value) {
            return this;
        }

        public Builder setAdFrequency(int value) {
            return this;
        }

        public AdsConfig build() {
            return new AdsConfig();
        }
    }
}
