/*
 * Abstract binding exposing a shortcut layout with its image and text views; it observes no data,
 * so the superclass gets zero observable slots and subclasses only supply the three views.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ShortcutBinding extends ViewDataBinding {
    public final ImageView shortcutImage;

    public final TextView shortcutText;

    public final LinearLayout shortcutLayout;

    protected ShortcutBinding(Object bindingComponent, View view, int localFieldCount, LinearLayout linearLayout, ImageView imageView, TextView textView) {
        super(bindingComponent, view, 0);
        this.shortcutLayout = linearLayout;
        this.shortcutImage = imageView;
        this.shortcutText = textView;
    }

}
