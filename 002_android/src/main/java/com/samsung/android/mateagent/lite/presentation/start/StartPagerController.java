package com.samsung.android.mateagent.lite.presentation.start;

import android.app.Activity;

import com.samsung.android.mateagent.common.util.DotIndicator;

public final class StartPagerController {

    Activity activity;
    androidx.viewpager.widget.a pagerAdapter;
    DotIndicator pageIndicator;
    int currentPage;
    boolean scrollEnabled = false;

    StartPagerController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the dot indicator moves; currentPage is not updated here.
     */
    final void setCurrentPage(int page) {
        pageIndicator.setPosition(page);
    }
}
