/*
 * Lets a view load an art-book image, check whether it has completed and release resources.
 */
package com.samsung.android.mateagent.viewer.presentation.model.logic;

import android.widget.ImageView;

public interface ArtBookLogicContract {

    void loadImage(ImageView view);

    void dispose();

    boolean isDownloadComplete();

}
