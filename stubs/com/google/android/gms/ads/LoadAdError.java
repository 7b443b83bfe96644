// Stand-in for AdMob's LoadAdError (not served by any registry here): why an ad did not load (the
// stand-in ads always load).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
