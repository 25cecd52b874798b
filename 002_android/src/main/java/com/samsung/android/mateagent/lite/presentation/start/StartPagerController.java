/*
 * Groups an activity, a pager adapter, a dot indicator, a current position and a scroll flag that
 * starts off; the constructor sets only the activity.
 */
package com.samsung.android.mateagent.lite.presentation.start;

import android.app.Activity;

import com.samsung.android.mateagent.common.util.DotIndicator;

public final class StartPagerController {

    Activity activity;
    androidx.viewpager.widget.PagerAdapter pagerAdapter;
    /**
     * Must be assigned before setCurrentPage runs, because that method dereferences it.
     */
    DotIndicator dotIndicator;
    int currentPosition;
    boolean scrollEnabled = false;

    StartPagerController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the dot indicator moves; currentPosition is not updated here.
     */
    final void setCurrentPage(int page) {
        dotIndicator.select(page);
    }
}
