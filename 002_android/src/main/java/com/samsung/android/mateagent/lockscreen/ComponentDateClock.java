package com.samsung.android.mateagent.lockscreen;

import android.app.Activity;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.mateagent.lockscreen.data.ForwardingShortcutData;

import java.util.Date;

/**
 * Time and date at the top of the lock screen. The service's date/time type picks the layout:
 * 0 shows no clock (clockContainer stays null), 2 and 3 are centred, every other type is
 * start-aligned. The text is refreshed by updateClock, which the activity calls as time passes.
 */
public final class ComponentDateClock {
    public View clockContainer;
    private final Activity activity;
    private TextView timeView;
    private TextView dateView;

    public ComponentDateClock(Activity activity, ForwardingShortcutData shortcutData) {
        this.activity = activity;
        int dateTimeType = shortcutData.getDateTimeType();
        if (dateTimeType == 0) {
            return;
        }
        int gravity = (dateTimeType == 2 || dateTimeType == 3) ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(gravity);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                activity.getResources().getDisplayMetrics());
        container.setPadding(padding, padding, padding, 0);
        timeView = new TextView(activity);
        timeView.setTextColor(0xFFFFFFFF);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 64);
        container.addView(timeView);
        dateView = new TextView(activity);
        dateView.setTextColor(0xFFFFFFFF);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        container.addView(dateView);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        clockContainer = container;
        updateClock();
    }

    /**
     * Writes the current time, in the user's 12/24-hour setting, and the date.
     */
    public void updateClock() {
        if (clockContainer == null) {
            return;
        }
        Date now = new Date();
        timeView.setText(DateFormat.getTimeFormat(activity).format(now));
        dateView.setText(DateFormat.format(DateFormat.getBestDateTimePattern(
                activity.getResources().getConfiguration().getLocales().get(0), "EEEMMMMd"), now));
    }

    /**
     * The clock is hidden while the lock screen is in full screen mode.
     */
    public void setFullscreen(boolean isFullscreen) {
        if (clockContainer != null) {
            clockContainer.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
        }
    }

    public void destroy() {
        if (clockContainer != null && clockContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) clockContainer.getParent()).removeView(clockContainer);
        }
        clockContainer = null;
        timeView = null;
        dateView = null;
    }
}
