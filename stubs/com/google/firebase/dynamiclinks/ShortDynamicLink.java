// Stand-in for Firebase Dynamic Links' ShortDynamicLink (not served by any registry here): the short
// link that DynamicLink.Builder made.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
