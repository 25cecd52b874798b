/*
 * Binds an About screen landscape layout to an AboutFriendsPresenter: mapBindings finds the views,
 * eight presenter observables are watched, and their values become texts, visibilities, a text
 * color and a clickable state. Pending work is kept in a bitmask, with bits 0x1–0x80 for the
 * observables, 0x100 for a new presenter and 0x200 for a full refresh. setPresenter, invalidateAll
 * and onFieldChange only set bits; executeBindings later takes and clears the mask and updates
 * just the views whose bits are set. Five PositionClickListener instances route clicks back into
 * onItemClick, which maps each id to a presenter action.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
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
 * Also serves as the click callback for its own listeners, so onItemClick reads the presenter at
 * click time rather than when the listener was built.
 */
public final class AboutGalaxyFriendsLandBinding extends AboutBindingBase implements PositionClickListener.OnPositionClickCallback {

    // @formatter:off
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Maps layout ids with no binding expression to slots 9–11 of the bindings array; slots 0–8
     * are the tagged views the constructor reads, and the size 12 passed to mapBindings must cover
     * slot 11.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 9);
        VIEWS_WITH_IDS.put(R.id.activity_about_galaxy_mate, 10);
        VIEWS_WITH_IDS.put(R.id.mate_version_layout, 11);
    }
    // @formatter:on

    private final LinearLayout rootLayout;
    /**
     * Each listener carries the id that onItemClick switches on; they are created once in the
     * constructor and attached in executeBindings.
     */
    private final View.OnClickListener onClick4Listener;
    private final View.OnClickListener onClick2Listener;
    private final View.OnClickListener onClick5Listener;
    private final View.OnClickListener onClick3Listener;
    private final View.OnClickListener onClick1Listener;

    /**
     * Pending-change mask, guarded by synchronized(this); the -1 start value is overwritten with
     * 0x200 when the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1L;

    /**
     * mapBindings walks the inflated root and returns a 12-slot array of views that the private
     * constructor unpacks by index.
     */
    public AboutGalaxyFriendsLandBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 12, INCLUDES, VIEWS_WITH_IDS));
    }

    private AboutGalaxyFriendsLandBinding(DataBindingComponent bindingComponent, View root,
                                          Object[] bindings) {
        // The base class gets 8 as its local field count, matching the registration ids 0–7 used
        // in executeBindings; each slot index must agree with the layout's tags and with
        // VIEWS_WITH_IDS.
        super(bindingComponent, root, 8, (View) bindings[10], (Button) bindings[5], (ScaledTextView) bindings[1], (Button) bindings[4], (ScaledTextView) bindings[2], (LinearLayout) bindings[11], (ScaledTextView) bindings[3], (Button) bindings[8], (Button) bindings[7], (Button) bindings[6], (Toolbar) bindings[9]);
        // Clears the tag mapBindings used to locate each bound view.
        this.secondaryButton.setTag(null);
        this.titleText.setTag(null);
        this.primaryButton.setTag(null);
        this.descriptionText.setTag(null);
        this.subtitleText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstMenuButton.setTag(null);
        this.secondMenuButton.setTag(null);
        this.thirdMenuButton.setTag(null);
        // Records this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        onClick4Listener = new PositionClickListener(this, 4);
        onClick2Listener = new PositionClickListener(this, 2);
        onClick5Listener = new PositionClickListener(this, 5);
        onClick3Listener = new PositionClickListener(this, 3);
        onClick1Listener = new PositionClickListener(this, 1);
        // Schedules the first full binding; the views stay unpopulated until executeBindings runs.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Every mask tested in executeBindings includes 0x200, so a full refresh runs all
            // sections and attaches the click listeners; assigning instead of OR-ing drops other
            // pending bits, which 0x200 already covers.
            dirtyFlags = 512L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including one from an observable that fired after the last pass, means
            // the views are stale.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setPresenter(AboutFriendsPresenter Presenter) {
        this.presenter = Presenter;
        synchronized (this) {
            // Bit 0x100 is in every observable section mask, so a new presenter re-reads all
            // values and the app name and moves each registration onto the new presenter's fields;
            // the click listeners are not reattached and need not be.
            dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration in executeBindings: 0 versionText, 1
        // progressVisible, 2 updateButtonEnabled, 3 statusText, 4 buttonVisible, 5 buttonText, 6
        // chinaRegion, 7 statusColor, whatever the helper names say. Returning true tells the
        // library to request a rebind; an unknown id returns false.
        switch (localFieldId) {
            case 0:
                return onTitleChanged(fieldId);
            case 1:
                return onSubtitleVisibleChanged(fieldId);
            case 2:
                return onIconChanged(fieldId);
            case 3:
                return onVersionTextChanged(fieldId);
            case 4:
                return onLinkVisibleChanged(fieldId);
            case 5:
                return onDescriptionChanged(fieldId);
            case 6:
                return onExtraVisibleChanged(fieldId);
            case 7:
                return onTextColorChanged(fieldId);
        }
        return false;
    }

    /**
     * Sets bit 0x1, which executeBindings reads as a versionText change; only field id 0, the
     * whole-value change, counts, and any other id returns false without marking.
     */
    private boolean onTitleChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x2: progressVisible, which decides subtitleText visibility.
     */
    private boolean onSubtitleVisibleChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x4: updateButtonEnabled, which decides whether primaryButton is clickable.
     */
    private boolean onIconChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x8: statusText, shown in subtitleText.
     */
    private boolean onVersionTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x10: buttonVisible, which shows or hides primaryButton.
     */
    private boolean onLinkVisibleChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x20: buttonText, the label of primaryButton.
     */
    private boolean onDescriptionChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x40: chinaRegion, which shows or hides secondaryButton.
     */
    private boolean onExtraVisibleChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x80: statusColor, the text color of subtitleText.
     */
    private boolean onTextColorChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        String androidStringOfStatusText = null;
        String androidStringOfButtonText = null;
        String androidStringOfVersionText = null;
        boolean visibility2 = false;
        int visibility = View.GONE;
        int visibility3 = View.GONE;
        int visibility4 = View.GONE;
        // Takes and clears the mask under the lock; a change arriving while views are being
        // written sets a fresh bit and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        String stringOfFriendsAppName = null;
        // Copied to a local so the whole pass works with one presenter even if setPresenter runs
        // meanwhile.
        AboutFriendsPresenter presenter = this.presenter;
        int int0 = 0;

        if ((dirtyFlags & 0x3FF) != 0) {

            // The app name is not observable, so titleText refreshes only when a presenter is set
            // or on a full refresh.
            if (((dirtyFlags & 0x300) != 0)) {
                if (presenter != null) {// read presenter.getFriendsAppName()
                    stringOfFriendsAppName = presenter.getFriendsAppName();
                }
            }
            // Example: after onFieldChange(0, …, 0) the mask is 0x1, so only this section and the
            // descriptionText setter run.
            if (((dirtyFlags & 0x301) != 0)) {
                ObservableField<String> presenterVersionText = null;

                if (presenter != null) {// read presenter.versionText
                    presenterVersionText = presenter.versionText;
                }
                // Moves local field 0 onto the current observable and drops any earlier one; with
                // null nothing stays registered, so a removed presenter no longer triggers
                // rebinds.
                updateRegistration(0, presenterVersionText);

                if (presenterVersionText != null) {// read presenter.versionText.get()
                    androidStringOfVersionText = presenterVersionText.get();
                }
            }
            // True gives VISIBLE; false or no presenter gives GONE, so subtitleText then takes no
            // layout space.
            if (((dirtyFlags & 0x302) != 0)) {
                ObservableBoolean presenterProgressVisible = null;
                boolean boolean0 = false;

                if (presenter != null) {// read presenter.progressVisible
                    presenterProgressVisible = presenter.progressVisible;
                }
                updateRegistration(1, presenterProgressVisible);

                if (presenterProgressVisible != null) {// read presenter.progressVisible.get()
                    boolean0 = presenterProgressVisible.get();
                }

                if ((dirtyFlags & 0x302) != 0) {
                    if (boolean0) {
                        dirtyFlags |= 0x2000;
                    } else {
                        dirtyFlags |= 0x1000;
                    }
                }

                // read presenter.progressVisible ? View.VISIBLE : View.GONE
                visibility = boolean0 ? View.VISIBLE : View.GONE;
            }
            // The boolean read here becomes the clickable flag passed to
            // ViewBindingAdapter.setOnClick, not a visibility.
            if (((dirtyFlags & 0x304) != 0)) {
                ObservableBoolean presenterUpdateButtonEnabled = null;

                if (presenter != null) {// read presenter.updateButtonEnabled
                    presenterUpdateButtonEnabled = presenter.updateButtonEnabled;
                }
                updateRegistration(2, presenterUpdateButtonEnabled);

                if (presenterUpdateButtonEnabled != null) {// read presenter.updateButtonEnabled.get()
                    visibility2 = presenterUpdateButtonEnabled.get();
                }
            }
            // A null presenter or value clears subtitleText to null text.
            if (((dirtyFlags & 0x308) != 0)) {
                ObservableField<String> presenterStatusText = null;

                if (presenter != null) {// read presenter.statusText
                    presenterStatusText = presenter.statusText;
                }
                updateRegistration(3, presenterStatusText);

                if (presenterStatusText != null) {// read presenter.statusText.get()
                    androidStringOfStatusText = presenterStatusText.get();
                }
            }
            // True shows primaryButton; otherwise it is GONE.
            if (((dirtyFlags & 0x310) != 0)) {
                ObservableBoolean presenterButtonVisible = null;
                boolean boolean0 = false;

                if (presenter != null) {// read presenter.buttonVisible
                    presenterButtonVisible = presenter.buttonVisible;
                }
                updateRegistration(4, presenterButtonVisible);

                if (presenterButtonVisible != null) {// read presenter.buttonVisible.get()
                    boolean0 = presenterButtonVisible.get();
                }

                if ((dirtyFlags & 0x310) != 0) {
                    if (boolean0) {
                        dirtyFlags |= 0x8000;
                    } else {
                        dirtyFlags |= 0x4000;
                    }
                }

                // read presenter.buttonVisible ? View.VISIBLE : View.GONE
                visibility4 = boolean0 ? View.VISIBLE : View.GONE;
            }
            if (((dirtyFlags & 0x320) != 0)) {
                ObservableField<String> presenterButtonText = null;

                if (presenter != null) {// read presenter.buttonText
                    presenterButtonText = presenter.buttonText;
                }
                updateRegistration(5, presenterButtonText);

                if (presenterButtonText != null) {// read presenter.buttonText.get()
                    androidStringOfButtonText = presenterButtonText.get();
                }
            }
            // True shows secondaryButton; otherwise it is GONE.
            if (((dirtyFlags & 0x340) != 0)) {
                ObservableBoolean presenterChinaRegion = null;
                boolean boolean0 = false;

                if (presenter != null) {// read presenter.chinaRegion
                    presenterChinaRegion = presenter.chinaRegion;
                }
                updateRegistration(6, presenterChinaRegion);

                if (presenterChinaRegion != null) {// read presenter.chinaRegion.get()
                    boolean0 = presenterChinaRegion.get();
                }

                if ((dirtyFlags & 0x340) != 0) {
                    if (boolean0) {
                        dirtyFlags |= 0x800;
                    } else {
                        dirtyFlags |= 0x400;
                    }
                }

                // read presenter.chinaRegion ? View.VISIBLE : View.GONE
                visibility3 = boolean0 ? View.VISIBLE : View.GONE;
            }
            // With no presenter int0 stays 0, which as an ARGB color is fully transparent.
            if (((dirtyFlags & 0x380) != 0)) {
                ObservableInt presenterStatusColor = null;

                if (presenter != null) {// read presenter.statusColor
                    presenterStatusColor = presenter.statusColor;
                }
                updateRegistration(7, presenterStatusColor);

                if (presenterStatusColor != null) {// read presenter.statusColor.get()
                    int0 = presenterStatusColor.get();
                }
            }
        }
        // Only a full refresh attaches these four listeners.
        if ((dirtyFlags & 0x200) != 0) {

            this.secondaryButton.setOnClickListener(onClick2Listener);
            this.firstMenuButton.setOnClickListener(onClick5Listener);
            this.secondMenuButton.setOnClickListener(onClick4Listener);
            this.thirdMenuButton.setOnClickListener(onClick3Listener);
        }
        if ((dirtyFlags & 0x340) != 0) {

            this.secondaryButton.setVisibility(visibility3);
        }
        if ((dirtyFlags & 0x300) != 0) {

            TextViewBindingAdapter.setText(this.titleText, stringOfFriendsAppName);
        }
        if ((dirtyFlags & 0x320) != 0) {

            TextViewBindingAdapter.setText(this.primaryButton, androidStringOfButtonText);
        }
        if ((dirtyFlags & 0x310) != 0) {

            this.primaryButton.setVisibility(visibility4);
        }
        if ((dirtyFlags & 0x304) != 0) {

            // setOnClick attaches the listener and then sets clickable to the updateButtonEnabled
            // value, so with no presenter the button keeps its listener but does not respond.
            ViewBindingAdapter.setOnClick(this.primaryButton, onClick1Listener, visibility2);
        }
        if ((dirtyFlags & 0x301) != 0) {

            TextViewBindingAdapter.setText(this.descriptionText, androidStringOfVersionText);
        }
        if ((dirtyFlags & 0x308) != 0) {

            TextViewBindingAdapter.setText(this.subtitleText, androidStringOfStatusText);
        }
        if ((dirtyFlags & 0x380) != 0) {

            this.subtitleText.setTextColor(int0);
        }
        // Visibility depends only on progressVisible; statusText and statusColor are still written
        // while subtitleText is hidden.
        if ((dirtyFlags & 0x302) != 0) {

            this.subtitleText.setVisibility(visibility);
        }
    }

    @Override
    public final void onItemClick(int id) {
        boolean onClick = false;
        switch (id) {
            case 1:
                onClick = presenter != null;
                if (onClick) {
                    presenter.onUpdateButtonClicked();
                }
                break;
            case 2:
                onClick = presenter != null;
                if (onClick) {
                    presenter.openPrivacyPage();
                }
                break;
            case 3:
                onClick = presenter != null;
                if (onClick) {
                    presenter.openOpenSourcePage();
                }
                break;
            case 4:
                onClick = presenter != null;
                if (onClick) {
                    presenter.loadTnPHistory();
                }
                break;
            case 5:
                onClick = presenter != null;
                if (onClick) {
                    presenter.onLinkClicked();
                }
                break;
        }
    }
}
