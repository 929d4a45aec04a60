// Stand-in for an unavailable library, written from the callers in this app only. No ad ever loads.
package com.dallavan.core.adv2;

import android.content.Context;

// Holds the values it is given; nothing reads them.
public final class AdsConfig {
    private final boolean testMode;
    private final String interstitialAdId;
    private final String openAdId;
    private final String nativeAdId;
    private final int adFrequency;

    private AdsConfig(Builder b) {
        testMode = b.testMode;
        interstitialAdId = b.interstitialAdId;
        openAdId = b.openAdId;
        nativeAdId = b.nativeAdId;
        adFrequency = b.adFrequency;
    }

    public static final class Builder {
        private boolean testMode;
        private String interstitialAdId;
        private String openAdId;
        private String nativeAdId;
        private int adFrequency;

        public Builder(Context context) {
        }

        public Builder setTestMode(boolean value) {
            testMode = value;
            return this;
        }

        public Builder setInterstitialAdId(String value) {
            interstitialAdId = value;
            return this;
        }

        public Builder setOpenAdId(String value) {
            openAdId = value;
            return this;
        }

        public Builder setNativeAdId(String value) {
            nativeAdId = value;
            return this;
        }

        public Builder setAdFrequency(int value) {
            adFrequency = value;
            return this;
        }

        public AdsConfig build() {
            return new AdsConfig(this);
        }
    }
}
