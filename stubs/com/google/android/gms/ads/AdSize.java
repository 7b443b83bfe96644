// Stand-in for AdMob's AdSize (not served by any registry here): the size of a banner; the
// stand-in banner shows nothing at any size.
package com.google.android.gms.ads;

public final class AdSize {
    /** As wide as the screen, with the height that suits it. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
