package com.samsung.android.mateagent.setting.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.compat.Compatibility;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.setup.remove.RemoveService;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;

/** The legal viewer and the legal re-consent screen (China models). */
@RunWith(RobolectricTestRunner.class)
public class LegalScreensTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * The app targets SDK 30, for which the platform still schedules a job with a negative delay
     * (the agreement asks for -1 on non-user builds); Robolectric rejects it whatever the target.
     * (Whether the agreement schedules the next poll at all depends on the preference thread having
     * stored the agreed version first, so the test doesn't assert it.)
     */
    private static final long REJECT_NEGATIVE_DELAYS_AND_DEADLINES = 323349338L;

    @Before
    public void setUp() {
        Accessory.db();
        Compatibility.setOverrides(new Compatibility.ChangeConfig(
                new HashSet<>(), new HashSet<>(List.of(REJECT_NEGATIVE_DELAYS_AND_DEADLINES))));
    }

    @After
    public void tearDown() {
        Compatibility.clearOverrides();
    }

    @Test
    public void theTermsOpenInTheLegalViewer() {
        Activity about = Robolectric.buildActivity(Activity.class).setup().get();
        String terms = EnfUrl.getTermsUrl(context);
        LegalAgreement.openLegalWebView(about, "Terms and conditions", terms);
        Activity viewer = Robolectric.buildActivity(LegalWebViewActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();

        WebView page = viewer.findViewById(R.id.legal_web_view);
        assertEquals(terms, shadowOf(page).getLastLoadedUrl());
        // The page's path names the agent's version (its first two parts) and the country.
        assertTrue(terms, terms.matches("https?://[^/]+/legal/app123/\\d+\\.\\d+/\\w{3}/tnc\\.html"));
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals(View.GONE, viewer.findViewById(R.id.legal_header).getVisibility());
    }

    @Test
    public void acceptingTheNewTermsRecordsTheAgreement() {
        Accessory.attach(true);
        chinaModel();
        LegalAgreement.setLegalAgreed(false);
        Accessory.await(() -> !LegalAgreement.isLegalAgreed());
        Activity screen = start();
        View agree = screen.findViewById(R.id.button_agree);
        screen.findViewById(R.id.textview_cross_border_data_transfer_accept).performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        Accessory.await(LegalAgreement::isLegalAgreed);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusingRemovesEveryRegisteredService() {
        Accessory.attach(true);
        chinaModel();
        Activity screen = start();
        screen.findViewById(R.id.button_disagree).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(Accessory.NAME));
        while (shadowOf(context).getNextStartedService() != null) {
            // the services started before the user's answer (the agent's core)
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent removal = shadowOf(context).getNextStartedService();
        assertEquals(RemoveService.class.getName(), removal.getComponent().getClassName());
        assertEquals(Accessory.SERIAL, removal.getStringArrayListExtra("arraySerialNo").get(0));
    }

    @Test
    public void otherModelsCloseAtOnceAndAcceptingNeedsANetwork() {
        assertTrue(start().isFinishing());

        chinaModel();
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LegalAgreement.setLegalAgreed(false);
        Accessory.await(() -> !LegalAgreement.isLegalAgreed());
        Activity screen = start();
        screen.findViewById(R.id.checkbox_cross_border_data_transfer_accept).performClick();
        screen.findViewById(R.id.button_agree).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.setupwizard_no_network_dlg_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(LegalAgreement.isLegalAgreed());
        assertFalse(screen.isFinishing());
    }

    private void chinaModel() {
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("cn");
    }

    /** The screen as the legal notification and the settings open it. */
    private Activity start() {
        Intent intent = LegalAgreement.getInstance().createUpdateLegalIntent(context);
        return Robolectric.buildActivity(UpdateLegalActivity.class, intent).setup().get();
    }
}
