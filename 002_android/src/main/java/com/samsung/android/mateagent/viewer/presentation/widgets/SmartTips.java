package com.samsung.android.mateagent.viewer.presentation.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * A tip shown over the content viewer either as a small icon or as a bubble with a message. The
 * bubble view is the TextView the message goes into; tapping it folds it back to the icon. Both
 * views belong to the given activity's layout.
 */
public final class SmartTips {
    private static final long ICON_ANIM_DURATION = 150L;
    private final View icon;
    private final TextView bubble;

    public SmartTips(Activity activity, View icon, View bubble) {
        this.icon = icon;
        this.bubble = (TextView) bubble;
    }

    public void setOnIconClickListener(View.OnClickListener listener) {
        icon.setOnClickListener(listener);
    }

    public void setOnBubbleClickListener(View.OnClickListener listener) {
        bubble.setOnClickListener(listener);
    }

    /**
     * A short press-down and release of the icon: it shrinks to 80 % and springs back.
     */
    public void clickIconAnim() {
        icon.animate().scaleX(0.8f).scaleY(0.8f).setDuration(ICON_ANIM_DURATION)
                .withEndAction(() -> icon.animate().scaleX(1f).scaleY(1f).setDuration(ICON_ANIM_DURATION).start())
                .start();
    }

    /**
     * Puts the message in the bubble and opens it in place of the icon.
     */
    public void showMessage(String message) {
        bubble.setText(message);
        setIconVisibility(View.GONE);
        setBubbleVisibility(View.VISIBLE);
    }

    /**
     * An open bubble folds to the icon; a folded one opens again with its last message.
     */
    public void toggleBubble() {
        boolean open = bubble.getVisibility() == View.VISIBLE;
        setBubbleVisibility(open ? View.GONE : View.VISIBLE);
        setIconVisibility(open ? View.VISIBLE : View.GONE);
    }

    public void setIconVisibility(int visibility) {
        icon.setVisibility(visibility);
    }

    public void setBubbleVisibility(int visibility) {
        bubble.setVisibility(visibility);
    }

    public void hideSmartTips() {
        setBubbleVisibility(View.GONE);
        setIconVisibility(View.GONE);
    }
}
