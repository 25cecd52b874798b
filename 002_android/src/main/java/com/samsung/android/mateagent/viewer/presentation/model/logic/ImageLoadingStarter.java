/*
 * Starts loading an image into the given view when called.
 */
package com.samsung.android.mateagent.viewer.presentation.model.logic;

import android.widget.ImageView;

public interface ImageLoadingStarter {
    void startLoading(ImageView view);
}
