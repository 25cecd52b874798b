/*
 * Connects a help screen for exclusive content to a HelpForExclusiveContentPresenter, which is
 * itself observable and is registered in local slot 0. executeBindings writes the presenter's
 * helpBody into the title, attaches a shared OK-button listener, and loads the badge icon. The
 * icon comes from the BadgeManager singleton's hot-badge presenter, not from the screen's
 * presenter. The listener's onClick makes sure content data is loaded, may finish the activity,
 * and then reports the OK press to the activity.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.mateagent.viewer.badge.BadgeLayoutItem;
import com.samsung.android.mateagent.viewer.badge.BadgeManager;
import com.samsung.android.mateagent.viewer.badge.HelpForExclusiveContentPresenter;
import com.samsung.android.mateagent.viewer.badge.domain.model.Badge;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.BadgeLayoutHolder;
import com.samsung.android.mateagent.viewer.badge.repository.BadgePresenter;
import com.samsung.android.mateagent.viewer.data.ContentRepository;

public final class ActivityHelpForExclusiveContentBinding extends BadgeBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Created on the first bind that has a presenter, then reused; each such bind points it at the
     * current presenter.
     */
    private OkButtonClickListener mClickHandler;
    /**
     * Bits: 0x1 means a new presenter or a whole-object change, 0x2 a change of presenter property
     * 15, and 0x4 a full invalidate.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout mRootLayout;

    public ActivityHelpForExclusiveContentBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots and no id map, so every view is found by its layout tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivityHelpForExclusiveContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1,
                (Button) bindings[3],
                (ImageView) bindings[1],
                (TextView) bindings[2]);
        this.actionButton.setTag(null);
        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.badgeImage.setTag(null);
        this.badgeTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void setPresenter(HelpForExclusiveContentPresenter presenter) {
        // Registering the presenter itself in slot 0 moves the change listener off any earlier
        // presenter.
        updateRegistration(0, presenter);
        this.presenter = presenter;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangePresenter(object, fieldId);
        }
        return false;
    }

    /**
     * A whole-object change reuses the new-presenter bit, which redoes the button and the icon;
     * property 15 sets a separate bit that refreshes only the title.
     */
    private boolean onChangePresenter(Object object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 15) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HelpForExclusiveContentPresenter presenter = this.presenter;
        // Any of the three bits rereads helpBody. For example, flags of 0x2 alone reset the title
        // text but skip the listener and icon block, because 0x2 & 0x5 is zero.
        long helpBodyDirty = dirtyFlags & 0x7L;
        BadgeLayoutItem exclusiveItem = null;
        String helpBody;
        OkButtonClickListener clickHandler;
        if (helpBodyDirty != 0) {
            helpBody = presenter != null ? presenter.helpBody : null;
            // Without a presenter the handler stays null, so the block below removes the button's
            // listener.
            if ((dirtyFlags & 0x5L) != 0 && presenter != null) {
                clickHandler = this.mClickHandler;
                if (clickHandler == null) {
                    clickHandler = new OkButtonClickListener();
                    this.mClickHandler = clickHandler;
                }
                clickHandler.presenter = presenter;
                if (presenter == null) {
                    clickHandler = null;
                }
            } else {
                clickHandler = null;
            }
        } else {
            helpBody = null;
            clickHandler = null;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.actionButton.setOnClickListener(clickHandler);
            ImageView badgeImage = this.badgeImage;
            RequestManager requestManager = Glide.with(badgeImage.getContext());
            // The icon does not depend on the screen's presenter; it is reloaded from the
            // hot-badge presenter's current layout item whenever bit 0x1 or 0x4 is set.
            BadgeLayoutHolder hotBadgeUseCase = BadgeManager.getInstance().hotBadgeUseCase;
            Badge.BadgeType type = Badge.BadgeType.EXCLUSIVE;
            BadgePresenter badgePresenter = hotBadgeUseCase.presenter;
            switch (type) {
                case EXCLUSIVE:
                    // Falls back to an empty item while no exclusive badge layout is cached.
                    exclusiveItem = badgePresenter.currentLayoutItem == null
                            ? new BadgeLayoutItem<>(Integer.valueOf(0), Integer.valueOf(0),
                            0, 0, 0, 0, 0, 0) : badgePresenter.currentLayoutItem;
                    break;
                default:
                    break;
            }
            // Glide loads the item's helpIconResId into the badge image and is tied to the image's
            // context.
            requestManager.load(exclusiveItem.helpIconResId).into(badgeImage);
        }
        if (helpBodyDirty != 0) {
            TextViewBindingAdapter.setText(this.badgeTitle, helpBody);
        }
    }

    /**
     * One listener per binding; its presenter field is swapped in place instead of a new listener
     * being made per bind.
     */
    public static final class OkButtonClickListener implements View.OnClickListener {

        /**
         * Set by executeBindings; onClick uses it without a null check, so a bind with a presenter
         * must run before any click.
         */
        HelpForExclusiveContentPresenter presenter;

        @Override
        public final void onClick(View v) {
            HelpForExclusiveContentPresenter presenter = this.presenter;

            Logger.verbose("HelpForExclusiveContentPresenter", "onOkButtonPressed()");

            // Content data is fetched from the repository singleton on first use.
            if (presenter.contentData == null) {
                presenter.contentData = ContentRepository.getInstance();
            }
            // Finishes the activity when there are fewer items than selectedItemIndex, for example
            // 3 items with index 4. onOkButtonPressed is still called afterward in every case.
            if (presenter.contentData.items.size() < presenter.selectedItemIndex) {
                presenter.activity.finish();
            }
            presenter.activity.onOkButtonPressed();
        }
    }
}
