/*
 * Connects an about-screen layout to an AboutFriendsPresenter. The presenter's seven observable
 * fields fill local slots 0–6. A change in any of them sets one bit in mDirtyFlags, and
 * requestRebind then leads to executeBindings. executeBindings takes the pending bits, rereads
 * only the observables those bits cover, and writes text, text color, visibility and click state
 * to the views. Taps on five views go through numbered PositionClickListener instances into
 * onItemClick, which calls one presenter method per number once a presenter is set.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.setting.about.AboutFriendsPresenter;
import com.samsung.android.mateagent.ui.listener.PositionClickListener;
import com.samsung.android.mateagent.widgets.ScaledTextView;

/**
 * Implements OnPositionClickCallback so each numbered PositionClickListener can report its tap
 * back here by number.
 */
public final class AboutGalaxyFriendsLegacyLandBinding extends AboutFriendsBinding2 implements PositionClickListener.OnPositionClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps two view ids straight to binding slots 9 and 10, which the constructor casts to the
     * version LinearLayout and the app ImageView; no binding expression writes to either of them.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Each callback is a PositionClickListener whose number selects the matching case in
     * onItemClick.
     */
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback2;
    /**
     * Pending-work bits: 0x1 to 0x40 stand for the seven presenter observables in slot order, 0x80
     * for a new presenter and 0x100 for a full invalidate. The field starts with every bit set
     * until the constructor's invalidateAll assigns 0x100.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.mate_version_layout, 9);
        sViewsWithIds.put(R.id.mate_app_image, 10);
    }

    public AboutGalaxyFriendsLegacyLandBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated view tree into an 11-slot array, and the private
        // constructor unpacks that array by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private AboutGalaxyFriendsLegacyLandBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 7 local field slots, one for each presenter observable that executeBindings
        // registers.
        super(bindingComponent, root, 7,
                (View) bindings[0],
                (ImageView) bindings[10],
                (ScaledTextView) bindings[2],
                (ScaledTextView) bindings[1],
                (Button) bindings[5],
                (ScaledTextView) bindings[3],
                (LinearLayout) bindings[9],
                (ScaledTextView) bindings[4],
                (TextView) bindings[8],
                (TextView) bindings[7],
                (TextView) bindings[6]);
        // Resets the tags on the bound views; setRootTag then tags the root so it can be matched
        // back to this binding.
        this.rootView.setTag(null);
        this.menuTitle.setTag(null);
        this.primaryText.setTag(null);
        this.actionButton.setTag(null);
        this.headerText.setTag(null);
        this.versionText.setTag(null);
        this.linkOne.setTag(null);
        this.linkTwo.setTag(null);
        this.linkThree.setTag(null);
        setRootTag(root);
        // The numbers 1 to 5 must match the cases in onItemClick: 1 goes to menuTitle, 2 to
        // actionButton, 3 to linkThree, 4 to linkTwo and 5 to linkOne.
        this.mCallback3 = new PositionClickListener(this, 3);
        this.mCallback1 = new PositionClickListener(this, 1);
        this.mCallback5 = new PositionClickListener(this, 5);
        this.mCallback4 = new PositionClickListener(this, 4);
        this.mCallback2 = new PositionClickListener(this, 2);
        // Schedules the first full bind, so the views get values even before a presenter is set.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing drops the other bits, but 0x100 falls inside every mask
            // that executeBindings tests, so every block runs anyway.
            mDirtyFlags = 0x100L;
        }
        // Schedules executeBindings for a later pass instead of running it at once.
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void setPresenter(AboutFriendsPresenter presenter) {
        // The field is written before the flag, so the bind that is already scheduled sees the new
        // presenter. Bit 0x80 falls inside every 0x18x-style mask, so all values are reread and
        // each slot is registered again against the new presenter's observables.
        this.presenter = presenter;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that executeBindings passed to updateRegistration: 0
        // versionText, 1 progressVisible, 2 updateButtonEnabled, 3 statusText, 4 buttonVisible, 5
        // buttonText and 6 statusColor. A true return asks the framework to rebind.
        switch (localFieldId) {
            case 0:
                return onChangePresenterVersionText(object, fieldId);
            case 1:
                return onChangePresenterProgressVisible(object, fieldId);
            case 2:
                return onChangePresenterUpdateButtonEnabled(object, fieldId);
            case 3:
                return onChangePresenterStatusText(object, fieldId);
            case 4:
                return onChangePresenterButtonVisible(object, fieldId);
            case 5:
                return onChangePresenterButtonText(object, fieldId);
            case 6:
                return onChangePresenterStatusColor(object, fieldId);
        }
        return false;
    }

    private boolean onChangePresenterVersionText(Object object, int fieldId) {
        // Only fieldId 0, a change of the observable's whole value, marks the bit. The six
        // handlers below follow the same pattern, each with its own bit from 0x2 to 0x40.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePresenterProgressVisible(Object object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePresenterUpdateButtonEnabled(Object object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePresenterStatusText(Object object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePresenterButtonVisible(Object object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePresenterButtonText(Object object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePresenterStatusColor(Object object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        String friendsAppName = null;
        String versionTextValue = null;
        boolean progressVisible = false;
        int progressVisibility = 0;
        boolean updateButtonEnabled = false;
        String statusText = null;
        boolean buttonVisible = false;
        int buttonVisibility = 0;
        String buttonText = null;
        int statusColor = 0;
        // The flags are taken and cleared under the lock, so a change that arrives during this
        // bind sets fresh bits for the next pass and is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AboutFriendsPresenter presenter = this.presenter;
        // 0x1ff covers every input bit; when none is set, all values stay at their defaults and no
        // view block below runs.
        if ((dirtyFlags & 0x1ffL) != 0) {
            // The app name comes from a plain getter that is not observed, so it is reread only
            // for a new presenter or a full invalidate.
            if ((dirtyFlags & 0x180L) != 0) {
                if (presenter != null) {
                    friendsAppName = presenter.getFriendsAppName();
                }
            }
            // For example, when only versionText fires, the flags are 0x1 and 0x1 & 0x181 is
            // non-zero. So only this block and the headerText write run, and the other views are
            // left as they are.
            if ((dirtyFlags & 0x181L) != 0) {
                ObservableField<String> versionText;
                if (presenter != null) {
                    versionText = presenter.versionText;
                } else {
                    versionText = null;
                }
                // With a null observable the slot is unregistered, so a replaced presenter's field
                // stops triggering rebinds.
                updateRegistration(0, versionText);
                if (versionText != null) {
                    versionTextValue = versionText.get();
                }
            }
            if ((dirtyFlags & 0x182L) != 0) {
                ObservableBoolean progressVisible1;
                if (presenter != null) {
                    progressVisible1 = presenter.progressVisible;
                } else {
                    progressVisible1 = null;
                }
                updateRegistration(1, progressVisible1);
                if (progressVisible1 != null) {
                    progressVisible = progressVisible1.get();
                }
                if ((dirtyFlags & 0x182L) != 0) {
                    if (progressVisible) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
                // Maps the flag to View.VISIBLE (0) or View.GONE (8).
                progressVisibility = progressVisible ? 0 : 8;
            }
            if ((dirtyFlags & 0x184L) != 0) {
                ObservableBoolean updateButtonEnabled1;
                if (presenter != null) {
                    updateButtonEnabled1 = presenter.updateButtonEnabled;
                } else {
                    updateButtonEnabled1 = null;
                }
                updateRegistration(2, updateButtonEnabled1);
                if (updateButtonEnabled1 != null) {
                    updateButtonEnabled = updateButtonEnabled1.get();
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {
                ObservableField<String> statusText1;
                if (presenter != null) {
                    statusText1 = presenter.statusText;
                } else {
                    statusText1 = null;
                }
                updateRegistration(3, statusText1);
                if (statusText1 != null) {
                    statusText = statusText1.get();
                }
            }
            if ((dirtyFlags & 0x190L) != 0) {
                ObservableBoolean buttonVisible1;
                if (presenter != null) {
                    buttonVisible1 = presenter.buttonVisible;
                } else {
                    buttonVisible1 = null;
                }
                updateRegistration(4, buttonVisible1);
                if (buttonVisible1 != null) {
                    buttonVisible = buttonVisible1.get();
                }
                if ((dirtyFlags & 0x190L) != 0) {
                    if (buttonVisible) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                buttonVisibility = buttonVisible ? 0 : 8;
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                ObservableField<String> buttonText1;
                if (presenter != null) {
                    buttonText1 = presenter.buttonText;
                } else {
                    buttonText1 = null;
                }
                updateRegistration(5, buttonText1);
                if (buttonText1 != null) {
                    buttonText = buttonText1.get();
                }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {
                ObservableInt statusColor1;
                if (presenter != null) {
                    statusColor1 = presenter.statusColor;
                } else {
                    statusColor1 = null;
                }
                updateRegistration(6, statusColor1);
                if (statusColor1 != null) {
                    statusColor = statusColor1.get();
                }
            }
        }
        // These four listeners never change, so they are attached only on a full invalidate.
        if ((dirtyFlags & 0x100L) != 0) {
            this.menuTitle.setOnClickListener(mCallback1);
            this.linkOne.setOnClickListener(mCallback5);
            this.linkTwo.setOnClickListener(mCallback4);
            this.linkThree.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            // primaryText shows the app name from the presenter; when there is no presenter it
            // gets null.
            TextViewBindingAdapter.setText(this.primaryText, friendsAppName);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            TextViewBindingAdapter.setText(this.actionButton, buttonText);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            this.actionButton.setVisibility(buttonVisibility);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            // Sets the update callback and makes the button clickable only while
            // updateButtonEnabled is true.
            ViewBindingAdapter.setOnClick(this.actionButton, mCallback2, updateButtonEnabled);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            // headerText shows the presenter's versionText value. The versionText view below takes
            // its text from statusText, its color from statusColor and its visibility from
            // progressVisible.
            TextViewBindingAdapter.setText(this.headerText, versionTextValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            TextViewBindingAdapter.setText(this.versionText, statusText);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            this.versionText.setTextColor(statusColor);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            this.versionText.setVisibility(progressVisibility);
        }
    }

    @Override
    public final void onItemClick(int viewId) {
        boolean presenterNonNull;
        switch (viewId) {
            case 1:
                // Each case returns without action when no presenter is set; numbers outside 1 to
                // 5 do nothing.
                presenterNonNull = this.presenter != null;
                if (presenterNonNull) {
                    this.presenter.openTermsPage();
                    break;
                } else {
                    return;
                }
            case 2:
                presenterNonNull = this.presenter != null;
                if (presenterNonNull) {
                    this.presenter.onUpdateButtonClicked();
                    break;
                } else {
                    return;
                }
            case 3:
                presenterNonNull = this.presenter != null;
                if (presenterNonNull) {
                    this.presenter.openPrivacyPage();
                    break;
                } else {
                    return;
                }
            case 4:
                presenterNonNull = this.presenter != null;
                if (presenterNonNull) {
                    this.presenter.loadTnPHistory();
                    break;
                } else {
                    return;
                }
            case 5:
                presenterNonNull = this.presenter != null;
                if (presenterNonNull) {
                    this.presenter.onLinkClicked();
                    break;
                } else {
                    return;
                }
        }
    }
}
