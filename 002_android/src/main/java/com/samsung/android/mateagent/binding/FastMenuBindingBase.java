/*
 * Base type that exposes the fast menu container and its download and set-as-wallpaper buttons as
 * final public fields, so callers can attach listeners. The superclass is given zero observed
 * field slots, so no object is tracked for changes.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class FastMenuBindingBase extends ViewDataBinding {

    public final LinearLayout menuContainer;
    public final Button downloadButton;
    public final Button setWallpaperButton;

    protected FastMenuBindingBase(Object bindingComponent, View root, int localFieldCount, LinearLayout menuContainer, Button downloadButton, Button setWallpaperButton) {
        super(bindingComponent, root, 0);
        this.menuContainer = menuContainer;
        this.downloadButton = downloadButton;
        this.setWallpaperButton = setWallpaperButton;
    }
}
