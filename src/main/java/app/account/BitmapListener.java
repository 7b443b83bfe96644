/*
 * Callback that receives a ready Bitmap together with an integer id.
 */
package app.account;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onImageReady(Bitmap bitmap, int id);
}
