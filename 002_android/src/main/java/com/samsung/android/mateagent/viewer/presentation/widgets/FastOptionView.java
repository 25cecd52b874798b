package com.samsung.android.mateagent.viewer.presentation.widgets;

import android.app.Activity;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.binding.FastMenuBindingBase;

/**
 * The quick option bar of the content viewer (download, set as wallpaper), inflated from
 * layout_fast_option. view is its root, which the activity adds over its content; the bar starts
 * hidden.
 */
public final class FastOptionView {
    public final View view;
    private final FastMenuBindingBase binding;

    public FastOptionView(Activity activity) {
        view = activity.getLayoutInflater().inflate(R.layout.layout_fast_option, null);
        binding = DataBindingUtil.bind(view);
        hideFastOptionView();
    }

    public void setOnDownloadClickListener(View.OnClickListener listener) {
        binding.downloadButton.setOnClickListener(listener);
    }

    public void setOnSetAsWallpaperClickListener(View.OnClickListener listener) {
        binding.setWallpaperButton.setOnClickListener(listener);
    }

    public void showFastOptionView() {
        binding.menuContainer.setVisibility(View.VISIBLE);
    }

    public void hideFastOptionView() {
        binding.menuContainer.setVisibility(View.GONE);
    }
}
