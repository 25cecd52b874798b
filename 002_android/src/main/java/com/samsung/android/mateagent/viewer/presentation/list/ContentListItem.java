/*
 * Data-binding observable holding a list entry's title and image URL.
 */
package com.samsung.android.mateagent.viewer.presentation.list;

import androidx.databinding.BaseObservable;

public final class ContentListItem extends BaseObservable {
    public String title;
    public String imageUrl;
}
