/*
 * Binds an AboutFriendsPresenter's observable fields to the about screen's views and sends the
 * screen's clicks back to the presenter. Each observable the binding watches owns one dirty bit
 * from 0x1 to 0x80. Bit 0x100 marks a newly set presenter and 0x200 a full rebind. onFieldChange,
 * setPresenter and invalidateAll only set bits and ask for a rebind. executeBindings later takes
 * and clears the bits under the object lock, re-reads only the values whose bits are set,
 * re-registers those observables and pushes the values into the matching views. Clicks arrive
 * through PositionClickListener instances, which call onItemClick with a fixed position that picks
 * the presenter method.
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
 * Implements the position callback itself, so the single onItemClick serves all five click
 * listeners created in the constructor.
 */
public final class AboutFriendsBinding extends AboutBindingBase implements PositionClickListener.OnPositionClickCallback {

    /**
     * Null because the layout includes no other layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Lists views that have an id but no binding expression, with the slot mapBindings stores each
     * one in; the constructor casts slots 9 to 11 from here.
     */
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout rootLayout;
    private final View.OnClickListener helpClickListener;
    private final View.OnClickListener supportClickListener;
    private final View.OnClickListener backClickListener;
    private final View.OnClickListener linkClickListener;
    private final View.OnClickListener toggleClickListener;

    // One bit per observable of the presenter whose bindings have to be refreshed.
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.activity_about_galaxy_mate, 10);
        sViewsWithIds.put(R.id.mate_version_layout, 11);
    }

    public AboutFriendsBinding(DataBindingComponent bindingComponent, View root) {
        // Twelve slots: 0 holds the root LinearLayout, 1 to 8 the bound views and 9 to 11 the
        // id-only views registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private AboutFriendsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of observables this binding can register, matching local field ids 0
        // to 7 used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 8, ((View)bindings[10]), ((Button)bindings[5]), ((ScaledTextView)bindings[1]), ((Button)bindings[4]), ((ScaledTextView)bindings[2]), ((LinearLayout)bindings[11]), ((ScaledTextView)bindings[3]), ((Button)bindings[8]), ((Button)bindings[7]), ((Button)bindings[6]), ((Toolbar)bindings[9]));
        // All bits are set until invalidateAll at the end of the constructor replaces them with
        // 0x200.
        this.mDirtyFlags = -1;
        // Clears the binding tags that mapBindings used to locate these views.
        this.secondaryButton.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.primaryButton.setTag(null);
        this.descriptionText.setTag(null);
        this.rootLayout = ((LinearLayout)bindings[0]);
        this.rootLayout.setTag(null);
        this.firstMenuButton.setTag(null);
        this.secondMenuButton.setTag(null);
        this.thirdMenuButton.setTag(null);
        setRootTag(root);
        // Positions 1 to 5 choose the branch in onItemClick: 1 calls onUpdateButtonClicked, 2
        // openPrivacyPage, 3 openOpenSourcePage, 4 loadTnPHistory and 5 onLinkClicked.
        helpClickListener = (new PositionClickListener(this, 4));
        backClickListener = (new PositionClickListener(this, 2));
        supportClickListener = (new PositionClickListener(this, 3));
        linkClickListener = (new PositionClickListener(this, 5));
        toggleClickListener = (new PositionClickListener(this, 1));
        // Schedules the first bind; the listeners above reach their buttons only when
        // executeBindings sees 0x200.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, because 0x200 alone is part of every mask in
            // executeBindings and so already selects every section, including listener setup.
            mDirtyFlags = 0x200;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true until executeBindings has taken and cleared the pending bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setPresenter(AboutFriendsPresenter presenter) {
        this.presenter = presenter;
        synchronized (this) {
            // 0x100 is part of every value mask in executeBindings, so a new presenter re-reads
            // all its values and moves every observable registration to the new presenter's
            // fields.
            mDirtyFlags = mDirtyFlags | 0x100;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings; each slot maps
        // to its own dirty bit. An unknown slot returns false, so no rebind is requested.
        switch (localFieldId) {
            case 0:
                return updateFlagForField0(fieldId);

            case 1:
                return updateFlagForField1(fieldId);

            case 2:
                return updateFlagForField2(fieldId);

            case 3:
                return  updateFlagForField3(fieldId);

            case 4:
                return updateFlagForField4(fieldId);

            case 5:
                return updateFlagForField5(fieldId);

            case 6:
                return updateFlagForField6(fieldId);

            case 7:
                return updateFlagForField7(fieldId);
        }
        return false;
    }

    /**
     * Only fieldId 0, a change of the observable's own value, sets the bit; other ids return
     * false. Slot 0 sets 0x1, and the helpers below set 0x2 through 0x80 for slots 1 to 7.
     */
    private boolean updateFlagForField0(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | 0x1;
            }
            return true;
        }
        return false;
    }

    private boolean updateFlagForField1(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | 0x2;
            }
            return true;
        }
        return false;
    }

    private boolean updateFlagForField2(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | 0x4;
            }
            return true;
        }
        return false;
    }

    private boolean updateFlagForField3(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | 0x8;
            }
            return true;
        }
        return false;
    }

    private boolean updateFlagForField4(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | 0x10;
            }
            return true;
        }
        return false;
    }

    private boolean updateFlagForField5(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | 0x20;
            }
            return true;
        }
        return false;
    }

    private boolean updateFlagForField6(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | 0x40;
            }
            return true;
        }
        return false;
    }

    private boolean updateFlagForField7(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags = mDirtyFlags | 0x80;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // These defaults are what the views get when the presenter is null: null text, false flags
        // (so GONE where a flag sets visibility) and color 0.
        boolean subtitleSelected = false;
        int versionColor = 0;
        String primaryText = null;
        String subtitleText = null;
        String titleText = null;
        int subtitleVisibility = 0;
        String versionText = null;
        int feedbackVisibility = 0;
        int versionVisibility = 0;
        long flags;

        synchronized (this) {
            // Copying and clearing in one locked step means a change that arrives while the views
            // are updated sets fresh bits and triggers another pass instead of being lost.
            flags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        boolean feedbackVisible;
        boolean versionVisible;
        boolean subVisible;
        AboutFriendsPresenter presenters = this.presenter;
        // 0x3ff covers all ten tracked bits; if none are set, no value is read.
        if ((flags & 0x3ff) != 0) {
            if ((flags & 0x300) != 0 && presenters != null) {
                // The app name comes from a plain getter, not an observable, so it is refreshed
                // only for a new presenter or a full rebind, which is what 0x300 tests.
                titleText = presenters.getFriendsAppName();
            }

            if ((flags & 0x301) != 0) {
                ObservableField<String> primary =  presenters != null ? presenters.buttonText : null;
                // Moves slot 0's listener to the current buttonText; with no presenter it
                // registers null, so no observable is watched in that slot.
                updateRegistration(0, primary);
                if (primary != null) {
                    primaryText = (String) primary.get();
                }
            }

            if ((flags & 0x302) != 0) {
                ObservableBoolean versionV = presenters != null ? presenters.versionVisible : null;
                updateRegistration(1, versionV);
                if (versionV != null) {
                    versionVisible = versionV.get();
                }
                else {
                    versionVisible = false;
                }

                if ((flags & 0x302) != 0) {
                    if (versionVisible) {
                        flags = flags | 8192;
                    } else {
                        flags = flags | 4096;
                    }
                }
                // Example: versionVisible false, or no presenter, gives GONE, and descriptionText
                // is hidden below.
                versionVisibility = versionVisible ? View.VISIBLE : View.GONE;
            }

            if ((flags & 0x304) != 0) {
                // This flag does not hide anything; it becomes the clickable state passed to
                // setOnClick for subtitleText.
                ObservableBoolean subtitleSelect = presenters != null ? presenters.updateButtonEnabled : null;
                updateRegistration(2, subtitleSelect);
                if (subtitleSelect != null) {
                    subtitleSelected = subtitleSelect.get();
                }
                else {
                    subtitleSelected = false;
                }
            }
            else {
                // Only the setOnClick step reads this value, and it runs under the same 0x304
                // test, so this default is never applied to a view.
                subtitleSelected = false;
            }

            if ((flags & 0x308) != 0) {
                ObservableField<String> versionT = presenters != null ? presenters.versionText : null;
                updateRegistration(3, versionT);
                if (versionT != null) {
                    versionText = (String) versionT.get();
                }
            }

            if ((flags & 0x310) != 0) {
                ObservableBoolean subText = presenters != null ? presenters.progressVisible : null;
                updateRegistration(4, subText);
                if (subText != null) {
                    subVisible = subText.get();
                }
                else {
                    subVisible = false;
                }

                if ((flags & 0x310) != 0) {
                    if (subVisible) {
                        flags = flags | 32768;
                    } else {
                        flags = flags | 16384;
                    }
                }
                // Example: progressVisible true gives VISIBLE for subtitleText, while statusText
                // supplies its text.
                subtitleVisibility = subVisible ? View.VISIBLE : View.GONE;
            }

            if ((flags & 0x320) != 0) {
                ObservableField<String> subT = presenters != null ? presenters.statusText : null;
                updateRegistration(5, subT);
                if (subT != null) {
                    subtitleText = (String) subT.get();
                }
            }

            if ((flags & 0x340) != 0) {
                ObservableBoolean feedback = presenters != null ? presenters.chinaRegion : null;
                updateRegistration(6, feedback);
                if (feedback != null) {
                    feedbackVisible = feedback.get();
                }
                else {
                    feedbackVisible = false;
                }

                if ((flags & 0x340) != 0) {
                    if (feedbackVisible) {
                        flags = flags | 2048;
                    } else {
                        flags = flags | 1024;
                    }
                }
                // chinaRegion true shows secondaryButton; false hides it with GONE.
                feedbackVisibility = feedbackVisible ? View.VISIBLE : View.GONE;
            }

            if ((flags & 0x380) != 0) {
                ObservableInt versionC = presenters != null ? presenters.statusColor : null;
                updateRegistration(7, versionC);
                if (versionC != null) {
                    versionColor = versionC.get();
                }
            }
        }

        if ((flags & 0x200) != 0) {
            // Listeners are attached only on a full rebind because their targets never change:
            // secondaryButton uses position 2, firstMenuButton 5, secondMenuButton 4 and
            // thirdMenuButton 3.
            this.secondaryButton.setOnClickListener(this.backClickListener);
            this.firstMenuButton.setOnClickListener(this.linkClickListener);
            this.secondMenuButton.setOnClickListener(this.helpClickListener);
            this.thirdMenuButton.setOnClickListener(this.supportClickListener);
        }

        // Each view update runs only when its own bit, 0x100 or 0x200 is set. Example: a
        // statusColor change sets 0x80, which matches only 0x380, so only setTextColor runs.
        if ((flags & 0x340) != 0) {
            this.secondaryButton.setVisibility(feedbackVisibility);
        }

        if ((flags & 0x300) != 0) {
            TextViewBindingAdapter.setText(this.titleText, titleText);
        }

        if ((flags & 0x320) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitleText);
        }

        if ((flags & 0x310) != 0) {
            this.subtitleText.setVisibility(subtitleVisibility);
        }

        if ((flags & 0x304) != 0) {
            // Sets toggleClickListener on subtitleText and sets its clickable state to
            // subtitleSelected, so the view reacts to taps only while updateButtonEnabled is true.
            ViewBindingAdapter.setOnClick(this.subtitleText, this.toggleClickListener, subtitleSelected);
        }

        if ((flags & 0x301) != 0) {
            TextViewBindingAdapter.setText(this.primaryButton, primaryText);
        }

        if ((flags & 0x308) != 0) {
            TextViewBindingAdapter.setText(this.descriptionText, versionText);
        }

        if ((flags & 0x380) != 0) {
            this.descriptionText.setTextColor(versionColor);
        }

        if ((flags & 0x302) != 0) {
            this.descriptionText.setVisibility(versionVisibility);
        }
    }

    @Override
    public final void onItemClick(int clickId) {
        // Records whether a presenter is set; every case does nothing while the presenter is null,
        // for example before setPresenter is called.
        boolean none = false;
        switch (clickId) {
            case 1:
                AboutFriendsPresenter about1 = this.presenter;
                if (about1 != null) {
                    about1.onUpdateButtonClicked();
                }
                break;
            case 2:
                AboutFriendsPresenter about2 = this.presenter;
                if (about2 != null) {
                    none = true;
                }
                if (none) {
                    about2.openPrivacyPage();
                }
                break;
            case 3:
                AboutFriendsPresenter about3 = this.presenter;
                if (about3 != null) {
                    none = true;
                }
                if (none) {
                    about3.openOpenSourcePage();
                }
                break;
            case 4:
                AboutFriendsPresenter about4 = this.presenter;
                if (about4 != null) {
                    none = true;
                }
                if (none) {
                    about4.loadTnPHistory();
                }
                break;
            case 5:
                AboutFriendsPresenter about5 = this.presenter;
                if (about5 != null) {
                    none = true;
                }
                if (none) {
                    // Returning here ends the method just as the break below would.
                    about5.onLinkClicked();
                    return;
                }
                break;
        }
    }
}
