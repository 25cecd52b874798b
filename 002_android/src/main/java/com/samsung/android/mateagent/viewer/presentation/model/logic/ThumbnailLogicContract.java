/*
 * Thumbnail state a photo item exposes: its URL, original and thumbnail sizes, the file name taken
 * from the URL, image loading, a refresh listener and disposal.
 */
package com.samsung.android.mateagent.viewer.presentation.model.logic;

import android.widget.ImageView;

public interface ThumbnailLogicContract {
    void setUpdateListener(ContentUpdateListener listener);

    boolean isThumbnailLoaded();

    String getThumbnailUrl();

    void setThumbnailUrl(String url);

    int getOriginalWidth();

    void setOriginalWidth(int originalWidth);

    int getOriginalHeight();

    void setOriginalHeight(int originalHeight);

    void setThumbnailWidth(int width);

    void setThumbnailHeight(int height);

    String getOriginalImageName();

    void loadImage(ImageView view);

    void dispose();
}
