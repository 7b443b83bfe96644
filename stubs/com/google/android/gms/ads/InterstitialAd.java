// Stand-in for AdMob's older InterstitialAd (made for a context, then loaded by request; not served
// by any registry here): nothing is loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
