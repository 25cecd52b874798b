package com.samsung.android.mateagent.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.provider.Settings;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.interact.agentsvc.external.event.EventReceiverService;
import com.samsung.android.mateagent.interact.eventmanager.AgentLocalService;
import com.samsung.android.matecommon.library.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** An accessory's NFC tag, from the NDEF intent the system sends to the setup wizard it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class NfcTagDispatchActivityTest {
    private final Device device = new Device();

    private Intent tag(String path, byte[] fakeFrame) {
        Uri uri = Uri.parse("http://event.accessory-portal.example/" + path);
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, uri);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(NdefRecord.createUri(uri))});
        if (fakeFrame != null) {
            intent.putExtra("paramStr0", "fake-key");
            intent.putExtra("paramByteA0", fakeFrame);
        }
        return intent;
    }

    @Test
    public void aTagInTheDevicesFakeModeLeadsToTheSetupWizard() throws Exception {
        host.MateService.device().fakeModeKeys.add("fake-key");
        device.boot();
        Settings.Global.putInt(device.app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        device.runs(AgentLocalService.class, EventReceiverService.class);
        // The serial's second digit 6 marks a logo splash: the wizard starts without fetching one.
        byte[] frame = Device.frame(1, 0x0D000001, "160000000000000000000001");
        Intent intent = tag(StringUtil.bytesToHex(frame), frame);
        assertEquals(NfcTagDispatchActivity.class.getName(),
                device.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        NfcTagDispatchActivity activity = Robolectric.buildActivity(NfcTagDispatchActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        device.until(() -> !device.activities.isEmpty());

        assertEquals("com.samsung.android.mateagent.setup.wizard.SetupWizardActivity", device.activityNames().get(0));
        assertTrue(device.services.contains(EventReceiverService.class.getName()));
    }

    @Test
    public void aBudsTagThatFailsAuthenticationShowsTheTaggingGuide() {
        byte[] frame = Device.frame(1, 0x0D000001, "160000000000000000000001");
        NfcTagDispatchActivity activity = Robolectric.buildActivity(NfcTagDispatchActivity.class,
                tag("acc_buds/" + StringUtil.bytesToHex(frame), null)).setup().get();

        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertTrue(!activity.isFinishing());
        guide.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        device.run(Duration.ofMillis(50));
        assertTrue(activity.isFinishing());

        // Another tag without the Buds path only closes the screen.
        NfcTagDispatchActivity other = Robolectric.buildActivity(NfcTagDispatchActivity.class,
                tag(StringUtil.bytesToHex(frame), null)).setup().get();
        assertTrue(other.isFinishing());
        device.run(Duration.ofMillis(200));
        assertEquals(List.of(), device.services);
    }
}
