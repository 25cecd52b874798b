package com.samsung.android.mateagent.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.samsung.android.mateagent.Device;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.logging.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.Date;

/** The log service the service process binds: dumpsys prints its stored events, oldest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class AgentLogServiceTest {
    private final Device device = new Device();

    @Test
    public void dumpPrintsTheStoredEventsOldestFirst() {
        ServiceController<AgentLogService> controller = Robolectric.buildService(AgentLogService.class).create();
        assertNotNull(controller.get().onBind(new Intent(device.app, AgentLogService.class)));
        EventLogger logger = EventLogger.getLogger(device.app);
        long now = System.currentTimeMillis();
        logger.getEventDb().getTable().insert(new EventMessage(1, "low level", new Date(now - 2000)));
        logger.getEventDb().getTable().insert(new EventMessage(2, "first", new Date(now - 1000)));
        logger.log("second");
        device.run(Duration.ofMillis(100));

        StringWriter out = new StringWriter();
        controller.get().dump(null, new PrintWriter(out), new String[0]);

        String dump = out.toString();
        assertTrue(dump.contains("[Galaxy Friends Service Logs]"));
        assertTrue(dump.indexOf("(H) first") < dump.indexOf("(H) second"));
        assertEquals(-1, dump.indexOf("low level"));
    }
}
