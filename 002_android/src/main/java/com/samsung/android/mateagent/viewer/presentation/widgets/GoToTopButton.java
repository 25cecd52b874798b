package com.samsung.android.mateagent.viewer.presentation.widgets;

import android.app.Activity;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.binding.GoToTopBindingBase;

/**
 * The "go to top" button of the content list, inflated from layout_go_to_top_button. rootView is
 * the full-screen layer the activity adds over its content; the button sits in its corner and
 * starts hidden until the list is scrolled.
 */
public final class GoToTopButton {
    public final View rootView;
    private final GoToTopBindingBase binding;

    public GoToTopButton(Activity activity) {
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_go_to_top_button, null);
        binding = DataBindingUtil.bind(rootView);
        setVisibility(View.GONE);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        binding.goToTopButton.setOnClickListener(listener);
    }

    public void setVisibility(int visibility) {
        binding.goToTopButton.setVisibility(visibility);
    }
}
