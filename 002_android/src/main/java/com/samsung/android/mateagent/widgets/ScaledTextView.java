package com.samsung.android.mateagent.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose text grows with the system font scale only up to MAX_FONT_SCALE, so large
 * accessibility font sizes do not break the screen's layout.
 */
public class ScaledTextView extends AppCompatTextView {

    private static final float MAX_FONT_SCALE = 1.3f;

    public ScaledTextView(Context context) {
        this(context, null);
    }

    public ScaledTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScaledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clampFontScale();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        clampFontScale();
    }

    private void clampFontScale() {
        float fontScale = getResources().getConfiguration().fontScale;
        if (fontScale > MAX_FONT_SCALE) {
            // getTextSize() already holds the font scale; take it back down to MAX_FONT_SCALE.
            float px = getTextSize() / fontScale * MAX_FONT_SCALE;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }
}
