package com.samsung.android.mateagent.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.mateagent.R;

/**
 * The master switch bar at the top of a settings screen: an "On"/"Off" label and a switch. A tap
 * anywhere on the bar toggles the switch; the session description names the setting for
 * accessibility.
 */
public class SwitchBar extends LinearLayout {

    private final TextView labelView;
    private final Switch switchView;

    public SwitchBar(Context context) {
        this(context, null);
    }

    public SwitchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics()));
        setPadding(padding, padding, padding, padding);

        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        switchView = new Switch(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        switchView.setOnCheckedChangeListener((button, checked) -> updateLabel(checked));
        updateLabel(switchView.isChecked());
        setOnClickListener(v -> switchView.toggle());
    }

    /**
     * The switch itself. Callers that set their own OnCheckedChangeListener on it replace the
     * bar's label update, so the bar also relabels itself in setChecked.
     */
    public Switch getSwitch() {
        return switchView;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void setSessionDescription(String description) {
        setContentDescription(description);
        switchView.setContentDescription(description);
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
        updateLabel(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    private void updateLabel(boolean checked) {
        labelView.setText(checked ? R.string.switch_bar_on : R.string.switch_bar_off);
    }
}
