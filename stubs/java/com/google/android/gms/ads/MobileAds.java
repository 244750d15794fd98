// Stand-in for the Google Mobile Ads SDK entry point (com.google.android.gms.ads.MobileAds):
// initialization only; the stand-in serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: the stand-in has no ad sources.
    }
}
