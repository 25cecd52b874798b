/*
 * A ViewPager whose swiping can be switched off with setPagingEnabled, and which catches an
 * IllegalArgumentException thrown by the base touch handling, logs it and reports the event as
 * unhandled.
 */
package com.samsung.android.mateagent.viewer.presentation.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.samsung.android.matecommon.library.util.Logger2;

public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            // While paging is off, both this and the intercept method return false, so the pager
            // never scrolls and never takes events from its children.
            if(!this.pagingEnabled) return false;
            return super.onTouchEvent(motionEvent);
        } catch(IllegalArgumentException argumentException) {
            Logger2.logError("CustomViewPager", argumentException.toString());
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            if(!this.pagingEnabled) return false;
            return super.onInterceptTouchEvent(motionEvent);
        } catch(IllegalArgumentException argumentException) {
            Logger2.logError("CustomViewPager", argumentException.toString());
            return false;
        }
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
