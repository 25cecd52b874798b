/*
 * Drop target shown while the floating button is held: a background layer with focus highlights
 * and, stacked above it, a box with a bin icon and a label. A two-value state tracks whether the
 * button is over it, so focus animations run only on a change. initialize resets every piece to
 * the unfocused look before each open, and getRemoveBoxCenter reports the icon pivot in window
 * coordinates.
 */
package com.samsung.android.mateagent.lite.fab;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.mateagent.R;

public class LiteFabRemoveBoxLayout extends FrameLayout {
    private Context mContext = null;
    View boxView = null;
    private View iconContainer = null;
    private View iconBin = null;
    private TextView textView = null;
    View backgroundView = null;
    private ImageView focusView = null;
    private ImageView focusBackgroundView = null;
    // 117510677: not focused, 117510676: the fab is over the remove box
    private int mState = 117510677;
    Animator currentAnimator = null;

    /**
     * The background is added before the box so the box draws on top. Both get full width and the
     * dimen height, and initialize then sets the resting state.
     */
    public LiteFabRemoveBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        final Resources resources = mContext.getResources();
        final int layoutHeight = resources.getDimensionPixelSize(R.dimen.trash_box_layout_height);
        backgroundView = inflater.inflate(R.layout.lite_fab_remove_background, null);
        addView(backgroundView, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
        boxView = inflater.inflate(R.layout.lite_fab_remove_box_layout, null);
        addView(boxView, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
        iconContainer = boxView.findViewById(R.id.remove_box_icon_container);
        iconBin = boxView.findViewById(R.id.remove_box_icon_bin);
        textView = (TextView) boxView.findViewById(R.id.remove_box_text);
        focusView = (ImageView) backgroundView.findViewById(R.id.remove_box_focus);
        focusBackgroundView = (ImageView) backgroundView.findViewById(R.id.remove_box_focus_bg);
        initialize();
    }

    /**
     * Reports hover events as unhandled and does not pass them to the children.
     */
    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        return false;
    }

    /**
     * Window coordinates of the icon container's top-left plus its pivot. initialize puts the
     * pivot at half the configured width and a third of the configured height, so the point sits
     * near the top of the icon rather than at its exact middle.
     */
    public int[] getRemoveBoxCenter() {
        int[] point = new int[2];

        iconContainer.getLocationInWindow(point);
        point[0] += (int) iconContainer.getPivotX();
        point[1] += (int) iconContainer.getPivotY();

        return point;
    }

    /**
     * Called on every drag move, so it acts only on a state change; repeated calls with the same
     * flag do nothing and never restart the fade. Leaving the box also eases the icon back to full
     * scale over 133 ms.
     */
    public void setRemoveRect(boolean isFocused) {
        if (isFocused) {
            if (mState == 117510677) {
                mState = 117510676;
                animateFocus(isFocused);
            }
        } else {
            if (mState == 117510676) {
                mState = 117510677;
                animateFocus(isFocused);
                iconContainer.animate().scaleX(1.0f).scaleY(1.0f).setDuration(133);
            }
        }
    }

    /**
     * Returns the box to unfocused: the focus image is hidden and opaque, the focus background is
     * opaque, the icon pivots are set, scales and alphas are 1, and the label text is reloaded.
     */
    public final void initialize() {
        mState = 117510677;
        float iconPivotX = mContext.getResources().getDimension(R.dimen.lite_fab_remove_box_icon_container_width) / 2;
        float iconPivotY = mContext.getResources().getDimension(R.dimen.lite_fab_remove_box_icon_container_height) / 3;

        focusView.setVisibility(View.GONE);
        focusView.setAlpha(1.0f);
        focusView.setScaleX(1.0f);
        focusView.setScaleY(1.0f);

        focusBackgroundView.setAlpha(1.0f);

        iconContainer.setPivotX(iconPivotX);
        iconContainer.setPivotY(iconPivotY);
        iconContainer.setAlpha(1.0f);

        iconBin.setPivotX(iconPivotX);
        iconBin.setPivotY(iconPivotY);
        iconContainer.setScaleX(1.0f);
        iconContainer.setScaleY(1.0f);

        textView.setAlpha(1.0f);
        textView.setText(R.string.remove);
    }

    /**
     * Cancels any running fade first so that a quick enter and leave do not fight. Entering fades
     * the focus image in from 0 and the focus background out. Leaving does the reverse but keeps
     * the focus image visible at alpha 0.
     */
    private void animateFocus(boolean isFocused) {
        if (isFocused) {
            focusView.animate().cancel();
            focusView.setAlpha(0f);
            focusView.setVisibility(View.VISIBLE);
            focusView.animate().alpha(1.0f).setDuration(200).withLayer().start();

            focusBackgroundView.animate().cancel();
            focusBackgroundView.animate().alpha(0.0f).setDuration(200).withLayer().start();
        } else {
            focusView.animate().cancel();
            focusView.setVisibility(View.VISIBLE);
            focusView.animate().alpha(0f).setDuration(200).withLayer().start();

            focusBackgroundView.animate().cancel();
            focusBackgroundView.animate().alpha(1.0f).setDuration(200).withLayer().start();
        }
    }
}
