// Stand-in for the Google Mobile Ads SDK load error (com.google.android.gms.ads.LoadAdError).
package com.google.android.gms.ads;

public class LoadAdError {
}
