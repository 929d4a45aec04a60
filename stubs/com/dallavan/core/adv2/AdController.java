// Stand-in for an unavailable library, written from the callers in this app only. No ad ever loads.
package com.dallavan.core.adv2;

// Holds the one instance that AdsController.Builder.build() registers.
public class AdController {
    static AdsController instance;

    AdController() {
    }

    public static AdController getInstance() {
        return instance;
    }

    public void markFullScreenAdShown() {
    }
}
