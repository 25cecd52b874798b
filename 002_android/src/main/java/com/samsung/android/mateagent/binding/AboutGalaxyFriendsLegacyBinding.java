/*
 * Binds the legacy About screen layout to an AboutFriendsPresenter through the views declared in
 * AboutFriendsBinding2, watching seven presenter observables. Pending work is a bitmask, with bits
 * 0x1–0x40 for the observables, 0x80 for a new presenter and 0x100 for a full refresh.
 * setPresenter, invalidateAll and onFieldChange only set bits, and executeBindings takes and
 * clears the mask and writes just the affected views. Five PositionClickListener instances feed
 * clicks into onItemClick, which maps each id to a presenter action.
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
 * Also the click callback for its own listeners, so onItemClick reads the presenter at click time.
 */
public final class AboutGalaxyFriendsLegacyBinding extends AboutFriendsBinding2 implements PositionClickListener.OnPositionClickCallback {
    // @formatter:off
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Slots 9 and 10 hold views found by id; slots 0–8 are the tagged views, and mapBindings is
     * given 11 slots to cover slot 10.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    static {
        VIEWS_WITH_IDS.put(R.id.mate_version_layout, 9);
        VIEWS_WITH_IDS.put(R.id.mate_app_image, 10);
    }
    // @formatter:on

    private final View.OnClickListener onClick5Listener;
    /**
     * Each listener carries the id that onItemClick switches on; they are created once and
     * attached in executeBindings.
     */
    private final View.OnClickListener onClick3Listener;
    private final View.OnClickListener onClick1Listener;
    private final View.OnClickListener onClick4Listener;
    private final View.OnClickListener onClick2Listener;

    /**
     * Guarded by synchronized(this); the -1 start value is overwritten with 0x100 by invalidateAll
     * in the constructor.
     */
    private long dirtyFlags = -1L;

    public AboutGalaxyFriendsLegacyBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, INCLUDES, VIEWS_WITH_IDS));
    }

    private AboutGalaxyFriendsLegacyBinding(DataBindingComponent bindingComponent, View root,
                                            Object[] bindings) {
        // Slot order follows the base constructor's parameters: slot 0 is the root view, 10 the
        // app image and 9 the version layout; the other slots must agree with the layout's tags.
        super(bindingComponent, root, 7, (View) bindings[0], (ImageView) bindings[10], (ScaledTextView) bindings[2], (ScaledTextView) bindings[1], (Button) bindings[5], (ScaledTextView) bindings[3], (LinearLayout) bindings[9], (ScaledTextView) bindings[4], (TextView) bindings[8], (TextView) bindings[7], (TextView) bindings[6]);
        // Clears the tag mapBindings used to locate each bound view; mateAppImage and
        // mateVersionLayout were found by id and have no such tag.
        this.rootView.setTag(null);
        this.menuTitle.setTag(null);
        this.primaryText.setTag(null);
        this.actionButton.setTag(null);
        this.headerText.setTag(null);
        this.versionText.setTag(null);
        this.linkOne.setTag(null);
        this.linkTwo.setTag(null);
        this.linkThree.setTag(null);
        // Records this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        onClick5Listener = new PositionClickListener(this, 5);
        onClick3Listener = new PositionClickListener(this, 3);
        onClick1Listener = new PositionClickListener(this, 1);
        onClick4Listener = new PositionClickListener(this, 4);
        onClick2Listener = new PositionClickListener(this, 2);
        // Schedules the first full binding.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Every mask in executeBindings includes 0x100, so a full refresh runs all sections
            // and attaches the four link and title listeners.
            dirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means some view has not yet received its latest value.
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
            // Bit 0x80 is in every section mask, so a new presenter re-reads all seven observables
            // and the app name and re-registers on the new presenter's fields.
            dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the updateRegistration ids in executeBindings: 0 versionText, 1
        // progressVisible, 2 updateButtonEnabled, 3 statusText, 4 buttonVisible, 5 buttonText, 6
        // statusColor, whatever the helper names say. There is no chinaRegion field here, and an
        // unknown id returns false.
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
                return onTextColorChanged(fieldId);
        }
        return false;
    }

    /**
     * Sets bit 0x1 (versionText, shown in headerText); only field id 0 marks the mask, and any
     * other id returns false.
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
     * Bit 0x2: progressVisible, which decides versionText visibility.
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
     * Bit 0x4: updateButtonEnabled, which decides whether actionButton is clickable.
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
     * Bit 0x8: statusText, the text of the versionText view.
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
     * Bit 0x10: buttonVisible, which shows or hides actionButton.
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
     * Bit 0x20: buttonText, the label of actionButton.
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
     * Bit 0x40: statusColor, the text color of the versionText view.
     */
    private boolean onTextColorChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        boolean updateButtonEnabled = false;
        String androidStringOfStatusText = null;
        String androidStringOfButtonText = null;
        int visibility = View.GONE;
        String androidStringOfVersionText = null;
        int visibility3 = View.GONE;
        // Takes and clears the mask under the lock, so a change arriving mid-pass sets a fresh bit
        // for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        String stringOfFriendsAppName = null;
        AboutFriendsPresenter presenter = this.presenter;
        int int0 = 0;

        if ((dirtyFlags & 0x1FF) != 0) {

            // getFriendsAppName is a plain call, so primaryText refreshes only on a new presenter
            // or a full refresh.
            if (((dirtyFlags & 0x180) != 0)) {
                if (presenter != null) {// read presenter.getFriendsAppName()
                    stringOfFriendsAppName = presenter.getFriendsAppName();
                }
            }
            // Example: a versionText change gives mask 0x1, so only this section and the
            // headerText setter run.
            if (((dirtyFlags & 0x181) != 0)) {
                ObservableField<String> presenterVersionText = null;

                if (presenter != null) {// read presenter.versionText
                    presenterVersionText = presenter.versionText;
                }
                // Moves local field 0 onto the current observable and drops any earlier one; null
                // leaves nothing registered.
                updateRegistration(0, presenterVersionText);

                if (presenterVersionText != null) {// read presenter.versionText.get()
                    androidStringOfVersionText = presenterVersionText.get();
                }
            }
            // True gives VISIBLE; false or no presenter gives GONE.
            if (((dirtyFlags & 0x182) != 0)) {
                ObservableBoolean presenterProgressVisible = null;
                boolean boolean0 = false;

                if (presenter != null) {// read presenter.progressVisible
                    presenterProgressVisible = presenter.progressVisible;
                }
                updateRegistration(1, presenterProgressVisible);

                if (presenterProgressVisible != null) {// read presenter.progressVisible.get()
                    boolean0 = presenterProgressVisible.get();
                }

                if ((dirtyFlags & 0x182) != 0) {
                    if (boolean0) {
                        dirtyFlags |= 0x400;
                    } else {
                        dirtyFlags |= 0x200;
                    }
                }

                // read presenter.progressVisible ? View.VISIBLE : View.GONE
                visibility3 = boolean0 ? View.VISIBLE : View.GONE;
            }
            // Feeds the clickable flag of actionButton rather than a visibility.
            if (((dirtyFlags & 0x184) != 0)) {
                ObservableBoolean presenterUpdateButtonEnabled = null;

                if (presenter != null) {// read presenter.updateButtonEnabled
                    presenterUpdateButtonEnabled = presenter.updateButtonEnabled;
                }
                updateRegistration(2, presenterUpdateButtonEnabled);

                if (presenterUpdateButtonEnabled != null) {// read presenter.updateButtonEnabled.get()
                    updateButtonEnabled = presenterUpdateButtonEnabled.get();
                }
            }
            // A null presenter or value leaves versionText with null text.
            if (((dirtyFlags & 0x188) != 0)) {
                ObservableField<String> presenterStatusText = null;

                if (presenter != null) {// read presenter.statusText
                    presenterStatusText = presenter.statusText;
                }
                updateRegistration(3, presenterStatusText);

                if (presenterStatusText != null) {// read presenter.statusText.get()
                    androidStringOfStatusText = presenterStatusText.get();
                }
            }
            // True shows actionButton; otherwise it is GONE.
            if (((dirtyFlags & 0x190) != 0)) {
                ObservableBoolean presenterButtonVisible = null;
                boolean boolean0 = false;

                if (presenter != null) {// read presenter.buttonVisible
                    presenterButtonVisible = presenter.buttonVisible;
                }
                updateRegistration(4, presenterButtonVisible);

                if (presenterButtonVisible != null) {// read presenter.buttonVisible.get()
                    boolean0 = presenterButtonVisible.get();
                }

                if ((dirtyFlags & 0x190) != 0) {
                    if (boolean0) {
                        dirtyFlags |= 0x1000;
                    } else {
                        dirtyFlags |= 0x800;
                    }
                }

                // read presenter.buttonVisible ? View.VISIBLE : View.GONE
                visibility = boolean0 ? View.VISIBLE : View.GONE;
            }
            if (((dirtyFlags & 0x1A0) != 0)) {
                ObservableField<String> presenterButtonText = null;

                if (presenter != null) {// read presenter.buttonText
                    presenterButtonText = presenter.buttonText;
                }
                updateRegistration(5, presenterButtonText);

                if (presenterButtonText != null) {// read presenter.buttonText.get()
                    androidStringOfButtonText = presenterButtonText.get();
                }
            }
            // With no presenter int0 stays 0, a fully transparent ARGB color.
            if (((dirtyFlags & 0x1C0) != 0)) {
                ObservableInt presenterStatusColor = null;

                if (presenter != null) {// read presenter.statusColor
                    presenterStatusColor = presenter.statusColor;
                }
                updateRegistration(6, presenterStatusColor);

                if (presenterStatusColor != null) {// read presenter.statusColor.get()
                    int0 = presenterStatusColor.get();
                }
            }
        }
        // Only a full refresh attaches these four listeners; a new presenter needs none, because
        // onItemClick reads the field when clicked.
        if ((dirtyFlags & 0x100) != 0) {

            this.menuTitle.setOnClickListener(onClick1Listener);
            this.linkOne.setOnClickListener(onClick5Listener);
            this.linkTwo.setOnClickListener(onClick4Listener);
            this.linkThree.setOnClickListener(onClick3Listener);
        }
        if ((dirtyFlags & 0x180) != 0) {

            TextViewBindingAdapter.setText(this.primaryText, stringOfFriendsAppName);
        }
        if ((dirtyFlags & 0x1A0) != 0) {

            TextViewBindingAdapter.setText(this.actionButton, androidStringOfButtonText);
        }
        if ((dirtyFlags & 0x190) != 0) {

            this.actionButton.setVisibility(visibility);
        }
        if ((dirtyFlags & 0x184) != 0) {

            // Attaches onClick2Listener and then sets clickable from updateButtonEnabled, so the
            // button keeps its listener but ignores taps while that value is false or there is no
            // presenter.
            ViewBindingAdapter.setOnClick(this.actionButton, onClick2Listener, updateButtonEnabled);
        }
        if ((dirtyFlags & 0x181) != 0) {

            TextViewBindingAdapter.setText(this.headerText, androidStringOfVersionText);
        }
        if ((dirtyFlags & 0x188) != 0) {

            TextViewBindingAdapter.setText(this.versionText, androidStringOfStatusText);
        }
        if ((dirtyFlags & 0x1C0) != 0) {

            this.versionText.setTextColor(int0);
        }
        // Visibility follows progressVisible only; text and color are still written while the view
        // is hidden.
        if ((dirtyFlags & 0x182) != 0) {

            this.versionText.setVisibility(visibility3);
        }
    }

    @Override
    public final void onItemClick(int id) {
        boolean onClick = false;
        switch (id) {
            case 1:
                onClick = presenter != null;
                if (onClick) {
                    presenter.openTermsPage();
                }
                break;
            case 2:
                onClick = presenter != null;
                if (onClick) {
                    presenter.onUpdateButtonClicked();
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
