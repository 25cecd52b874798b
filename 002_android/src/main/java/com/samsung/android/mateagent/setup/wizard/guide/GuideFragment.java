/*
 * Renders the guide step of the setup wizard from a presenter-supplied outcome state and handles
 * its buttons. The presenter pushes the background path and description into fields through
 * setImagePath and setDescription. onCreateView reads those fields along with a one-time snapshot
 * of the state, so both calls must come first for the image and text to appear. Clicks land in
 * onClickDebounced; the start button goes back to the presenter, which answers through the
 * launcher check, showRequiredAction or navigateAfterGuide.
 */
package com.samsung.android.mateagent.setup.wizard.guide;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.appinstall.PackageManagerHelper;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.wifi.WifiConnector;
import com.samsung.android.mateagent.common.wifi.WifiCredential;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.setting.ContactUs;
import com.samsung.android.mateagent.setup.wizard.BaseFragment;
import com.samsung.android.mateagent.setup.wizard.SetupWizard;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.DrawableLoader;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.List;

public class GuideFragment extends BaseFragment implements Guide.View {

    private CheckBox exitCheckBox;
    private TextView exitDescription;
    private TextView spMessage;
    private TextView registerCount;
    private TextView excessTerms;

    /**
     * Holds the same object as basePresenter, typed as Guide.Presenter so the guide-specific calls
     * are available.
     */
    private Guide.Presenter presenter2;
    private String imagePath;
    private Button startButton;
    private Button exitButton;
    private Button okButton;
    private ImageView cpBackground;
    private String description;
    /**
     * Snapshot taken in onCreateView; both the layout switch and the click handling read this
     * copy, not the presenter's current state.
     */
    private Guide.GuideState guideState;

    /**
     * True when the content type is exactly "de"; together with registrationLimited it chooses how
     * the background image is loaded.
     */
    private boolean germanContent;
    private boolean registrationLimited;
    private TextView excessContactUs;
    private View legalDivider;

    @Override
    public final void setPresenter(Guide.Presenter presenter) {
        basePresenter = presenter2 = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored instances are not rebuilt here
        if (null != savedInstanceState) {
            // With a saved state no widget is looked up and guideState is not read from the
            // presenter.
            return null;
        }
        guideState = presenter2.getGuideState();
        View view = inflater.inflate(R.layout.layout_setupwizard_guide, container, false);

        cpBackground = (ImageView) view.findViewById(R.id.sw_guide_cp_bg);
        spMessage = (TextView) view.findViewById(R.id.sw_sp_msg);
        registerCount = (TextView) view.findViewById(R.id.sw_register_count);
        excessTerms = (TextView) view.findViewById(R.id.sw_guide_excess_terms);
        exitCheckBox = (CheckBox) view.findViewById(R.id.sw_setupwizard_exit_checkbox);
        exitDescription = (TextView) view.findViewById(R.id.sw_setupwizard_exit_description);
        excessContactUs = (TextView) view.findViewById(R.id.sw_guide_excess_contac_us);
        germanContent = presenter2.getContentType().equals("de");
        registrationLimited = presenter2.isRegistrationLimited();

        Activity activity = getAliveActivity();
        // Point stays null when the activity is gone, and then no background is set at all.
        Point point = null;
        if (activity != null) {
            point = DeviceInfo2.getDisplaySize(activity);
        }
        if (point != null) {
            if (germanContent || registrationLimited) {
                // Failures from the loader are only logged, and the image view is left empty.
                try {
                    cpBackground.setImageDrawable(DrawableLoader.loadDrawable(activity.getApplicationContext(), imagePath));
                } catch (Exception e) {
                    Logger2.error("GuideFragment", e.getLocalizedMessage());
                }
            } else {
                // Other content decodes the file scaled to the display size, e.g. 1080 by 2220,
                // and sets it as the view background rather than its image.
                cpBackground.setBackground(new BitmapDrawable(getResources(), DrawableLoader.decodeBitmap(imagePath, point.x, point.y)));
            }
        }
        startButton = (Button) view.findViewById(R.id.toolbar_start);
        exitButton = (Button) view.findViewById(R.id.toolbar_exit);
        okButton = (Button) view.findViewById(R.id.toolbar_ok);

        legalDivider = view.findViewById(R.id.legal_divider);

        // Failure states share one layout with an OK button and an optional exit checkbox; the
        // success states show the description with start and exit buttons.
        switch (guideState) {
            case FAILURE_ACCESSORY_USAGE_EXCESS:
            case FAILURE_SERVICE_NOT_AVAILABLE_BY_COUNTRY:
            case FAILURE_WRONG_RESPONSE:
                // The usage-excess text is a format template filled with the limit, e.g. a limit
                // of 5 puts 5 into its placeholder; this case also underlines and shows the
                // contact link and hides the legal divider.
                if (guideState == Guide.GuideState.FAILURE_ACCESSORY_USAGE_EXCESS) {
                    final int registrationLimit = presenter2.getRegistrationLimit();
                    excessTerms.setText(String.format(getDescriptionText(), registrationLimit));
                    excessContactUs.setPaintFlags(excessContactUs.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    excessContactUs.setVisibility(View.VISIBLE);
                    legalDivider.setVisibility(View.GONE);
                } else {
                    // getDescriptionText has no case for FAILURE_WRONG_RESPONSE, so null is passed
                    // here in that state.
                    excessTerms.setText(getDescriptionText());
                }
                // The exit checkbox and its label appear only when MateData.isType3 is false for
                // the service type.
                if (!isServiceRestricted()) {
                    exitCheckBox.setVisibility(View.VISIBLE);
                    exitDescription.setVisibility(View.VISIBLE);

                    exitCheckBox.setOnClickListener(this);
                    exitDescription.setOnClickListener(this);
                }

                excessTerms.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);
                okButton.setOnClickListener(this);
                // The contact-us listener is attached in all three failure states; only the excess
                // branch above makes the link visible.
                excessContactUs.setOnClickListener(this);
                break;
            case SUCCESS:
            case SUCCESS_UNLIMITED_REGISTRATION:
                spMessage.setText(getDescriptionText());
                spMessage.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
                startButton.setOnClickListener(this);
                exitButton.setOnClickListener(this);
                break;
            case SUCCESS_LIMITED_REGISTRATION:
            case SUCCESS_EXISTING_REGISTRATION:
                // Shows the slots left before the limit, e.g. limit 5 with 3 registered formats as
                // 2 and 5; both values come from the presenter's last received data.
                int registrationLimit = presenter2.getRegistrationLimit();
                int registeredCount = presenter2.getRegisteredCount();
                spMessage.setText(getDescriptionText());
                spMessage.setVisibility(View.VISIBLE);
                registerCount.setVisibility(View.VISIBLE);
                registerCount.setText(String.format(getString(R.string.setupwizard_device_registration_remaining),
                        registrationLimit - registeredCount, registrationLimit));
                okButton.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
                startButton.setOnClickListener(this);
                exitButton.setOnClickListener(this);
                break;
            case NONE:
            default:
                break;
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the presenter-supplied description for every success state, a resource string for
     * the excess and country failures, and null for FAILURE_WRONG_RESPONSE and NONE.
     */
    private String getDescriptionText() {
        String result = null;

        switch (guideState) {
            case SUCCESS:
            case SUCCESS_EXISTING_REGISTRATION:
            case SUCCESS_LIMITED_REGISTRATION:
            case SUCCESS_UNLIMITED_REGISTRATION:
                result = description;
                break;

            case FAILURE_ACCESSORY_USAGE_EXCESS:
                result = getString(R.string.setupwizard_guide_excess_terms);
                break;
            case FAILURE_SERVICE_NOT_AVAILABLE_BY_COUNTRY:
                result = (DeviceInfo2.isTablet()) ?
                        getString(R.string.this_service_is_not_available_in_your_tablet) :
                        getString(R.string.this_service_is_not_available_in_your_phone);
                break;
            case NONE:
            default:
                break;
        }

        return result;
    }

    @Override
    public final void onClickDebounced(android.view.View v) {
        switch (v.getId()) {
            case R.id.sw_setupwizard_exit_description:
                // Tapping the label toggles the checkbox, so label and box act as one control.
                exitCheckBox.setChecked(!exitCheckBox.isChecked());
                break;

            case R.id.toolbar_ok:
            case R.id.toolbar_finish:
                // For the country failure a checked box opens dialog 25 and breaks out without
                // finishing; the null checks cover a fragment whose view was never built.
                if (guideState == Guide.GuideState.FAILURE_SERVICE_NOT_AVAILABLE_BY_COUNTRY &&
                        exitCheckBox != null && exitCheckBox.isChecked()) {
                    showDialogWithArgs(25, null);
                    break;
                }
                // In the other states a checked box first saves WRITE_ON_DB_REQUIRED and sets the
                // wizard state WRITING_FAILED_NO_SHOW_SETUPWIZARD, then finishes; an unchecked box
                // only finishes.
                if (exitCheckBox != null && exitCheckBox.isChecked()) {
                    presenter2.saveSetupState(SetupCompleteState.WRITE_ON_DB_REQUIRED);
                    setWizardState(SetupWizard.State.WRITING_FAILED_NO_SHOW_SETUPWIZARD);
                }
                finish();
                break;

            case R.id.toolbar_start:
                // The presenter checks the default launcher and calls back into showRequiredAction
                // or navigateAfterGuide.
                presenter2.proceedSetup();
                break;

            case R.id.toolbar_exit:
                // Restricted service types get dialog 9 and others get dialog 24, following the
                // same isType3 rule as the exit checkbox.
                if (isServiceRestricted()) {
                    showDialogWithArgs(9, null);
                } else {
                    showDialogWithArgs(24, null);
                }
                break;

            case R.id.sw_guide_excess_contac_us:
                ContactUs.launchContactUs(getContext());
                break;
            default:
                break;
        }
    }

    @Override
    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public final void setAccessoryList(List<WifiCredential> wifiAPList) {
        // The device name is the service id in hex; this call touches no widget, so it does not
        // depend on onCreateView having run.
        final String deviceName = presenter2.getDeviceName();
        WifiConnector.connectWifi2(wifiAPList, deviceName);
    }

    @Override
    public final void setDescription(String description) {
        this.description = description;
    }

    private boolean isServiceRestricted() {
        return MateData.isType3(presenter2.getServiceType());
    }

    @Override
    public final void showRequiredAction() {
        showDialogWithArgs(18, null);
    }

    @Override
    public final boolean isDefaultLauncherTouchWiz() {
        Context context = getContext();
        // The launcher component that the current home activity is compared with.
        ComponentName componentName = new ComponentName("com.sec.android.app.launcher",
                "com.sec.android.app.launcher.activities.LauncherActivity");
        ComponentName homeActivity = PackageManagerHelper.getHomeActivity(context);
        Logger2.debug("PackageUtil", "isTouchWizSetAsDefault :", homeActivity);
        // An unresolved home activity counts as a match, so setup proceeds instead of showing the
        // required-action dialog.
        return homeActivity == null || homeActivity.equals(componentName);
    }

    @Override
    public final void navigateAfterGuide() {
        final Activity activity = getAliveActivity();
        if (activity == null) {
            return;
        }

        // Preview data selects wizard fragment 2, otherwise 3; the host activity must implement
        // SetupWizard.FragmentChanger or the cast throws.
        if (presenter2.isPreview()) {
            ((SetupWizard.FragmentChanger) activity).showFragment(2);
        } else {
            ((SetupWizard.FragmentChanger) activity).showFragment(3);
        }
    }
}
