// Stand-in for Firebase Performance's FirebasePerfUrlConnection (not served by any registry here):
// opens the URL's own stream, with no measuring.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
