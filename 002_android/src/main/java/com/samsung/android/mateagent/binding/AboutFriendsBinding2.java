/*
 * Holds the views of an About screen layout and a presenter slot for a concrete data binding to
 * fill. A subclass such as AboutGalaxyFriendsLegacyBinding finds the views, passes them up through
 * this constructor, and implements setPresenter so that a new presenter schedules a rebind.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.setting.about.AboutFriendsPresenter;
import com.samsung.android.mateagent.widgets.ScaledTextView;

public abstract class AboutFriendsBinding2 extends ViewDataBinding {

    /**
     * Read by subclasses both when binding views and when dispatching clicks; until setPresenter
     * runs it is null, and subclasses then bind null texts, GONE visibility and a non-clickable
     * button.
     */
    protected AboutFriendsPresenter presenter;

    public final View rootView;
    public final Button actionButton;
    public final ScaledTextView headerText;
    public final ImageView mateAppImage;
    public final LinearLayout mateVersionLayout;
    public final ScaledTextView menuTitle;
    public final ScaledTextView primaryText;
    public final ScaledTextView versionText;
    public final TextView linkOne;
    public final TextView linkTwo;
    public final TextView linkThree;

    /**
     * The view parameters come in a different order from the field declarations, so a subclass
     * must pass its bindings-array slots by position to match this signature.
     */
    protected AboutFriendsBinding2(Object bindingComponent, View root, int localFieldCount, View rootView, ImageView mateAppImage, ScaledTextView menuTitle, ScaledTextView primaryText, Button actionButton, ScaledTextView headerText, LinearLayout mateVersionLayout, ScaledTextView versionText, TextView linkOne, TextView linkTwo, TextView linkThree) {
        super(bindingComponent, root, 7);
        this.rootView = rootView;
        this.mateAppImage = mateAppImage;
        this.menuTitle = menuTitle;
        this.primaryText = primaryText;
        this.actionButton = actionButton;
        this.headerText = headerText;
        this.mateVersionLayout = mateVersionLayout;
        this.versionText = versionText;
        this.linkOne = linkOne;
        this.linkTwo = linkTwo;
        this.linkThree = linkThree;
    }

    /**
     * Implementations store the presenter and mark the binding dirty; the views change only on the
     * next executeBindings pass.
     */
    public abstract void setPresenter(AboutFriendsPresenter Presenter);
}
