package com.samsung.android.mateagent.interact.eventmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.UserManager;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.interact.agentsvc.external.event.EventReceiverService;
import com.samsung.android.mateagent.model.beans.AccessoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/**
 * The agent core in the service process: an accessory attach reaches the event service, and the
 * partner apps that asked for accessory events hear of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class AgentLocalServiceTest {
    private static final String PARTNER = "com.samsung.android.sample.fsl";
    private final Device device = new Device();
    private final byte[] frame = Device.frame(1, 0x0D000001, "100000000000000000000008");

    private Bundle attach() {
        Bundle args = new Bundle();
        args.putByteArray("data", frame);
        args.putBoolean("attached", true);
        args.putLong("timeStamp", System.currentTimeMillis());
        return args;
    }

    private AgentLocalService bind() {
        AgentLocalService service = Robolectric.buildService(AgentLocalService.class).create().get();
        return ((AgentLocalService.LocalBinder) service.onBind(new Intent(device.app, AgentLocalService.class))).service;
    }

    @Test
    public void anAttachedAccessoryGoesToTheEventServiceAndToPartnerApps() throws Exception {
        PackageInfo partner = new PackageInfo();
        partner.packageName = PARTNER;
        ServiceInfo listener = new ServiceInfo();
        listener.packageName = PARTNER;
        listener.name = PARTNER + ".AccessoryService";
        listener.exported = true;
        listener.metaData = new Bundle();
        listener.metaData.putString("com.samsung.android.sdk.friends.accessory", "all");
        partner.services = new ServiceInfo[] {listener};
        shadowOf(device.app.getPackageManager()).installPackage(partner);

        bind().executeAction(0x210001, attach());
        device.until(() -> device.services.size() >= 2);

        Intent event = device.started(EventReceiverService.class.getName());
        assertEquals(1001, event.getIntExtra("msgType", 0));
        AccessoryData data = event.getBundleExtra("accessoryData").getParcelable("accessoryData");
        assertEquals(0x0D000001, AccessoryData.InternalState.getServiceId(data.internalState));
        Intent told = device.started(PARTNER + ".AccessoryService");
        assertEquals(0x0D000001, told.getIntExtra("paramInt1", 0));
        assertEquals(AccessoryData.InternalState.getSerialNumber(data.internalState), told.getStringExtra("paramStr0"));
    }

    @Test
    public void aSecondaryUserGetsNoAgentCore() throws Exception {
        shadowOf(device.app.getSystemService(UserManager.class)).setSupportsMultipleUsers(true);
        ShadowProcess.setUid(10 * 100000 + 10123);
        assertNull(bind().executeAction(0x210001, attach()));
        device.run(Duration.ofSeconds(1));
        assertTrue(device.services.isEmpty());
    }
}
