package com.samsung.android.mateagent.setting.serviceinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.setup.recover.OnOffService;
import com.samsung.android.mateagent.widgets.SwitchBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A registered accessory's page, opened from the registered accessories list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class ServiceInformationActivityTest {
    private final Device device = new Device();

    @Test
    public void theContentSwitchAppliesTheContentThroughTheOnOffService() throws Exception {
        Accessory.attach(false);
        Accessory.storeLockContent();
        EnfAccount.setDuid("duid-1");
        shadowOf(device.app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

        // As AccessoryListActivity.showItem opens it.
        Intent intent = new Intent(device.app, ServiceInformationActivity.class).putExtra("serviceId", Accessory.SERVICE_ID)
                .putExtra("serialNumber", Accessory.SERIAL).putExtra("serviceName", Accessory.NAME)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SwitchBar content = Robolectric.buildActivity(ServiceInformationActivity.class, intent).setup().get().findViewById(R.id.switch_bar);
        assertFalse(content.getSwitch().isChecked());

        content.getSwitch().setChecked(true);
        device.run(Duration.ofMillis(100));
        Intent onOff = device.started(OnOffService.class.getName());
        assertEquals(Accessory.SERIAL, onOff.getStringExtra("serialNo"));
        assertTrue(onOff.getBooleanExtra("isEnable", false));
        assertTrue(content.getSwitch().isChecked());
    }
}
