/*
 * Binds a start screen's views to a StartViewModel. It watches the view model, records stale parts
 * as bits in a mask, and on executeBindings turns the view model's state, intro type, splash
 * bitmap and download text into visibilities, an image, text and click handlers. setViewModel
 * registers the view model and requests a rebind, onFieldChange adds bits when the view model
 * reports a change, and executeBindings consumes them. Four PositionClickListener instances send
 * taps back to onItemClick with a source id, which forwards them to the view model.
 */
package com.samsung.android.mateagent.binding;

import android.graphics.drawable.BitmapDrawable;
import android.util.SparseIntArray;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.lite.presentation.start.Start;
import com.samsung.android.mateagent.lite.presentation.start.StartViewModel;
import com.samsung.android.mateagent.ui.listener.PositionClickListener;
import com.samsung.android.matecommon.library.util.Logger;

public final class LayoutLiteStartBinding extends LiteStartBinding implements PositionClickListener.OnPositionClickCallback {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids of views without binding expressions to slots 13 to 17 of the bindings array; slots
     * 0 to 12 are found through view tags.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * The four callbacks report source ids 1 to 4 to onItemClick: 1 for startButtonContainer, 2
     * for closeButton, 3 for nextImageButton and 4 for the button in slot 11.
     */
    private final View.OnClickListener mCallback1;

    private final View.OnClickListener mCallback2;

    private final View.OnClickListener mCallback3;

    private final View.OnClickListener mCallback4;

    /**
     * Slots 8, 10 and 11 have no id, so only this class holds them: slot 8 is the layout shown in
     * update states, slot 10 shows the download text and slot 11 starts the update.
     */
    private final Button mboundView11;

    private final LinearLayout mboundView8;

    private final TextView mboundView10;
    /**
     * Pending-work bits: 1 view model replaced or wholly changed, 8 its property 28 changed, 16
     * its property 34 changed, 32 everything. Masks combine them, e.g. 41 = 32|8|1 for
     * state-driven views. Guarded by this object's lock.
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lite_intro_content, 13);
        sViewsWithIds.put(R.id.lite_intro_skip_text, 14);
        sViewsWithIds.put(R.id.lite_start_card_layout, 15);
        sViewsWithIds.put(R.id.circleIndicator, 16);
        sViewsWithIds.put(R.id.lite_start_card_list, 17);
    }

    public LayoutLiteStartBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 18, sIncludes, sViewsWithIds));
    }

    private LayoutLiteStartBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 1, (LinearLayout) bindings[16], (LinearLayout) bindings[13], (RelativeLayout) bindings[1], (RelativeLayout) bindings[4], (TextView) bindings[14], (RelativeLayout) bindings[15], (ViewPager) bindings[17], (ImageButton) bindings[6], (LinearLayout) bindings[5], (FrameLayout) bindings[0], (ImageButton) bindings[9], (ImageView) bindings[2], (TextureView) bindings[3], (LottieAnimationView) bindings[12], (LinearLayout) bindings[7]);
        // Starts with every bit set until invalidateAll replaces the mask with 32.
        this.mDirtyFlags = -1;
        this.introLayout.setTag(null);
        this.startButtonContainer.setTag(null);
        this.closeButton.setTag(null);
        this.bottomLayout.setTag(null);
        this.animationContainer.setTag(null);
        this.nextImageButton.setTag(null);
        this.splashImage.setTag(null);
        this.videoTexture.setTag(null);
        this.animationView.setTag(null);
        this.footerLayout.setTag(null);
        this.mboundView10 = (TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (Button) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView8 = (LinearLayout) bindings[8];
        this.mboundView8.setTag(null);
        setRootTag(view);
        this.mCallback1 = new PositionClickListener(this, 1);
        this.mCallback2 = new PositionClickListener(this, 2);
        this.mCallback3 = new PositionClickListener(this, 3);
        this.mCallback4 = new PositionClickListener(this, 4);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 32 alone is enough, since every mask tested in
            // executeBindings includes it.
            this.mDirtyFlags = 32;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed object, the view model registered in setViewModel.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeViewModel(fieldId);
    }

    private boolean onChangeViewModel(int fieldId) {
        // Field id 0 signals a change of the whole object and sets bit 1; ids 28 and 34 set only
        // bits 8 and 16; any other id returns false as unhandled.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 28) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        } else if (fieldId != 34) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        }
    }

    // Visibility values: 0 = VISIBLE, 4 = INVISIBLE, 8 = GONE
    @Override
    public final void executeBindings() {
        // Copies and clears the bits under the lock, so a change reported while views are being
        // set adds new bits and causes another pass instead of being lost.
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        StartViewModel startViewModel = this.viewModel;
        int bottomVisibility = 0;
        int animationVisibility;
        int startVisibility;
        int introVisibility;
        int videoVisibility;
        int imageVisibility;
        boolean isStart;
        boolean isUpdate;
        boolean isReadyToInstall;
        boolean clickable;
        String downloadDescription;
        BitmapDrawable splashDrawable;
        // 57 covers every bit the blocks below use; each view write further down is guarded by the
        // same mask as the value it needs. Bit 8 alone reaches only the state blocks and bit 16
        // alone only the download text.
        if ((dirtyFlags & 57) != 0) {
            if ((dirtyFlags & 41) != 0) {
                Start.State state;
                if (startViewModel != null) {
                    state = startViewModel.state;
                } else {
                    state = null;
                }
                boolean isAnimation = state == Start.State.ANIMATION;
                isStart = state == Start.State.START;
                isReadyToInstall = state == Start.State.READY_TO_INSTALLER;
                isUpdate = state == Start.State.UPDATE;
                boolean isIntro = state == Start.State.INTRO;
                if ((dirtyFlags & 41) != 0) {
                    dirtyFlags |= isAnimation ? 131072 : 65536;
                }
                if ((dirtyFlags & 41) != 0) {
                    dirtyFlags |= isStart ? 2097152 : 1048576;
                    dirtyFlags |= isStart ? 536870912 : 268435456;
                }
                if ((dirtyFlags & 41) != 0) {
                    dirtyFlags |= isReadyToInstall ? 524288 : 262144;
                }
                if ((dirtyFlags & 41) != 0) {
                    dirtyFlags |= isUpdate ? 134217728 : 67108864;
                }
                if ((dirtyFlags & 41) != 0) {
                    dirtyFlags |= isIntro ? 8388608 : 4194304;
                }
                // Each view shows only in its own state, e.g. in START the close button is visible
                // while intro and animation are gone. The two tap targets are disabled only in
                // READY_TO_INSTALLER and stay enabled when the state is null.
                animationVisibility = isAnimation ? 0 : 8;
                startVisibility = isStart ? 0 : 8;
                clickable = !isReadyToInstall;
                introVisibility = isIntro ? 0 : 8;
            } else {
                // Placeholders only; the views they would feed are written under mask 41, which is
                // not set here.
                animationVisibility = 0;
                isStart = false;
                isReadyToInstall = false;
                introVisibility = 0;
                startVisibility = 0;
                clickable = false;
                isUpdate = false;
            }
            if ((dirtyFlags & 33) != 0) {
                int introType;
                if (startViewModel != null) {
                    splashDrawable = new BitmapDrawable(startViewModel.mContext.getResources(), startViewModel.bitmap);
                    if (startViewModel.startData.getIntro() == null) {
                        introType = 0;
                    } else {
                        introType = startViewModel.startData.getIntro().getType();
                    }
                } else {
                    introType = 0;
                    splashDrawable = null;
                }
                // Type 2 shows videoTexture, type 1 shows splashImage, anything else, including no
                // intro or no view model, hides both; e.g. type 1 gives image 0 and video 8.
                boolean isVideoIntro = introType == 2;
                boolean isImageIntro = introType == 1;
                if ((dirtyFlags & 33) != 0) {
                    dirtyFlags |= isVideoIntro ? 33554432 : 16777216;
                }
                if ((dirtyFlags & 33) != 0) {
                    dirtyFlags |= isImageIntro ? 512 : 256;
                }
                videoVisibility = isVideoIntro ? 0 : 8;
                imageVisibility = isImageIntro ? 0 : 8;
            } else {
                videoVisibility = 0;
                imageVisibility = 0;
                splashDrawable = null;
            }
            if ((dirtyFlags & 49) != 0 && startViewModel != null) {
                // Fills the download message with the app's label; null when there is no view
                // model.
                downloadDescription = startViewModel.mContext.getString(R.string.setupwizard_splash_version_download_desc, AppNameUtil.getAppLabel(startViewModel.mContext));
            } else {
                downloadDescription = null;
            }
        } else {
            clickable = false;
            videoVisibility = 0;
            imageVisibility = 0;
            animationVisibility = 0;
            isStart = false;
            isReadyToInstall = false;
            introVisibility = 0;
            startVisibility = 0;
            isUpdate = false;
            splashDrawable = null;
            downloadDescription = null;
        }
        int footerVisibility;
        int updateLayoutVisibility;
        boolean isUpdateOrStart;
        // For UPDATE or READY_TO_INSTALLER the footer becomes 4 (invisible but keeping its space)
        // and the slot 8 layout 0; in START both flags are false, so the footer is visible and the
        // slot 8 layout gone.
        if ((dirtyFlags & 41) != 0) {
            boolean isUpdateOrReady = isUpdate || isReadyToInstall;
            isUpdateOrStart = isUpdate || isStart;
            if ((dirtyFlags & 41) != 0) {
                dirtyFlags |= isUpdateOrReady ? 128 : 64;
                dirtyFlags |= isUpdateOrReady ? 8192 : 4096;
            }
            if ((dirtyFlags & 41) != 0) {
                dirtyFlags |= isUpdateOrStart ? 32768 : 16384;
            }
            footerVisibility = isUpdateOrReady ? 4 : 0;
            updateLayoutVisibility = isUpdateOrReady ? 0 : 8;
        } else {
            footerVisibility = 0;
            updateLayoutVisibility = 0;
            isUpdateOrStart = false;
        }
        if ((dirtyFlags & 41) != 0) {
            // The bottom layout shows in START, UPDATE and READY_TO_INSTALLER and is gone in any
            // other state or with no state; bottomVisibility starts at 0, so only the hidden case
            // assigns it.
            boolean showBottom = isReadyToInstall || isUpdateOrStart;
            if ((dirtyFlags & 41) != 0) {
                dirtyFlags |= showBottom ? 2048 : 1024;
            }
            if (!showBottom) {
                bottomVisibility = 8;
            }
        }
        if ((dirtyFlags & 41) != 0) {
            this.introLayout.setVisibility(introVisibility);
            this.closeButton.setVisibility(startVisibility);
            this.bottomLayout.setVisibility(bottomVisibility);
            // setOnClick attaches the callback and sets the view's clickable flag, so in
            // READY_TO_INSTALLER this button and the slot 11 button ignore taps.
            ViewBindingAdapter.setOnClick(this.nextImageButton, this.mCallback3, clickable);
            this.animationView.setVisibility(animationVisibility);
            this.footerLayout.setVisibility(footerVisibility);
            ViewBindingAdapter.setOnClick(this.mboundView11, this.mCallback4, clickable);
            this.mboundView8.setVisibility(updateLayoutVisibility);
        }
        if ((dirtyFlags & 32) != 0) {
            // These listeners depend on no data, so they are attached only on a full pass, which
            // the constructor's invalidateAll guarantees.
            this.startButtonContainer.setOnClickListener(this.mCallback1);
            this.closeButton.setOnClickListener(this.mCallback2);
        }
        if ((dirtyFlags & 33) != 0) {
            this.splashImage.setImageDrawable(splashDrawable);
            this.splashImage.setVisibility(imageVisibility);
            this.videoTexture.setVisibility(videoVisibility);
        }
        if ((dirtyFlags & 49) != 0) {
            TextViewBindingAdapter.setText(this.mboundView10, downloadDescription);
        }
    }

    @Override
    public final void onItemClick(int sourceId) {
        // Every branch reads the current view model and does nothing when none is set; ids 2 and 3
        // both end in onExitClicked.
        if (sourceId == 1) {
            StartViewModel startViewModel = this.viewModel;
            if (startViewModel != null) {
                startViewModel.onSkipClicked();
            }
        } else if (sourceId == 2) {
            StartViewModel startViewModel2 = this.viewModel;
            if (startViewModel2 != null) {
                startViewModel2.onExitClicked();
            }
        } else if (sourceId == 3) {
            StartViewModel startViewModel3 = this.viewModel;
            if (startViewModel3 != null) {
                startViewModel3.onExitClicked();
            }
        } else if (sourceId == 4) {
            StartViewModel startViewModel4 = this.viewModel;
            // Runs only from UPDATE: switching to READY_TO_INSTALLER first makes a repeated tap
            // find another state and do nothing, then the navigator shows progress and the update
            // starts.
            if (startViewModel4 != null && startViewModel4.state == Start.State.UPDATE) {
                startViewModel4.setState(Start.State.READY_TO_INSTALLER);
                Start.Navigator navigator = startViewModel4.navigator;
                Start.State nextState = Start.State.READY_TO_INSTALLER;
                navigator.showProgress();
                Logger.verbose("lite_StartViewModel", "onUpdateClicked()");
                startViewModel4.startUpdate();
            }
        }
    }

    @Override
    public final void setViewModel(StartViewModel startViewModel) {
        // Replaces any earlier registration in slot 0, so onFieldChange hears changes from this
        // view model.
        updateRegistration(0, startViewModel);
        this.viewModel = startViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Notifies observers of this binding that property 40 changed before the rebind is
        // requested.
        notifyPropertyChanged(40);
        super.requestRebind();
    }
}
