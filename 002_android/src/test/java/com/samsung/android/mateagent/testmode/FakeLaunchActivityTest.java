package com.samsung.android.mateagent.testmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.EditText;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.interact.agentsvc.external.event.EventReceiverService;
import com.samsung.android.mateagent.interact.eventmanager.AgentLocalService;
import com.samsung.android.matecommon.library.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The test screen that sends a made-up accessory id to the agent as an NFC event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class FakeLaunchActivityTest {
    private final Device device = new Device();

    @Test
    public void aGeneratedIdIsSentAsAnNfcAccessory() throws Exception {
        device.boot();
        Settings.Global.putInt(device.app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        device.runs(AgentLocalService.class, EventReceiverService.class);
        // The serial's second digit 6 marks a logo splash: the wizard starts without fetching one.
        String frame = StringUtil.bytesToHex(Device.frame(1, 0x0D000001, "160000000000000000000025"));
        FakeLaunchActivity screen = Robolectric.buildActivity(FakeLaunchActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_service_id)).setText("0D000001");
        ((EditText) screen.findViewById(R.id.et_serial_number)).setText(frame.substring(18));
        // The default fields before them: length, type, version, service type 3.
        screen.findViewById(R.id.btn_generate_accessory_uid).performClick();
        EditText uid = screen.findViewById(R.id.et_fake_accessory_uid);
        assertEquals("1611010003" + "0D000001" + frame.substring(18), uid.getText().toString());

        uid.setText(frame);
        screen.findViewById(R.id.btn_send_accessory_uid).performClick();
        device.until(() -> !device.activities.isEmpty());
        assertEquals("com.samsung.android.mateagent.setup.wizard.SetupWizardActivity", device.activityNames().get(0));
        assertTrue(device.services.contains(AgentLocalService.class.getName()));
    }
}
