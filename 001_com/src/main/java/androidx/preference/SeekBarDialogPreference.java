/*
 * Dialog preference that shows the dialog icon inside its own bound layout rather than in the
 * dialog frame. Every constructor funnels into the four-argument one, which sets OK and Cancel
 * button text, moves the dialog icon into mMyIcon and clears the dialog icon. onBindDialogView
 * later places that stored icon into the R.id.icon view.
 */
package androidx.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

class SeekBarDialogPreference extends DialogPreference {
    private final Drawable mMyIcon;

    public void createActionButtons() {
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The layout must contain an ImageView with id R.id.icon, or the cast and the later calls
        // fail.
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        Drawable drawable = this.mMyIcon;
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            // With no stored icon, the image view is hidden rather than left empty.
            imageView.setVisibility(8);
        }
    }

    public SeekBarDialogPreference(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        createActionButtons();
        // Order matters: the icon has to be read before setDialogIcon(null) clears it, or mMyIcon
        // would always be null.
        this.mMyIcon = getDialogIcon();
        setDialogIcon(null);
    }

    public SeekBarDialogPreference(Context context, AttributeSet attributeSet, int i) {
        this(context, attributeSet, i, 0);
    }

    public SeekBarDialogPreference(Context context, AttributeSet attributeSet) {
        // Two- and one-argument construction falls back to the seekBarDialogPreferenceStyle theme
        // attribute as the default style.
        this(context, attributeSet, R.attr.seekBarDialogPreferenceStyle);
    }

    public SeekBarDialogPreference(Context context) {
        this(context, null);
    }

    /**
     * Callers pass the bound dialog view, which must contain a SeekBar with id R.id.seekbar.
     */
    protected static SeekBar getSeekBar(View view) {
        return (SeekBar) view.findViewById(R.id.seekbar);
    }
}
