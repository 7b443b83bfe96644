// Stand-in for AdMob's AdRequest (not served by any registry here): a request for an ad; the
// stand-in ads show nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
