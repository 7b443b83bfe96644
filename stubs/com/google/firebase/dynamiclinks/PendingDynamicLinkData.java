// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (not served by any registry here): the
// deep link read back from an incoming intent.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
