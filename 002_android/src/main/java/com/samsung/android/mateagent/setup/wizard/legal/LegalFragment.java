/*
 * Shows the setup wizard's legal-consent screen and passes the user's choices to a
 * Legal.Presenter. onCreateView picks one of five region layouts (Korea, China, GDPR-or-Brazil,
 * Turkey, default), binds only the rows that layout has, and seeds them from presenter state.
 * Clicks go through onClick, which writes optional consents into the presenter and then recomputes
 * the all-accept box and the Next button with updateAllCheck and updateNextButton. Next either
 * moves to another wizard page or asks the presenter for a permission check, and the presenter
 * answers through showPermissionCheck, the progress methods and the error methods. The region
 * flags and the nullable view fields are shared state that every later method branches on.
 */
package com.samsung.android.mateagent.setup.wizard.legal;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.PermissionUtil;
import com.samsung.android.mateagent.common.util.WeatherUtil;
import com.samsung.android.mateagent.setup.wizard.BaseFragment;
import com.samsung.android.mateagent.setup.wizard.SetupWizard;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.widgets.ErasingDialog;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.SecurityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * View half of the legal screen. The presenter must be set through setPresenter before
 * onCreateView runs, because view creation reads its agreement flags.
 */
public class LegalFragment extends BaseFragment implements Legal.View {

    private static final String TAG = "LegalFragment";
    Legal.Presenter presenter;
    /**
     * Which of these fields get bound depends on the region layout. Rows the layout lacks leave
     * their fields null, so later code tests for null or visibility before using them.
     */
    private CheckBox termsCheck, crossBorderCheck, personalInfoCheck, privacyCheck, collectionCheck;
    private CheckBox antAcceptCheck, posCheck, allAcceptCheck, themesCheck;
    private TextView allAcceptText, crossBorderText, personalInfoText, privacyText, termsText, themesText;

    /**
     * Verifying dialog created by showRegistering. onResume leaves the controls alone while it is
     * showing.
     */
    private ErasingDialog progressDialog;
    private TextView collectionText;
    private TextView termsDetails, crossBorderDetails, privacyDetails, personalInfoDetails, collectionDetails;
    private TextView posDetails, posAcceptText, antAcceptText;
    private Button nextButton, backButton;
    private ViewStub legalStub;
    private Context mContext;
    /**
     * isGdpr is also true on Brazil devices. The other three flags are only evaluated when isGdpr
     * is false, so on a GDPR device they all stay false.
     */
    private boolean isGdpr, isChina, isKorea, isTurkey;

    @Override
    public final void setPresenter(Legal.Presenter presenter) {
        Logger2.logVerbose(TAG, "setPresenter()");
        this.presenter = (Legal.Presenter) presenter;
        basePresenter = this.presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null saved state means the system is recreating the fragment. In that case no view
        // is returned and none of the binding below runs.
        if (savedInstanceState != null) {
            return null;
        }
        // Captured here and used later by the click, label and permission code, all of which
        // assume onCreateView has already run.
        mContext = getContext();
        View view = inflater.inflate(R.layout.layout_setupwizard_legal, container, false);
        RelativeLayout frame = view.findViewById(R.id.setupwizard_legal_frame);
        // Top padding equal to the status bar height keeps the content below the status bar.
        frame.setPadding(0, DeviceInfo2.getStatusBarHeight(), 0, 0);

        isGdpr = DeviceInfo2.isGdprCountry(getAliveActivity()) || DeviceInfo2.isBrazilDevice(getAliveActivity());
        if (!isGdpr) {
            isChina = SecurityUtils.isChinaMatched(getAliveActivity());
            isKorea = DeviceInfo2.isKoreaDevice(getAliveActivity());
            isTurkey = DeviceInfo2.isTurkeyDevice(getAliveActivity());
        }

        // The layout is chosen in the order Korea, China, GDPR, Turkey, default. setLayoutResource
        // must come before inflate, which replaces the stub with the chosen layout.
        ViewStub viewStub = view.findViewById(R.id.setupwizard_legal_main);
        legalStub = viewStub;
        if (isKorea) {
            viewStub.setLayoutResource(R.layout.layout_setupwizard_legal_korea);

            ViewStub mainStub = view.findViewById(R.id.setupwizard_legal_main);
            mainStub.inflate();
        } else if (isChina) {
            viewStub.setLayoutResource(R.layout.layout_setupwizard_legal_china);

            ViewStub mainStub = view.findViewById(R.id.setupwizard_legal_main);
            mainStub.inflate();
        } else if (isGdpr) {
            viewStub.setLayoutResource(R.layout.layout_setupwizard_legal_gdpr);

            ViewStub mainStub = view.findViewById(R.id.setupwizard_legal_main);
            mainStub.inflate();
        } else if (isTurkey) {
            viewStub.setLayoutResource(R.layout.layout_setupwizard_legal_tur);

            ViewStub mainStub = view.findViewById(R.id.setupwizard_legal_main);
            mainStub.inflate();
        } else {
            viewStub.setLayoutResource(R.layout.layout_setupwizard_legal_main);

            ViewStub mainStub = view.findViewById(R.id.setupwizard_legal_main);
            mainStub.inflate();
        }
        // Binds the terms and ant views for every non-China layout. It has to run before the
        // region branches, because initAntAccept, updateAllCheck and setAllCheckBoxes read
        // antAcceptCheck and termsCheck.
        initMainViewForDefault(view);

        if (isGdpr) {
            // GDPR has a single link range, located by searching the formatted sentence for the
            // privacy-notice text. Passing 0, 0 for the second range makes setLinkedText attach
            // the privacy-link span to it.
            String privacyNotice = getString(R.string.privacy_notice);
            String line1 = getString(R.string.legal_your_data_will_be_used_according_to_our, privacyNotice);
            int start = line1.indexOf(privacyNotice);
            int end = start + privacyNotice.length();
            setLinkedText(view, line1, start, end, 0, 0);

            // The ant row appears only when the presenter reports storage or phone agreement.
            if (presenter.isStorageAgreed() || presenter.isPhoneAgreed()) {
                initAntAccept(view);
            }

            // The all-accept row is wired only once initAntAccept has made the ant checkbox
            // visible. Otherwise allAcceptCheck stays null and updateAllCheck returns early.
            if (antAcceptCheck.getVisibility() == View.VISIBLE) {
                initAllAccept(view);
            }

        } else if (isTurkey) {
            String template = getString(R.string.legal_check_our_privacy_notice_to_see);
            String line1 = String.format(template, "", "");
            // each placeholder is four characters long and is replaced by an empty string
            int start = template.indexOf("%1$s");
            // Indexes before the first placeholder are unchanged; later ones move left by four.
            // Example: with "%1$s" at 10 and "%2$s" at 24 in the template, the link covers 10 to
            // 20 in the formatted line.
            int end = template.indexOf("%2$s") - 4;

            // Turkey adds a cross-border row, which becomes required for Next in updateNextButton.
            initCrossBorderTransfer(view);

            setLinkedText(view, line1, start, end, 0, 0);

            if (presenter.isStorageAgreed() || presenter.isPhoneAgreed()) {
                initAntAccept(view);
            }

            if (antAcceptCheck.getVisibility() == View.VISIBLE) {
                initAllAccept(view);
            }

        } else if (isChina) {
            String template = getString(R.string.legal_check_our_privacy_notice_and_terms_and_conditions);
            String line1 = String.format(template, "", "", "", "");
            // each placeholder is four characters long and is replaced by an empty string
            int start1 = template.indexOf("%1$s");
            int end1 = template.indexOf("%2$s") - 4;
            // The second range has two placeholders before its start and three before its end, so
            // it shifts by eight and twelve. Example: "%3$s" at 40 and "%4$s" at 60 give a range
            // of 32 to 48.
            int start2 = template.indexOf("%3$s") - 4 - 4;
            int end2 = template.indexOf("%4$s") - 4 - 4 - 4;

            // The collection row starts from presenter.isCollection(), and its clicks feed
            // setAgreeMarketing.
            collectionCheck = view.findViewById(R.id.checkbox_collection_and_user_of_personal_info_accept);
            collectionText = view.findViewById(R.id.textview_collection_and_user_of_personal_info_accept);
            collectionDetails = view.findViewById(R.id.textview_collection_and_user_of_personal_info_details_chn);
            collectionDetails.setPaintFlags(collectionDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            collectionText.setOnClickListener(this);
            collectionCheck.setOnClickListener(this);
            collectionCheck.setChecked(presenter.isCollection());
            collectionDetails.setOnClickListener(this);

            initCrossBorderTransfer(view);

            // Because start2 is positive here, setLinkedText swaps the spans: the first range
            // opens the terms link and the second opens the privacy link.
            setLinkedText(view, line1, start1, end1, start2, end2);

            initPersonalInfoConsent(view);

            themesCheck = view.findViewById(R.id.checkbox_include_themes_accept);
            themesText = view.findViewById(R.id.textview_include_themes_accept);
            // The themes row is shown only when phone agreement is held. When its visibility is
            // left as GONE, updateAllCheck and updateNextButton treat it as satisfied.
            if (presenter.isPhoneAgreed()) {
                view.findViewById(R.id.include_themes_accept_layout).setVisibility(View.VISIBLE);
                themesCheck.setChecked(presenter.isMarketingAgreed());
                themesCheck.setVisibility(View.VISIBLE);
                themesText.setVisibility(View.VISIBLE);
                themesCheck.setOnClickListener(this);
                themesText.setOnClickListener(this);
            }

            // China, Korea and the default layout always get the all-accept row; GDPR and Turkey
            // get it only together with the ant row.
            initAllAccept(view);
        } else if (isKorea) {
            initPersonalInfoConsent(view);

            if (presenter.isStorageAgreed() || presenter.isPhoneAgreed()) {
                initAntAccept(view);
            }

            initAllAccept(view);
        } else {
            // Only the default layout has a privacy-notice checkbox, and updateNextButton requires
            // it there.
            privacyCheck = view.findViewById(R.id.checkbox_privacy_notice_accept);
            privacyText = view.findViewById(R.id.textview_privacy_notice_accept);
            privacyDetails = view.findViewById(R.id.textview_privacy_notice_details);
            privacyDetails.setPaintFlags(privacyDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyCheck.setOnClickListener(this);
            privacyText.setOnClickListener(this);
            privacyDetails.setOnClickListener(this);

            if (presenter.isStorageAgreed() || presenter.isPhoneAgreed()) {
                initAntAccept(view);
            }

            initAllAccept(view);
        }

        // Outside China the POS row appears only when the presenter needs a preview. Its initial
        // state mirrors isWifiOnly, and it never gates the Next button.
        if (!isChina) {
            posCheck = view.findViewById(R.id.checkbox_pos_accept);
            posAcceptText = view.findViewById(R.id.textview_pos_accept);
            if (presenter.isPreviewRequired()) {
                view.findViewById(R.id.pos_accept_layout).setVisibility(View.VISIBLE);
                posCheck.setChecked(presenter.isWifiOnly());
                posCheck.setVisibility(View.VISIBLE);
                posAcceptText.setVisibility(View.VISIBLE);
                posCheck.setOnClickListener(this);
                posAcceptText.setOnClickListener(this);

                posDetails = view.findViewById(R.id.textview_pos_details);
                posDetails.setPaintFlags(posDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                posDetails.setVisibility(View.VISIBLE);
                posDetails.setOnClickListener(this);
            }
        }

        nextButton = view.findViewById(R.id.toolbar_next);
        backButton = view.findViewById(R.id.toolbar_back);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // While the presenter is mid permission check, every row and both toolbar buttons are
        // locked. setBackButtonEnabled runs last because showPermissionDenied always re-enables
        // Back.
        if (presenter.isCheckingPermission()) {
            setEnableCheckButton(false);
            showPermissionDenied(false);
            setBackButtonEnabled(false);
        }

        return view;
    }

    /**
     * Binds the all-accept row, sizes the divider by screen density and starts the box unchecked.
     * onResume later recomputes the box from the individual rows.
     */
    private void initAllAccept(View view) {
        allAcceptCheck = view.findViewById(R.id.checkbox_all_accept);
        allAcceptText = view.findViewById(R.id.textview_all_accept);
        allAcceptCheck.setOnClickListener(this);
        allAcceptText.setOnClickListener(this);

        updateDividerHeight(view);
        allAcceptCheck.setVisibility(View.VISIBLE);
        allAcceptText.setVisibility(View.VISIBLE);
        allAcceptCheck.setChecked(false);
        allAcceptText.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the personal-information row. In China its label is replaced and no details link is
     * bound, so personalInfoDetails stays null there.
     */
    private void initPersonalInfoConsent(View view) {
        personalInfoCheck = view.findViewById(R.id.checkbox_personal_information_consent_accept);
        personalInfoText = view.findViewById(R.id.textview_personal_information_consent_accept);
        if (isChina) {
            personalInfoText.setText(mContext.getString(R.string.legal_i_am_at_least_14_years_old_chn));
        } else {
            personalInfoDetails = view.findViewById(R.id.textview_personal_information_consent_details);
            personalInfoDetails.setPaintFlags(personalInfoDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            personalInfoDetails.setOnClickListener(this);
        }
        personalInfoCheck.setOnClickListener(this);
        personalInfoText.setOnClickListener(this);
    }

    /**
     * Shows the ant row and picks its label from accessory, storage and phone agreement; every
     * caller invokes it only when storage or phone is agreed. Example: outside GDPR and Korea,
     * with accessory and storage agreed and phone not, the label is legal_install_app_agree_ble.
     */
    private void initAntAccept(View view) {
        view.findViewById(R.id.include_ant_accept_layout).setVisibility(View.VISIBLE);
        String line;
        if (isGdpr) {
            // In GDPR the label depends only on accessory agreement; storage and phone are
            // ignored.
            if (presenter.isAccessoryAgreed()) {
                line = getString(R.string.legal_include_app_theme_agreement_with_ble);
            } else {
                line = getString(R.string.legal_include_app_theme_agree);
            }
        } else if (isKorea) {
            // Korea with accessory agreed has only two labels: apps-only when storage is agreed
            // without phone, and app-and-theme otherwise.
            if (presenter.isAccessoryAgreed()) {
                if (presenter.isStorageAgreed() && !presenter.isPhoneAgreed()) {
                    line = getString(R.string.legal_install_and_update_apps_agree);
                } else {
                    line = getString(R.string.legal_install_and_update_app_and_theme_agree);
                }
            } else {
                if (!presenter.isStorageAgreed() && presenter.isPhoneAgreed()) {
                    line = getString(R.string.legal_install_theme_agree);
                } else if (presenter.isStorageAgreed() && !presenter.isPhoneAgreed()) {
                    line = getString(R.string.legal_install_app_agree);
                } else {
                    line = getString(R.string.legal_install_app_and_theme_agree);
                }
            }
        } else {
            if (presenter.isAccessoryAgreed()) {
                if (!presenter.isStorageAgreed() && presenter.isPhoneAgreed()) {
                    line = getString(R.string.legal_install_theme_agree_ble);
                } else if (presenter.isStorageAgreed() && !presenter.isPhoneAgreed()) {
                    line = getString(R.string.legal_install_app_agree_ble);
                } else {
                    line = getString(R.string.legal_install_app_and_theme_agree_ble);
                }
            } else {
                if (!presenter.isStorageAgreed() && presenter.isPhoneAgreed()) {
                    line = getString(R.string.legal_install_theme_agree);
                } else if (presenter.isStorageAgreed() && !presenter.isPhoneAgreed()) {
                    line = getString(R.string.legal_install_app_agree);
                } else {
                    line = getString(R.string.legal_install_app_and_theme_agree);
                }
            }
        }
        antAcceptText.setText(line);
        antAcceptText.setOnClickListener(this);

        antAcceptCheck.setOnClickListener(this);
        antAcceptCheck.setVisibility(View.VISIBLE);
        antAcceptText.setVisibility(View.VISIBLE);
        // The box starts from marketing agreement, while its clicks write location and accessory
        // agreement.
        antAcceptCheck.setChecked(presenter.isMarketingAgreed());
    }

    /**
     * Binds the cross-border row, using the China details view id in China. Its check mirrors
     * isSmsAgreed and its clicks feed setAgreeSms.
     */
    private void initCrossBorderTransfer(View view) {
        crossBorderCheck = view.findViewById(R.id.checkbox_cross_border_data_transfer_accept);
        crossBorderText = view.findViewById(R.id.textview_cross_border_data_transfer_accept);
        if (isChina) {
            crossBorderDetails = view.findViewById(R.id.textview_cross_border_data_transfer_details_chn);
        } else {
            crossBorderDetails = view.findViewById(R.id.textview_cross_border_data_transfer_details);
        }
        crossBorderDetails.setPaintFlags(crossBorderDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        crossBorderText.setOnClickListener(this);
        crossBorderCheck.setOnClickListener(this);
        crossBorderCheck.setChecked(presenter.isSmsAgreed());
        crossBorderDetails.setOnClickListener(this);
    }

    /**
     * Skipped in China, whose layout has no terms row; there termsCheck, termsText, antAcceptCheck
     * and antAcceptText all stay null.
     */
    private void initMainViewForDefault(View view) {
        Logger2.logWarnNoFile(TAG, "initMainViewForDefault");
        if (!isChina) {
            termsCheck = view.findViewById(R.id.checkbox_terms_and_conditions_accept);
            termsText = view.findViewById(R.id.textview_terms_and_conditions_accept);
            termsDetails = view.findViewById(R.id.textview_terms_and_conditions_details);
            termsDetails.setPaintFlags(termsDetails.getPaintFlags() |
                    Paint.UNDERLINE_TEXT_FLAG);
            termsCheck.setOnClickListener(this);
            termsText.setOnClickListener(this);
            termsDetails.setOnClickListener(this);
            antAcceptCheck = view.findViewById(R.id.checkbox_include_ant_accept);
            antAcceptText = view.findViewById(R.id.textview_include_ant_accept);
        }
    }

    /**
     * Builds the description text with one or two clickable ranges. When tStart is 0, the single
     * range pStart..pEnd opens the privacy link. When tStart is positive, pStart..pEnd opens the
     * terms link and tStart..tEnd opens the privacy link. Every range also gets the details link
     * colour.
     */
    private void setLinkedText(View view, String original, int pStart, int pEnd, int tStart, int tEnd) {
        String privacyNotice = getString(R.string.privacy_notice);
        TextView textView = view.findViewById(R.id.textview_privacy_notice_desc);
        ClickableSpan privacyLinkClick = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                textView.invalidate();
            }

            @Override
            public void onClick(View widget) {
                presenter.openStorageLink(privacyNotice);
            }
        };

        String termsAndConditions = getString(R.string.term_and_conditions);
        ClickableSpan tacLinkClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                presenter.openPhoneLink(termsAndConditions);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                textView.invalidate();
            }
        };

        final SpannableStringBuilder privacyNoticeSSB =
                new SpannableStringBuilder(original);
        // The choice of span for the first range is what produces the swap described above.
        privacyNoticeSSB.setSpan(tStart > 0 ? tacLinkClick : privacyLinkClick, pStart, pEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyNoticeSSB.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.setupwizard_legal_details_link_color)), pStart, pEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        if (tStart > 0) {
            privacyNoticeSSB.setSpan(privacyLinkClick, tStart, tEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyNoticeSSB.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.setupwizard_legal_details_link_color)), tStart, tEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        textView.setText(privacyNoticeSSB);
        textView.setLinkTextColor(mContext.getColor(R.color.setupwizard_legal_body_link_color));
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the ranges
        // are only coloured.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A density above 2.0 uses the more_xhdp divider height, and exactly 2.0 or below uses
     * below_xhdp. Example: density 3.0 picks more_xhdp, while 2.0 picks below_xhdp.
     */
    private void updateDividerHeight(View view) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;

        View divider = view.findViewById(R.id.legal_divider);
        if (density > 2.0) {
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.setupwizard_legal_divider_height_more_xhdp)));
        } else {
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.setupwizard_legal_divider_height_below_xhdp)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger2.logVerbose(TAG, "onResume");
        if (progressDialog == null || !progressDialog.isShowing()) {
            setBackButtonEnabled(true);
            setEnableCheckButton(true);
            updateAllCheck();
            updateNextButton();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger2.logVerbose(TAG, "onDestroy");
        dismissVerifying();
        if (progressDialog != null) {
            progressDialog = null;
        }
    }

    @Override
    public final void onClickDebounced(View view) {
        int id = view.getId();
        Logger2.logVerbose(TAG, "onClickSingle () " + getResources().getResourceName(id));

        switch (id) {
            case R.id.toolbar_back:
                showPermissionDenied(false);
                setBackButtonEnabled(false);
                setAllCheckBoxes(false);

                if (allAcceptCheck != null) {
                    allAcceptCheck.setChecked(false);
                }

                // In preview mode Back returns to page 2 through showFragment; otherwise it goes
                // to page 1.
                if (presenter.isPreview()) {
                    showFragment(2, true);
                } else {
                    changeFragment(1);
                }
                break;
            case R.id.toolbar_next:
                // Korea records which permissions are missing. The phone and storage flags are
                // only ever set to true here, while the location flag is set either way, following
                // isPosRequired.
                if (isKorea) {
                    boolean isChanged = false;
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        presenter.setNeedPhonePermission(true);
                    }

                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        presenter.setNeedStoragePermission(true);
                    }

                    if (isPosRequired() && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        presenter.setNeedLocationPermission(true);
                    } else {
                        presenter.setNeedLocationPermission(false);
                    }

                    // If any permission is needed, the pending request is cleared and the flow
                    // jumps to page 4 without running the in-page permission check.
                    if (presenter.isPermissionRequired()) {
                        presenter.clearPermissionRequest();
                        isChanged = true;
                    }
                    if (isChanged) {
                        changeFragment(4);
                        break;
                    }
                }
                // China skips the permission check and always goes to page 4. Other regions let
                // the presenter decide, which may lead back to showPermissionCheck.
                if (isChina) {
                    changeFragment(4);
                } else {
                    presenter.requestPermissionCheck();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Logger2.logVerbose(TAG, "onClick () " + getResources().getResourceName(id));

        switch (id) {
            // These required boxes have no presenter field; updateNextButton reads their state
            // directly.
            case R.id.checkbox_terms_and_conditions_accept:
            case R.id.checkbox_privacy_notice_accept:
            case R.id.checkbox_personal_information_consent_accept:
                updateAllCheck();
                updateNextButton();
                break;
            case R.id.checkbox_cross_border_data_transfer_accept:
                presenter.setAgreeSms(crossBorderCheck.isChecked());
                updateAllCheck();
                updateNextButton();
                break;
            case R.id.checkbox_collection_and_user_of_personal_info_accept:
                presenter.setAgreeMarketing(collectionCheck.isChecked());
                updateAllCheck();
                updateNextButton();
                break;
            case R.id.checkbox_include_themes_accept:
                updateAllCheck();
                updateNextButton();
                break;
            // No break: the text click flips the all-accept box and then falls into the checkbox
            // case, so both take the same path.
            case R.id.textview_all_accept:
                allAcceptCheck.setChecked(!allAcceptCheck.isChecked());
            case R.id.checkbox_all_accept:
                // All-accept also writes storage agreement and pushes its state into every visible
                // box. updateAllCheck is not called, since this box is itself the source.
                presenter.setAgreeStorage(allAcceptCheck.isChecked());
                if (allAcceptCheck.isChecked()) {
                    setAllCheckBoxes(true);
                } else {
                    setAllCheckBoxes(false);
                }
                updateNextButton();
                break;
            // POS changes affect only all-accept, because Next does not depend on POS.
            case R.id.checkbox_pos_accept:
                presenter.setWifiOnly(posCheck.isChecked());
                updateAllCheck();
                break;
            case R.id.textview_privacy_notice_details:
                // Details links pass their own visible text to the presenter as the title. Which
                // open method each one uses is fixed by its view id.
                presenter.openStorageLink(((TextView) view).getText().toString());
                break;
            case R.id.textview_terms_and_conditions_details:
                presenter.openPhoneLink(((TextView) view).getText().toString());
                break;
            case R.id.textview_privacy_notice_accept:
                privacyCheck.setChecked(!privacyCheck.isChecked());
                updateAllCheck();
                updateNextButton();
                break;
            case R.id.textview_terms_and_conditions_accept:
                termsCheck.setChecked(!termsCheck.isChecked());
                updateAllCheck();
                updateNextButton();
                break;
            case R.id.textview_collection_and_user_of_personal_info_details_chn:
                presenter.openLocationLink(((TextView) view).getText().toString());
                break;
            case R.id.textview_collection_and_user_of_personal_info_accept:
                collectionCheck.setChecked(!collectionCheck.isChecked());
                presenter.setAgreeMarketing(collectionCheck.isChecked());
                updateAllCheck();
                updateNextButton();
                break;
            case R.id.textview_cross_border_data_transfer_accept:
                crossBorderCheck.setChecked(!crossBorderCheck.isChecked());
                presenter.setAgreeSms(crossBorderCheck.isChecked());
                updateAllCheck();
                updateNextButton();
                break;
            case R.id.textview_include_themes_accept:
                themesCheck.setChecked(!themesCheck.isChecked());
                updateAllCheck();
                updateNextButton();
                break;
            case R.id.textview_pos_accept:
                posCheck.setChecked(!posCheck.isChecked());
                presenter.setWifiOnly(posCheck.isChecked());
                updateAllCheck();
                break;
            case R.id.textview_cross_border_data_transfer_details:
                presenter.openStorageLink(((TextView) view).getText().toString());
                break;
            case R.id.textview_cross_border_data_transfer_details_chn:
                presenter.openMarketingLink(((TextView) view).getText().toString());
                break;
            case R.id.textview_personal_information_consent_accept:
                personalInfoCheck.setChecked(!personalInfoCheck.isChecked());
                updateAllCheck();
                updateNextButton();
                break;
            case R.id.textview_personal_information_consent_details:
                presenter.openUrl(((TextView) view).getText().toString(), mContext);
                break;
            // Both ant ids share this case. Only the text click toggles the box; both then set
            // location and accessory agreement from it.
            case R.id.checkbox_include_ant_accept:
            case R.id.textview_include_ant_accept:
                if (id == R.id.textview_include_ant_accept) {
                    antAcceptCheck.setChecked(!antAcceptCheck.isChecked());
                }
                presenter.setAgreeLocation(antAcceptCheck.isChecked());
                presenter.setAccessoryAgreed(antAcceptCheck.isChecked());
                updateAllCheck();
                updateNextButton();
                break;
            case R.id.textview_pos_details:
                // Opens the location-use screen built by WeatherUtil rather than a legal link.
                startActivity(WeatherUtil.createUseLocationIntent(view.getContext(), true));
                break;
            default:
                super.onClick(view);
        }
    }

    /**
     * Sets each row the region shows to b and mirrors the optional ones into the presenter; terms
     * and personal info have no presenter field. In most branches an optional row is changed only
     * when visible, so a bulk accept writes no agreement for a row the user could not see.
     */
    private void setAllCheckBoxes(boolean b) {
        if (isChina) {
            if (collectionCheck != null) {
                collectionCheck.setChecked(b);
                presenter.setAgreeMarketing(b);
            }
            if (crossBorderCheck != null) {
                crossBorderCheck.setChecked(b);
                presenter.setAgreeSms(b);
            }
            // In China the themes row writes location agreement.
            if (themesCheck != null && themesCheck.getVisibility() == View.VISIBLE) {
                themesCheck.setChecked(b);
                presenter.setAgreeLocation(b);
            }
            personalInfoCheck.setChecked(b);
        } else if (isGdpr) {
            if (antAcceptCheck != null && antAcceptCheck.getVisibility() == View.VISIBLE) {
                antAcceptCheck.setChecked(b);
                presenter.setAgreeLocation(b);
                presenter.setAccessoryAgreed(b);
            }
            termsCheck.setChecked(b);
        } else if (isTurkey) {
            if (crossBorderCheck != null) {
                crossBorderCheck.setChecked(b);
                presenter.setAgreeSms(b);
            }
            if (antAcceptCheck != null && antAcceptCheck.getVisibility() == View.VISIBLE) {
                antAcceptCheck.setChecked(b);
                presenter.setAgreeLocation(b);
                presenter.setAccessoryAgreed(b);
            }
            termsCheck.setChecked(b);
        } else {
            termsCheck.setChecked(b);
            if (privacyCheck != null && privacyCheck.getVisibility() == View.VISIBLE) {
                privacyCheck.setChecked(b);
            }
            if (personalInfoCheck != null && personalInfoCheck.getVisibility() == View.VISIBLE) {
                personalInfoCheck.setChecked(b);
            }
            if (antAcceptCheck != null && antAcceptCheck.getVisibility() == View.VISIBLE) {
                antAcceptCheck.setChecked(b);
                presenter.setAgreeLocation(b);
                presenter.setAccessoryAgreed(b);
            } else if (themesCheck != null && themesCheck.getVisibility() == View.VISIBLE) {
                themesCheck.setChecked(b);
                presenter.setAgreeLocation(b);
            }
        }

        // POS is handled after the region branch for every region where it is visible, and it
        // writes the wifi-only setting.
        if (posCheck != null && posCheck.getVisibility() == View.VISIBLE) {
            posCheck.setChecked(b);
            presenter.setWifiOnly(b);
        }
    }

    @Override
    public final void showPermissionCheck() {
        Logger2.logVerbose(TAG, "checkPermission()");

        setEnableCheckButton(false);
        showPermissionDenied(false);
        setBackButtonEnabled(false);

        final List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Fine location joins the list only when isPosRequired reports POS or location use.
        if (isPosRequired()) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        final String[] ss = new String[permissionList.size()];
        permissionList.toArray(ss);

        if (!PermissionUtil.hasPermissions(getActivity(), ss)) {
            KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

            // on Android P the keyguard has to be dismissed before the permission dialog can be shown
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && km != null && (km.isKeyguardLocked() || km.isDeviceLocked())) {
                // Both success and error clear FLAG_SHOW_WHEN_LOCKED and go on to the request;
                // only cancellation stops the request.
                km.requestDismissKeyguard(getActivity(), new KeyguardManager.KeyguardDismissCallback() {
                    @Override
                    public void onDismissError() {
                        super.onDismissError();
                        Logger2.logVerbose(TAG, "onDismissError");
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                        requestPermissions(ss);
                    }

                    @Override
                    public void onDismissSucceeded() {
                        super.onDismissSucceeded();
                        Logger2.logVerbose(TAG, "onDismissSucceeded");
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                        requestPermissions(ss);
                    }

                    @Override
                    public void onDismissCancelled() {
                        super.onDismissCancelled();
                        Logger2.logVerbose(TAG, "onDismissCancelled");
                        setEnableCheckButton(true);
                        showPermissionDenied(true);
                        setBackButtonEnabled(true);
                        presenter.clearPermissionCheck();
                    }
                });
            } else {
                requestPermissions(ss);
            }
        } else {
            super.setWizardState(SetupWizard.State.SETUP_WIZARD);
            presenter.onPermissionResult(true);
        }
    }

    /**
     * Marks the wizard as waiting for a permission result before asking, using request code 0.
     */
    void requestPermissions(final String[] strings) {
        super.setWizardState(SetupWizard.State.PERMISSION_REQUESTED);
        ActivityCompat.requestPermissions(getActivity(), strings, 0);
    }

    @Override
    public final void showContent() {
        dismissVerifying();
        changeFragment(5);
    }

    /**
     * True outside China when the POS row is required and ticked, or when the presenter already
     * holds location agreement. It decides whether fine location is checked on Next and requested
     * in showPermissionCheck.
     */
    private boolean isPosRequired() {
        if (!isChina) {
            if (presenter.isPreviewRequired() && posCheck != null && posCheck.isChecked()) {
                return true;
            } else if (presenter.isLocationAgreed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void showPermissionDenied(boolean enable) {
        nextButton.setEnabled(enable);
        backButton.setEnabled(true);
    }

    @Override
    public final void showState(SetupWizard.State state) {
        super.setWizardState(state);
    }

    /**
     * Swaps Back's text to the dim colour along with disabling it, so the disabled state is also
     * visible.
     */
    private void setBackButtonEnabled(boolean enable) {
        if (enable) {
            backButton.setTextColor(mContext.getColor(R.color.setupwizard_legal_back_textview_text_color));
        } else {
            backButton.setTextColor(mContext.getColor(R.color.setupwizard_legal_back_textview_text_dim_color));
        }

        backButton.setEnabled(enable);
    }

    @Override
    public final void showLink(String link, String title) {
        Activity activity = getAliveActivity();
        if (activity != null) {
            LegalAgreement.getInstance();
            LegalAgreement.openLegalWebViewWithData(activity, link, title, presenter.getAccessoryData());
        }
    }

    /**
     * Locks Next while a request runs; hideProgress sets it from the boxes again.
     */
    @Override
    public final void showProgress() {
        nextButton.setEnabled(false);
    }

    @Override
    public final void hideProgress() {
        dismissVerifying();
        updateNextButton();
    }

    @Override
    public final void showRegistering() {
        Activity activity = getAliveActivity();
        if (activity == null) {
            Logger2.logWarnNoFile(TAG, "activity is invalid");
            return;
        }
        dismissVerifying();

        String line;
        if (DeviceInfo2.isTablet()) {
            line = activity.getString(R.string.verifying_tablet);
        } else {
            line = activity.getString(R.string.verifying_phone);
        }

        progressDialog = new ErasingDialog(activity);
        progressDialog.setText(line);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * A RuntimeException from dismiss, for example when the dialog's window is already detached,
     * is logged and swallowed. The field is not cleared here, so onResume relies on isShowing.
     */
    private void dismissVerifying() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException e) {
                Logger2.logWarnNoFile(TAG, e.toString());
            }
        }
    }

    @Override
    public final void dismissAllDialogs() {
        super.dismissAllDialogs();
    }

    /**
     * Derives all-accept from the rows. An optional row that is unchecked counts as done only when
     * it is GONE, so an INVISIBLE unchecked row still blocks it. Example: default region with
     * terms and privacy ticked and both ant and POS GONE gives a checked box. Regions without an
     * all-accept row return early.
     */
    private void updateAllCheck() {
        if (allAcceptCheck == null) {
            Logger2.logWarnNoFile(TAG, "mAllCheckAccept is null");
            return;
        }

        // China needs personal info, collection and cross-border, plus themes when shown; POS is
        // not bound there.
        if (isChina) {
            if (personalInfoCheck != null && personalInfoCheck.isChecked() &&
                    collectionCheck != null && collectionCheck.isChecked() &&
                    crossBorderCheck != null && crossBorderCheck.isChecked() &&
                    (themesCheck.isChecked() || themesCheck.getVisibility() == View.GONE)) {
                allAcceptCheck.setChecked(true);
            } else {
                allAcceptCheck.setChecked(false);
            }
        } else if (isGdpr) {
            if (antAcceptCheck.isChecked() && termsCheck.isChecked()
                    && (posCheck.isChecked() || posCheck.getVisibility() == View.GONE)) {
                allAcceptCheck.setChecked(true);
            } else {
                allAcceptCheck.setChecked(false);
            }
        } else if (isTurkey) {
            if (crossBorderCheck.isChecked() && antAcceptCheck.isChecked() && termsCheck.isChecked()
                    && (posCheck.isChecked() || posCheck.getVisibility() == View.GONE)) {
                allAcceptCheck.setChecked(true);
            } else {
                allAcceptCheck.setChecked(false);
            }
        } else if (isKorea) {
            if (termsCheck.isChecked() && personalInfoCheck.isChecked()
                    && (antAcceptCheck.isChecked() || antAcceptCheck.getVisibility() == View.GONE)
                    && (posCheck.isChecked() || posCheck.getVisibility() == View.GONE)) {
                allAcceptCheck.setChecked(true);
            } else {
                allAcceptCheck.setChecked(false);
            }
        } else {
            if (termsCheck.isChecked() && privacyCheck.isChecked()
                    && (antAcceptCheck.isChecked() || antAcceptCheck.getVisibility() == View.GONE)
                    && (posCheck.isChecked() || posCheck.getVisibility() == View.GONE)) {
                allAcceptCheck.setChecked(true);
            } else {
                allAcceptCheck.setChecked(false);
            }
        }
    }

    /**
     * Enables Next once the region's required rows are ticked; POS never counts. Example: Turkey
     * with cross-border and terms ticked and ant GONE enables it, and unticking cross-border
     * disables it again.
     */
    private void updateNextButton() {
        if (isChina) {
            if (collectionCheck.isChecked() && crossBorderCheck.isChecked() && personalInfoCheck.isChecked()
                    && (themesCheck.getVisibility() == View.GONE || themesCheck.isChecked())) {
                showPermissionDenied(true);
            } else {
                showPermissionDenied(false);
            }
        } else if (isGdpr) {
            if (antAcceptCheck != null && (antAcceptCheck.getVisibility() == View.GONE || antAcceptCheck.isChecked())) {
                if (termsCheck.isChecked()) {
                    showPermissionDenied(true);
                    return;
                }
            }
            showPermissionDenied(false);
        } else if (isTurkey) {
            if (crossBorderCheck != null && crossBorderCheck.isChecked()) {
                if (antAcceptCheck != null && (antAcceptCheck.getVisibility() == View.GONE || antAcceptCheck.isChecked())) {
                    if (termsCheck.isChecked()) {
                        showPermissionDenied(true);
                        return;
                    }
                }
            }
            showPermissionDenied(false);
        } else if (isKorea) {
            // Korea and the default region accept the ant row either when checked or when GONE.
            if (termsCheck.isChecked() && personalInfoCheck.isChecked()) {
                if ((antAcceptCheck != null && antAcceptCheck.isChecked())
                        || (antAcceptCheck.getVisibility() == View.GONE)) {
                    showPermissionDenied(true);
                    return;
                }
            }
            showPermissionDenied(false);
        } else {
            if (termsCheck.isChecked() && privacyCheck.isChecked()) {
                if ((antAcceptCheck != null && antAcceptCheck.isChecked())
                        || (antAcceptCheck.getVisibility() == View.GONE)) {
                    showPermissionDenied(true);
                    return;
                }
            }
            showPermissionDenied(false);
        }
    }

    @Override
    public final void showWifiOnlyError(int dialogType) {
        Activity activity = getAliveActivity();
        if (activity == null) {
            Logger2.logWarnNoFile(TAG, "activity is invalid");
            return;
        }

        dismissVerifying();
        if (!ConnectivityUtil.isConnected(AppContextHolder.getContext())) {
            super.showDialog(0);
        } else {
            super.showDialog(dialogType);
        }
    }

    @Override
    public final void showError(int dialogType, int index) {
        Activity activity = getAliveActivity();
        if (activity == null) {
            Logger2.logWarnNoFile(TAG, "activity is invalid");
            return;
        }

        dismissVerifying();
        if (!ConnectivityUtil.isConnected(AppContextHolder.getContext())) {
            super.showDialog(0);
        } else {
            super.showDialogWithIndex(dialogType, index);
        }
    }

    /**
     * Enables or disables each visible row as a group, including its label and details link where
     * bound. Called with false during permission checks and with true from onResume and
     * cancellation.
     */
    final void setEnableCheckButton(boolean enabled) {
        Logger2.logVerbose(TAG, "setEnableCheckButton() : " + enabled);

        if (termsCheck != null && termsCheck.getVisibility() == View.VISIBLE) {
            termsCheck.setEnabled(enabled);
            termsText.setEnabled(enabled);
            termsDetails.setEnabled(enabled);
        }

        if (collectionCheck != null && collectionCheck.getVisibility() == View.VISIBLE) {
            collectionCheck.setEnabled(enabled);
            collectionText.setEnabled(enabled);
            collectionDetails.setEnabled(enabled);
        }

        if (crossBorderCheck != null && crossBorderCheck.getVisibility() == View.VISIBLE) {
            crossBorderCheck.setEnabled(enabled);
            crossBorderText.setEnabled(enabled);
            crossBorderDetails.setEnabled(enabled);
        }

        if (privacyCheck != null && privacyCheck.getVisibility() == View.VISIBLE) {
            privacyCheck.setEnabled(enabled);
            privacyText.setEnabled(enabled);
            privacyDetails.setEnabled(enabled);
        }

        if (personalInfoCheck != null && personalInfoCheck.getVisibility() == View.VISIBLE) {
            personalInfoCheck.setEnabled(enabled);
            if (personalInfoText != null) {
                personalInfoText.setEnabled(enabled);
            }
            if (personalInfoDetails != null) {
                personalInfoDetails.setEnabled(enabled);
            }
        }

        if (themesCheck != null && themesCheck.getVisibility() == View.VISIBLE) {
            themesCheck.setEnabled(enabled);
            themesText.setEnabled(enabled);
        }

        if (antAcceptCheck != null && antAcceptCheck.getVisibility() == View.VISIBLE) {
            antAcceptCheck.setEnabled(enabled);
            antAcceptText.setEnabled(enabled);
        }

        // POS is gated on the preview flag rather than on visibility; posCheck is bound in
        // onCreateView whenever the region is not China.
        if (!isChina && presenter.isPreviewRequired()) {
            posCheck.setEnabled(enabled);
            posAcceptText.setEnabled(enabled);
        }

        if (allAcceptCheck != null && allAcceptCheck.getVisibility() == View.VISIBLE) {
            allAcceptCheck.setEnabled(enabled);
            allAcceptText.setEnabled(enabled);
        }
    }
}
