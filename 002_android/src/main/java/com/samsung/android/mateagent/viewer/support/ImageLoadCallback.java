/*
 * Receives the outcome of an image load: onLoaded with the bitmap, or onError.
 */
package com.samsung.android.mateagent.viewer.support;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void onError();

    void onLoaded(Bitmap bitmap);
}
