package com.samsung.android.sdk.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.samsung.android.mateagentsvc.core.ClientHost;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.mateservice.IAgentService;
import com.samsung.android.sdk.friends.fsl.FsAccessory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A partner app's friends SDK bound to the agent's service core in this process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FsManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private boolean legalAgreed = true;

    @Test
    public void registersWithTheAgentUnlessItsLegalTermsAreOpen() {
        // The calling process is a partner app's.
        ActivityManager.RunningAppProcessInfo partner = new ActivityManager.RunningAppProcessInfo(
                "com.samsung.android.sample.fsl", Process.myPid(), new String[] {"com.samsung.android.sample.fsl"});
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(partner));
        ClientHost.Builder builder = new ClientHost.Builder();
        builder.mContext = context;
        builder.store = DatabaseManager.getInstance(context, false);
        ClientHost host = builder.setInitCondition(() -> legalAgreed).setIdleCallback(v -> events.add("released")).build();
        // The agent's service hands this binder to the binding app.
        IAgentService.Stub agentService = new IAgentService.Stub() {
            @Override
            public Bundle executeAction(int action, Bundle args) {
                return host.execute(action, args);
            }
        };
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(
                "com.samsung.android.mateagent", "com.samsung.android.mateagent.interact.AgentService"), agentService);
        FsListener<FsAccessory> listener = new FsListener<FsAccessory>() {
            @Override
            public void onInitialized(List<FsAccessory> accessories) {
                events.add("initialized " + accessories.size());
            }

            @Override
            public void onAccessoryStateChanged(FsAccessory accessory, int event) {
                events.add("changed " + event);
            }

            @Override
            public void onError(int error) {
                events.add("error " + error);
            }
        };

        FsManager manager = FsManager.create(context, listener);
        assertNotNull(manager);
        await(1);
        assertEquals(List.of("initialized 0"), events);
        manager.close();

        // While the legal terms wait for agreement, the agent refuses (9) and releases the client.
        legalAgreed = false;
        events.clear();
        FsManager.create(context, listener);
        await(2);
        assertEquals(List.of("released", "error 9"), events);
    }

    private void await(int count) {
        long end = System.currentTimeMillis() + 10_000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.yield();
        }
    }
}
