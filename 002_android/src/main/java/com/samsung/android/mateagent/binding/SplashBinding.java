/*
 * Binds a SplashPresenter's fields to the splash screen's views and sends the screen's two clicks
 * back to the presenter. The presenter object itself is the only observable, in local slot 0. Each
 * property id it reports is turned into one dirty bit in updateDirtyFlagForField, and 0x2000
 * (8192) marks a full rebind. executeBindings takes and clears the bits, reads only the fields
 * whose bits are set, and derives most visibilities, the button's enabled state and label, and the
 * scroll height from the presenter's state enum. Clicks at positions 1 and 2 reach onItemClick
 * through PositionClickListener.
 */
package com.samsung.android.mateagent.binding;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.setup.wizard.bindings.BindingAdapters;
import com.samsung.android.mateagent.setup.wizard.splash.Splash;
import com.samsung.android.mateagent.setup.wizard.splash.SplashPresenter;
import com.samsung.android.mateagent.ui.listener.PositionClickListener;
import com.samsung.android.mateagent.widgets.ResizableTextView;

/**
 * Acts as the callback for both PositionClickListener instances, telling them apart by position.
 */
public final class SplashBinding extends SplashBindingBase implements PositionClickListener.OnPositionClickCallback {
    /**
     * Both are null: the layout has no included layouts and no views mapped by id alone, so all 15
     * views are found by their binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final View.OnClickListener descriptionClickListener;
    private final View.OnClickListener confirmClickListener;
    // One bit per presenter property whose bindings have to be refreshed.
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public SplashBinding(DataBindingComponent bindingComponent, View root) {
        // Slot 0 is the root RelativeLayout, stored as contentLayout, and slots 1 to 14 are the
        // other bound views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private SplashBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observables: only the presenter, registered in slot 0.
        super(bindingComponent, root, 1, ((WebView) bindings[1]), ((Button) bindings[14]), ((Button) bindings[12]), ((ProgressBar) bindings[13]), ((ProgressBar) bindings[11]), ((ProgressBar)bindings[4]), ((ScrollView)bindings[6]), ((RelativeLayout)bindings[0]), ((ImageView)bindings[2]), ((ResizableTextView)bindings[8]), ((ResizableTextView)bindings[9]), ((TextView)bindings[5]), ((View)bindings[10]), ((RelativeLayout)bindings[7]), ((LinearLayout)bindings[3]));
        // All bits are set until invalidateAll at the end of the constructor replaces them with
        // 8192.
        mDirtyFlags = -1;
        this.webView.setTag(null);
        this.cancelButton.setTag(null);
        this.continueButton.setTag(null);
        this.downloadProgress.setTag(null);
        this.installProgress.setTag(null);
        this.loadingProgress.setTag(null);
        this.contentScroll.setTag(null);
        this.contentLayout.setTag(null);
        this.logoImage.setTag(null);
        this.titleText.setTag(null);
        this.descriptionText.setTag(null);
        this.footerText.setTag(null);
        this.divider.setTag(null);
        this.buttonLayout.setTag(null);
        this.footerLayout.setTag(null);
        setRootTag(root);
        // Position 1 is attached to descriptionText and opens contact-us; position 2 is attached
        // to continueButton and starts the update or closes the screen, depending on state.
        descriptionClickListener = (new PositionClickListener(this, 1));
        confirmClickListener = (new PositionClickListener(this, 2));
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 8192 is part of every mask in executeBindings, so a full rebind refreshes every view
            // and re-attaches both click listeners.
            mDirtyFlags = 8192;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setPresenter(SplashPresenter presenter) {
        // Registering the presenter in slot 0 routes its property notifications to onFieldChange;
        // registering a new presenter replaces the old registration.
        updateRegistration(0, presenter);
        this.presenter = presenter;
        synchronized (this) {
            // Bit 1 is part of every value mask in executeBindings, so a new presenter refreshes
            // every value-driven view.
            mDirtyFlags = mDirtyFlags | 1;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return updateDirtyFlagForField(fieldId);
            default:
                return false;
        }
    }

    /**
     * Turns a property id reported by the presenter into one dirty bit. fieldId 0, a change of the
     * whole object, sets bit 1, which refreshes everything. An id not listed returns false, and no
     * rebind is requested.
     */
    private boolean updateDirtyFlagForField(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | 1;
            }
            return true;
        }

        // Each id sets one bit that pairs with one mask in executeBindings: 3 gives 0x4
        // (background), 36 gives 0x8 (url), 42 gives 0x10 (web client), 27 gives 0x20 (state), 16
        // gives 0x40 (max height), 17 gives 0x80 (max width), 26 gives 0x100 (logo), 19 gives
        // 0x200 (loading), 24 gives 0x400 (text color), 25 gives 0x800 (title) and 22 gives 0x1000
        // (progress).
        if (fieldId == 3) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | (1 << 2);
            }
            return true;
        }

        if (fieldId == 36) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | (1 << 3);
            }
            return true;
        }

        if (fieldId == 42) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | (1 << 4);
            }
            return true;
        }

        // Id 27 sets 0x20, the only bit besides 1 and 8192 in mask 8225, so it alone drives every
        // state-derived view.
        if (fieldId == 27) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | (1 << 5);
            }
            return true;
        }

        if (fieldId == 16) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | (1 << 6);
            }
            return true;
        }

        if (fieldId == 17) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | (1 << 7);
            }
            return true;
        }

        if (fieldId == 26) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | (1 << 8);
            }
            return true;
        }

        if (fieldId == 19) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | (1 << 9);
            }
            return true;
        }

        if (fieldId == 24) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | (1 << 10);
            }
            return true;
        }

        // Worked example: id 25 sets 2048, and 10241 = 8192 | 2048 | 1, so only titleText is
        // rebound.
        if (fieldId == 25) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | (1 << 11);
            }
            return true;
        }

        if (fieldId == 22) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | (1 << 12);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        float downloadScrollHeight = 0;
        int progress = 0;
        int maxHeight = 0;
        int maxWidth = 0;
        int footnoteVisibility = 0;
        int actionsVisibility = 0;
        int progressVisibility = 0;
        int installVisibility = 0;
        int loadingVisibility = 0;
        int backgroundColor = 0;
        boolean confirmEnabled = false;
        String titleText = null;
        String url = null;
        int footerVisibility = 0;
        boolean accessoryProcessing = false;
        int descriptionVisibility = 0;
        int textColor = 0;
        String confirmText = null;
        Bitmap logo = null;
        // Stays null when there is no presenter; every state comparison below is then false, and
        // the footer stays visible.
        Splash.SplashState state = null;
        WebViewClient webViewClient = null;

        long dirtyFlags = 0;
        boolean loading;

        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SplashPresenter presenter = this.presenter;
        // 16381 (0x3FFD) covers the value bits and 8192; if none is set, the presenter is not
        // read.
        if ((dirtyFlags & 16381) != 0) {
            if ((dirtyFlags & 12289) != 0 && presenter != null) {
                progress = presenter.progress;
            }

            if ((dirtyFlags & 8449) != 0 && presenter != null) {
                logo = presenter.logo;
            }

            if ((dirtyFlags & 8197) != 0 && presenter != null) {
                backgroundColor = presenter.backgroundColor;
            }

            if ((dirtyFlags & 10241) != 0 && presenter != null) {
                titleText = presenter.title;
            }

            if ((dirtyFlags & 8225) != 0) {
                if (presenter != null) {
                    state = presenter.state;
                }

                // Each flag is true for exactly one state. Example SW_READY_TO_UPDATE: confirm is
                // enabled, the label is the update string, the title, divider, button row and
                // continue button show, the footer hides, and the install scroll height is used.
                boolean isAccessoryProcessing = (state == Splash.SplashState.B2B_ACCESSORY_PROCESSING);
                boolean isUpDateWithInstaller = state == Splash.SplashState.SW_UPDATING_WITH_INSTALLER;
                boolean isWifiOnly = state == Splash.SplashState.WIFI_ONLY;
                boolean isReadyToUpdate = state == Splash.SplashState.SW_READY_TO_UPDATE;
                boolean INSTALL_INSTALLER = state == Splash.SplashState.SW_INSTALL_INSTALLER;
                boolean UPDATE_NOT_AVAILABLE = state == Splash.SplashState.SW_UPDATE_NOT_AVAILABLE;
                if ((dirtyFlags & 8225) != 0) {
                    if (isAccessoryProcessing) {
                        dirtyFlags = dirtyFlags | 8388608;
                    } else {
                        dirtyFlags = dirtyFlags | 4194304;
                    }
                }

                if ((dirtyFlags & 8225) != 0) {
                    if (isReadyToUpdate) {
                        dirtyFlags = dirtyFlags | 32768;
                    } else {
                        dirtyFlags = dirtyFlags | 16384;
                    }
                }

                if ((dirtyFlags & 8225) != 0) {
                    if (INSTALL_INSTALLER) {
                        dirtyFlags = dirtyFlags | 8589934592L;
                    } else {
                        dirtyFlags = dirtyFlags | 4294967296L;
                    }
                }

                if ((dirtyFlags & 8225) != 0) {
                    if (UPDATE_NOT_AVAILABLE) {
                        dirtyFlags = dirtyFlags | 2097152;
                    } else {
                        dirtyFlags = dirtyFlags | 1048576;
                    }
                }

                // Only B2B_ACCESSORY_PROCESSING shows cancelButton and downloadProgress.
                progressVisibility = isAccessoryProcessing ? View.VISIBLE : View.GONE;
                // Reads the dimension from resources on every state change: the install height for
                // SW_READY_TO_UPDATE, the download height for any other state.
                downloadScrollHeight = this.contentScroll.getResources().getDimension(isReadyToUpdate ? R.dimen.setupwizard_splash_install_scrollview_height :  R.dimen.setupwizard_splash_download_scrollview_height);
                // Example WIFI_ONLY: enabled, but footnoteAction is false, so continueButton is
                // GONE even though it is enabled.
                confirmEnabled = isWifiOnly | isReadyToUpdate;
                // True for SW_READY_TO_UPDATE and SW_INSTALL_INSTALLER; in this code it only picks
                // the button label.
                accessoryProcessing = isReadyToUpdate | INSTALL_INSTALLER;
                installVisibility = INSTALL_INSTALLER ? View.VISIBLE : View.GONE;
                // True for SW_READY_TO_UPDATE and SW_UPDATE_NOT_AVAILABLE; it shows the title,
                // divider and button row together.
                boolean updateNotAvailable = isReadyToUpdate | UPDATE_NOT_AVAILABLE;
                descriptionVisibility = UPDATE_NOT_AVAILABLE ? View.VISIBLE : View.GONE;
                if ((dirtyFlags & 8225) != 0) {
                    if (accessoryProcessing) {
                        dirtyFlags = dirtyFlags | 536870912;
                    } else {
                        dirtyFlags = dirtyFlags | 268435456;
                    }
                }

                if ((dirtyFlags & 8225) != 0) {
                    if (updateNotAvailable) {
                        dirtyFlags = dirtyFlags | 131072;
                    } else {
                        dirtyFlags = dirtyFlags | 65536;
                    }
                }

                // Adds SW_UPDATE_NOT_AVAILABLE, so the button is enabled for three states.
                // SW_INSTALL_INSTALLER shows the button but leaves it disabled.
                confirmEnabled |= UPDATE_NOT_AVAILABLE;
                // Both strings are fetched each time, and the flag picks one: the update text for
                // the two states above, the ok text otherwise.
                confirmText = accessoryProcessing ? this.continueButton.getResources().getString(R.string.update) : this.continueButton.getResources().getString(R.string.ok);
                actionsVisibility = updateNotAvailable ? View.VISIBLE : View.GONE;
                boolean footnoteAction = updateNotAvailable | INSTALL_INSTALLER;
                // The footer hides for SW_UPDATING_WITH_INSTALLER, for both updateNotAvailable
                // states and, after the next step, for SW_INSTALL_INSTALLER.
                boolean footerHidden = isUpDateWithInstaller | updateNotAvailable;
                if ((dirtyFlags & 8225) != 0) {
                    if (confirmEnabled) {
                        dirtyFlags = dirtyFlags | 2147483648L;
                    } else {
                        dirtyFlags = dirtyFlags | 1073741824L;
                    }
                }

                if ((dirtyFlags & 8225) != 0) {
                    if (footnoteAction) {
                        dirtyFlags = dirtyFlags | 524288;
                    } else {
                        dirtyFlags = dirtyFlags | 262144;
                    }
                }

                footnoteVisibility = footnoteAction ? View.VISIBLE : View.GONE;
                footerHidden = footerHidden | INSTALL_INSTALLER;
                if ((dirtyFlags & 8225) != 0) {
                    if (footerHidden) {
                        dirtyFlags = dirtyFlags | 134217728;
                    } else {
                        dirtyFlags = dirtyFlags | 67108864;
                    }
                }

                // Inverted compared with the other visibilities: true here means GONE.
                footerVisibility = footerHidden ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 8257) != 0 && presenter != null) {
                maxHeight = presenter.maxHeight;
            }

            if ((dirtyFlags & 8209) != 0 && presenter != null) {
                // The web client comes from a static method, but it is fetched only while a
                // presenter is set; otherwise null is passed on.
                webViewClient = SplashPresenter.getWebViewClient();
            }

            if ((dirtyFlags & 8705) != 0) {
                if (presenter != null) {
                    loading = presenter.loading;
                } else {
                    loading = false;
                }
                if ((dirtyFlags & 8705) != 0) {
                    if (loading) {
                        dirtyFlags = dirtyFlags | 33554432;
                    } else {
                        dirtyFlags = dirtyFlags | 16777216;
                    }
                }
                // loading shows or hides loadingProgress and footerText together.
                loadingVisibility = loading ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 9217) != 0 && presenter != null) {
                textColor = presenter.textColor;
            }

            if ((dirtyFlags & 8201) != 0 && presenter != null) {
                url = presenter.mUrl;
            }

            if ((dirtyFlags & 8321) != 0 && presenter != null) {
                maxWidth = presenter.maxWidth;
            }
        }

        if ((dirtyFlags & 8201) != 0) {
            // Passes the url field as read, which is null when there is no presenter.
            SplashPresenter.loadUrl(this.webView, url);
        }

        if ((dirtyFlags & 8209) != 0) {
            SplashPresenter.setWebViewClient(this.webView, webViewClient);
        }

        if ((dirtyFlags & 8225) != 0) {
            // BindingAdapters receive the raw state enum, null without a presenter, rather than a
            // derived flag.
            BindingAdapters.releaseWebView(this.webView, state);
            this.cancelButton.setVisibility(progressVisibility);
            this.continueButton.setEnabled(confirmEnabled);
            TextViewBindingAdapter.setText(this.continueButton, confirmText);
            // continueButton visibility follows footnoteVisibility; its enabled state and label
            // are set independently above.
            this.continueButton.setVisibility(footnoteVisibility);
            this.downloadProgress.setVisibility(progressVisibility);
            this.installProgress.setVisibility(installVisibility);
            BindingAdapters.setScrollHeight(this.contentScroll, downloadScrollHeight);
            this.titleText.setVisibility(actionsVisibility);
            this.descriptionText.setVisibility(descriptionVisibility);
            BindingAdapters.applyStrikeFlag(this.descriptionText, state);
            this.divider.setVisibility(actionsVisibility);
            this.buttonLayout.setVisibility(actionsVisibility);
            this.footerLayout.setVisibility(footerVisibility);
        }

        // All five text views share the single textColor, so one property change recolors them
        // together.
        if ((dirtyFlags & 9217) != 0) {
            this.cancelButton.setTextColor(textColor);
            this.continueButton.setTextColor(textColor);
            this.titleText.setTextColor(textColor);
            this.descriptionText.setTextColor(textColor);
            this.footerText.setTextColor(textColor);
        }

        if ((dirtyFlags & 8192) != 0) {
            this.continueButton.setOnClickListener(this.confirmClickListener);
            this.descriptionText.setOnClickListener(this.descriptionClickListener);
        }

        if ((dirtyFlags & 12289) != 0) {
            this.downloadProgress.setProgress(progress);
        }

        if ((dirtyFlags & 8705) != 0) {
            this.loadingProgress.setVisibility(loadingVisibility);
            this.footerText.setVisibility(loadingVisibility);
        }

        if ((dirtyFlags & 8197) != 0) {
            View backgroundView = this.contentLayout;
            // A new ColorDrawable is built on every background change; setBackground exists from
            // API 16 (JELLY_BEAN), and older devices use setBackgroundDrawable.
            ColorDrawable drawable = new ColorDrawable(backgroundColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                backgroundView.setBackground(drawable);
            } else {
                backgroundView.setBackgroundDrawable(drawable);
            }
        }

        if ((dirtyFlags & 8257) != 0) {
            this.logoImage.setMaxHeight(maxHeight);
        }

        if ((dirtyFlags & 8321) != 0) {
            this.logoImage.setMaxWidth(maxWidth);
        }

        if ((dirtyFlags & 8449) != 0) {
            SplashPresenter.setLogo(this.logoImage, logo);
        }

        if ((dirtyFlags & 10241) != 0) {
            TextViewBindingAdapter.setText(this.titleText, titleText);
        }
    }

    @Override
    public final void onItemClick(int clickId) {
        switch (clickId) {
            case 1: {
                SplashPresenter presenter = this.presenter;
                if (presenter != null) {
                    // Reached from descriptionText; the request goes through the presenter's view
                    // field.
                    presenter.view.openContactUs();
                }
                break;
            }
            case 2: {
                SplashPresenter presenter = this.presenter;
                if (presenter != null) {
                    // Only SW_READY_TO_UPDATE starts the update; any other state, including the
                    // enabled WIFI_ONLY and SW_UPDATE_NOT_AVAILABLE cases, closes the screen.
                    switch (presenter.state) {
                        case SW_READY_TO_UPDATE :
                            presenter.startUpdate();
                            break;
                        default:
                            presenter.view.closeScreen();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
