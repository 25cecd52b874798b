package com.samsung.android.mateagentsvc.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.interact.eventmanager.AgentLocalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent's data was cleared while the platform kept its marker: on the core's first action the
 * partner apps hear of it, only allow-listed ones and only their services that ask for accessory events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class FslServiceManagerTest {
    private final Device device = new Device();

    private void install(String pkg, String... types) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.services = new ServiceInfo[types.length];
        for (int i = 0; i < types.length; i++) {
            ServiceInfo service = info.services[i] = new ServiceInfo();
            service.packageName = pkg;
            service.name = pkg + ".Listener" + i;
            service.exported = true;
            service.metaData = new Bundle();
            service.metaData.putString("com.samsung.android.sdk.friends.accessory", types[i]);
        }
        shadowOf(device.app.getPackageManager()).installPackage(info);
    }

    @Test
    public void clearedDataIsToldToAllowListedPartnerServices() throws Exception {
        install("com.samsung.android.opencalendar", "map", "Theme_Cover");
        install("com.example.other", "all");
        host.MateService.device().states.put(Integer.toHexString(-873052797), new Bundle());

        Bundle attach = new Bundle();
        attach.putByteArray("data", Device.frame(1, 0x0D000001, "170000000000000000000004"));
        attach.putBoolean("attached", true);
        Robolectric.buildService(AgentLocalService.class).create().get().executeAction(0x210001, attach);
        device.run(java.time.Duration.ofSeconds(1));

        List<String> told = new ArrayList<>();
        for (Intent intent : device.started) {
            if (intent.getIntExtra("paramInt0", -1) == 2) {
                told.add(intent.getComponent().getClassName() + " " + intent.getIntExtra("paramInt1", 0));
            }
        }
        assertEquals(List.of("com.samsung.android.opencalendar.Listener1 5"), told);
    }
}
