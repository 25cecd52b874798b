/*
 * Builds the permission step of the setup wizard: onCreateView inflates the layout, asks the
 * presenter which of the phone, storage and location sections to show, and wires the toolbar
 * buttons to this fragment's onClick. The presenter must be set through setPresenter before the
 * view is created, because onCreateView reads its flags directly. In compact mode the phone and
 * storage sections are always shown, location is hidden, and a continue/cancel button bar replaces
 * the next bar. Every toolbar button leads to the same showFragment call, with next and continue
 * calling the presenter's submit first.
 */
package com.samsung.android.mateagent.setup.wizard.permission;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.PermissionUtil;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.setup.wizard.BaseFragment;
import com.samsung.android.matecommon.library.util.Logger2;

public class PermissionFragment extends BaseFragment implements Permission.View {
    /**
     * Typed handle to the same object also stored in basePresenter; null until setPresenter runs,
     * so onCreateView must not run before it.
     */
    private Permission.Presenter permissionPresenter;
    /**
     * Captured in onCreateView so setBackButtonIcon can read the layout direction later.
     */
    private Configuration configuration;

    private TextView mainDescription;
    private Button nextButton;
    private Button backButton;
    private Button cancelButton;

    private LinearLayout phoneLayout;
    private LinearLayout storageLayout;
    private LinearLayout locationLayout;

    /**
     * Number of sections made visible so far in onCreateView; a section's divider is shown only
     * when an earlier section is already visible.
     */
    private int visibleSectionCount;
    /**
     * Cached result of DeviceInfo2.isSpecialMode; it picks which sections and which button bar are
     * shown.
     */
    private boolean compactMode;

    @Override
    public final void setPresenter(Permission.Presenter presenter) {
        // Sets both fields in one step so the base fragment and this class work with one
        // presenter.
        basePresenter = this.permissionPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.logVerbose("PermissionFragment", "onCreateView");

        // A restored fragment builds no view: null is returned and none of the setup below runs.
        if (savedInstanceState != null) {
            return null;
        }

        // Every later step needs the activity for strings, drawables and device checks, so without
        // one no view is built.
        if (getAliveActivity() == null) {
            return null;
        }

        compactMode = DeviceInfo2.isSpecialMode(getAliveActivity());
        // Reset so that a second onCreateView does not keep counting sections from an earlier
        // view.
        visibleSectionCount = 0;
        configuration = getResources().getConfiguration();
        View layout = inflater.inflate(R.layout.layout_setupwizard_permission, container, false);

        TextView title = layout.findViewById(R.id.title);
        title.setText(getAliveActivity().getString(R.string.permissions_for_samsungapps_and_services,
                AppNameUtil.getAppLabel(getAliveActivity())));

        RelativeLayout baseFrame = layout.findViewById(R.id.setupwizard_permission_frame);
        // Top padding equal to the status bar height keeps the content below the status bar.
        baseFrame.setPadding(0, DeviceInfo2.getStatusBarHeight(), 0, 0);

        mainDescription = layout.findViewById(R.id.textview_setupwizard_permission_main_description);
        mainDescription.setText(getAliveActivity().getString(R.string.setupwizard_permission_main_description,
                AppNameUtil.getAppLabel(getAliveActivity())));

        String readableName;

        // Forced on in compact mode, otherwise shown only when the presenter says the phone
        // permission is needed; the title becomes the system's permission group name when one is
        // found, and the layout's own text stays if the name is null or empty.
        if (compactMode || permissionPresenter.isPhoneRequired()) {
            phoneLayout = layout.findViewById(R.id.permission_phone_layout);
            phoneLayout.setVisibility(View.VISIBLE);
            TextView phoneTitle = phoneLayout.findViewById(R.id.title_phone);
            readableName = PermissionUtil.getPermissionGroupName(getAliveActivity(), "android.permission.READ_PHONE_STATE");
            if (!Strings.isNullOrEmpty(readableName)) {
                phoneTitle.setText(readableName);
            }
            visibleSectionCount += 1;
        }

        if (compactMode || permissionPresenter.isStorageRequired()) {
            // Example: with phone hidden and storage shown, the count is still 0 here, so no
            // divider appears above storage and the count then becomes 1.
            if (visibleSectionCount > 0) {
                View divider = layout.findViewById(R.id.permission_storage_layout_divider);
                divider.setVisibility(View.VISIBLE);
            }
            storageLayout = layout.findViewById(R.id.permission_storage_layout);
            storageLayout.setVisibility(View.VISIBLE);
            TextView storageTitle = storageLayout.findViewById(R.id.title_storage);
            readableName = PermissionUtil.getPermissionGroupName(getAliveActivity(), "android.permission.READ_EXTERNAL_STORAGE");
            if (!Strings.isNullOrEmpty(readableName)) {
                storageTitle.setText(readableName);
            }
            visibleSectionCount += 1;
        }

        // Never shown in compact mode. Example: not compact, phone off, storage and location on
        // gives a count of 1 here, so the location divider shows; the count is not raised
        // afterwards since no section follows.
        if (!compactMode && permissionPresenter.isLocationRequired()) {
            if (visibleSectionCount > 0) {
                View divider = layout.findViewById(R.id.permission_location_layout_divider);
                divider.setVisibility(View.VISIBLE);
            }
            locationLayout = layout.findViewById(R.id.permission_location_layout);
            locationLayout.setVisibility(View.VISIBLE);
            TextView locationTitle = locationLayout.findViewById(R.id.title_location);
            readableName = PermissionUtil.getPermissionGroupName(getAliveActivity(), "android.permission.ACCESS_FINE_LOCATION");
            if (!Strings.isNullOrEmpty(readableName)) {
                locationTitle.setText(readableName);
            }
        }

        LinearLayout nextLayout = layout.findViewById(R.id.layout_button_next);
        LinearLayout continueLayout = layout.findViewById(R.id.layout_button_continue);

        // Normal mode uses the next bar with the next and back2 buttons; compact mode uses the
        // continue bar with continue, cancel and back, and is the only branch that assigns
        // cancelButton.
        if (!compactMode) {
            nextLayout.setVisibility(View.VISIBLE);
            continueLayout.setVisibility(View.GONE);

            nextButton = layout.findViewById(R.id.toolbar_next);
            backButton = layout.findViewById(R.id.toolbar_back2);
        } else {
            nextLayout.setVisibility(View.GONE);
            continueLayout.setVisibility(View.VISIBLE);

            nextButton = layout.findViewById(R.id.toolbar_continue);
            cancelButton = layout.findViewById(R.id.toolbar_cancel);
            backButton = layout.findViewById(R.id.toolbar_back);
        }

        Drawable icon = getAliveActivity().getDrawable(R.drawable.tw_btn_icon_previous_mtrl);
        icon.setColorFilter(AppContextHolder.getContext().getColor(R.color.setupwizard_splash_color), PorterDuff.Mode.SRC_IN);

        if (!compactMode) {
            setBackButtonIcon(true);
            setBackButtonIcon(false);
        }

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // cancelButton is assigned only in compact mode, so it can be null here.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        return layout;
    }

    /**
     * In a right-to-left layout and with next false, puts the tw_btn_icon_next_mtrl drawable at
     * the back button's start edge at full opacity (alpha 255); otherwise the button is left
     * unchanged. Needs configuration and backButton set by onCreateView first.
     */
    private void setBackButtonIcon(boolean next) {
        Context context = getContext();

        if (!next && configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            Drawable icon = context.getDrawable(R.drawable.tw_btn_icon_next_mtrl);
            icon.setAlpha(255);
            backButton.setCompoundDrawablesRelativeWithIntrinsicBounds(icon,null,null,null);
        }
    }

    /**
     * Next and continue submit the permission choice through the presenter before sharing the
     * navigation call with back, back2 and cancel; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Logger2.logVerbose("PermissionFragment", "onClick () " + getResources().getResourceName(id));

        switch (id) {
            case R.id.toolbar_continue:
            case R.id.toolbar_next:
                permissionPresenter.submit();
                // falls through to move on like the other buttons
            case R.id.toolbar_back:
            case R.id.toolbar_back2:
            case R.id.toolbar_cancel:
                showFragment(3, true);
            default:
                break;
        }
    }
}
