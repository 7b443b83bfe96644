// Stand-in for AdMob's FullScreenContentCallback (not served by any registry here): what a shown
// full-screen ad reports (shown, then dismissed; or failed to show).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
