package com.samsung.android.mateagent.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.interact.AgentService;
import com.samsung.android.mateagent.interact.agentsvc.external.event.AgentEventSender;
import com.samsung.android.mateagent.interact.agentsvc.external.event.EventReceiverService;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.recover.OnOffService;
import com.samsung.android.matecommon.data.MateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** A registered accessory attached again while the agent lacks its permissions: it asks, then recovers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class PermissionActivityTest {
    private static final String[] NEEDED = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Device device = new Device();

    @Test
    public void grantingThePermissionsResumesTheAccessorysRecovery() throws Exception {
        Settings.Global.putInt(device.app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        shadowOf(device.app).denyPermissions(NEEDED);
        device.runs(EventReceiverService.class, AgentService.class);
        AccessoryData accessory = new AccessoryData(MateData.parse(
                Device.frame(1, 0x0D000001, "170000000000000000000001"), null, 0), true);
        device.register(0x0D000001, 1, AccessoryData.InternalState.getSerialNumber(accessory.internalState), "res-17");
        device.boot();
        new AgentEventSender(device.app).sendAccessoryEvent(accessory, List.of());
        device.until(() -> !device.activities.isEmpty());

        Intent ask = device.activities.get(0);
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(List.of(NEEDED), List.of(request.requestedPermissions));

        shadowOf(device.app).grantPermissions(NEEDED);
        screen.onRequestPermissionsResult(request.requestCode, NEEDED, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        device.until(() -> device.services.contains(OnOffService.class.getName()));
        assertEquals(0x0D000001, AccessoryData.InternalState.getServiceId(((AccessoryData) device
                .started(OnOffService.class.getName()).getParcelableExtra("accessoryData")).internalState));
    }
}
