/*
 * Adapts a fixed list of pages for a ViewPager. Each page's own view gets the start background and
 * is clipped to its outline, its web view is loaded, and it is mirrored for right-to-left layouts.
 */
package com.samsung.android.mateagent.lite.presentation.start;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.lite.domain.model.Page;

import java.util.List;

public final class StartPagerAdapter extends PagerAdapter {
    private final List<Page> pages;
    private final int pageCount;
    private Configuration configuration;

    StartPagerAdapter(final List<Page> pages, final Configuration config) {
        this.pages = pages;
        // The count is taken once, so pages added to the list later are never shown.
        this.pageCount = pages.size();
        this.configuration = config;
    }

    @Override
    public final int getCount() {
        return this.pageCount;
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {
        final View view = pages.get(position).getView();
        view.setBackgroundResource(R.drawable.lite_start_bg);
        view.setClipToOutline(true);
        // Runs each time the pager instantiates this position, so a page that is destroyed and
        // recreated loads again.
        pages.get(position).loadWebView();

        // Mirror the page for right-to-left layouts
        int dir = configuration.getLayoutDirection();
        if (dir == View.LAYOUT_DIRECTION_RTL) {
            view.setRotationY(180);
        }

        container.addView(view, 0);
        return view;
    }

    @Override
    public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }
}
