/*
 * Holds direct references to the views of a screen with a toolbar, a content layout, title,
 * subtitle and description texts, primary and secondary buttons and three menu buttons, plus the
 * presenter those views are bound to. A concrete subclass receives the views from its layout and
 * implements setPresenter to store the presenter in the protected field, where binding code can
 * read it.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.setting.about.AboutFriendsPresenter;
import com.samsung.android.mateagent.widgets.ScaledTextView;

public abstract class AboutBindingBase extends ViewDataBinding {
    public final View divider;

    public final Button primaryButton;

    public final ScaledTextView titleText;

    public final Button secondaryButton;

    public final ScaledTextView subtitleText;

    public final LinearLayout contentLayout;

    public final ScaledTextView descriptionText;

    public final Button firstMenuButton;

    public final Button secondMenuButton;

    public final Button thirdMenuButton;

    public final Toolbar toolbar;

    /**
     * Null until setPresenter is called; the concrete subclass reads it when binding.
     */
    protected AboutFriendsPresenter presenter;

    protected AboutBindingBase(Object bindingComponent, View view, int localFieldCount, View divider, Button primaryButton, ScaledTextView titleText, Button secondaryButton, ScaledTextView subtitleText, LinearLayout contentLayout, ScaledTextView descriptionText, Button firstMenuButton, Button secondMenuButton, Button thirdMenuButton, Toolbar toolbar) {
        super(bindingComponent, view, 8);
        this.divider = divider;
        this.primaryButton = primaryButton;
        this.titleText = titleText;
        this.secondaryButton = secondaryButton;
        this.subtitleText = subtitleText;
        this.contentLayout = contentLayout;
        this.descriptionText = descriptionText;
        this.firstMenuButton = firstMenuButton;
        this.secondMenuButton = secondMenuButton;
        this.thirdMenuButton = thirdMenuButton;
        this.toolbar = toolbar;
    }

    /**
     * Subclasses implement this to hand the presenter to the bound views.
     */
    public abstract void setPresenter(AboutFriendsPresenter aboutFriendsPresenter);
}
