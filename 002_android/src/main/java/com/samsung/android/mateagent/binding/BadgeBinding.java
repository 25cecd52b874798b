/*
 * Abstract base for the badge help screen binding. It holds its button, image and title views and
 * the HelpForExclusiveContentPresenter that a subclass binds to them.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.viewer.badge.HelpForExclusiveContentPresenter;

public abstract class BadgeBinding extends ViewDataBinding {

    public final Button actionButton;
    public final ImageView badgeImage;
    public final TextView badgeTitle;

    /**
     * Written by the subclass's setPresenter and read during its executeBindings.
     */
    protected HelpForExclusiveContentPresenter presenter;

    protected BadgeBinding(Object bindingComponent, View root, int localFieldCount,
                           Button actionButton,
                           ImageView badgeImage,
                           TextView badgeTitle) {
        // Asks the superclass for one local observable slot, which the subclass uses for the
        // presenter.
        super(bindingComponent, root, 1);
        this.actionButton = actionButton;
        this.badgeImage = badgeImage;
        this.badgeTitle = badgeTitle;
    }

    /**
     * The subclass stores the presenter and schedules a rebind.
     */
    public abstract void setPresenter(HelpForExclusiveContentPresenter presenter);
}
