package com.samsung.android.mateagent.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.interact.eventmanager.AgentLocalService;
import com.samsung.android.mateservice.IAgentService;
import com.samsung.android.sdk.friends.FsListener;
import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.fsl.FsAccessory;
import com.samsung.android.sdk.friends.fsl.FslException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;

/** The agent's binder service, as the friends SDK binds it by class name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class AgentServiceTest {
    private final Device device = new Device();
    private final List<String> events = new ArrayList<>();

    @Test
    public void anSdkClientHearsOfAnAccessoryAttached() throws Exception {
        device.runs(AgentService.class);
        FsManager manager = FsManager.create(device.app, new FsListener<FsAccessory>() {
            @Override
            public void onInitialized(List<FsAccessory> accessories) {
                events.add("initialized " + accessories.size());
            }

            @Override
            public void onAccessoryStateChanged(FsAccessory accessory, int event) {
                try {
                    events.add("changed " + event + " " + Integer.toHexString(accessory.getServiceId()));
                } catch (FslException e) {
                    events.add("changed " + event + " " + e);
                }
            }

            @Override
            public void onError(int error) {
                events.add("error " + error);
            }
        });
        device.until(() -> events.size() == 1);
        assertEquals(List.of("initialized 0"), events);

        Bundle attach = new Bundle();
        attach.putByteArray("data", Device.frame(1, 0x0D000001, "100000000000000000000009"));
        attach.putBoolean("attached", true);
        AgentLocalService core = Robolectric.buildService(AgentLocalService.class).create().get();
        core.executeAction(0x210001, attach);
        device.until(() -> events.size() == 2);
        assertEquals("changed 1 d000001", events.get(1));
        manager.close();
    }

    @Test
    public void anotherAppMayNotReportAccessoryStates() throws Exception {
        IBinder binder = Robolectric.buildService(AgentService.class).create().get()
                .onBind(new Intent(device.app, AgentService.class));
        ShadowBinder.setCallingUid(10_200);
        ShadowBinder.setCallingPid(4242);
        try {
            IAgentService.Stub.asInterface(binder).executeAction(0x210001, new Bundle());
            fail("a system-uid action from an app");
        } catch (SecurityException expected) {
            // the core refuses the caller
        }
    }
}
