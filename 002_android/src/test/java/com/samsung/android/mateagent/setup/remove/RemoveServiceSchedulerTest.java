package com.samsung.android.mateagent.setup.remove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.os.PersistableBundle;

import com.samsung.android.mateagent.Device;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Removing an expired accessory's service when its scheduled time comes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class RemoveServiceSchedulerTest {
    private static final String SERIAL = "1000000000000000000000001600";
    private final Device device = new Device();

    private DatabaseManager expired() {
        DatabaseManager db = device.register(0x0D000001, 1, SERIAL, "res-16");
        ContentValues values = new ContentValues();
        values.put("state_expired", 1);
        db.updateRow(db.mDbWrite, "accessory", "_id", db.findAccessoryRowId(db.mDbWrite, SERIAL), values);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("serialNo", SERIAL);
        extras.putInt("svcId", 0x0D000001);
        RemoveExpiredAccScheduler.scheduleJob(device.app, extras, SERIAL.hashCode(), 1000L);
        return db;
    }

    @Test
    public void theExpiredServiceIsRemoved() throws Exception {
        device.boot();
        DatabaseManager db = expired();

        device.runJob(SERIAL.hashCode());
        device.run(Duration.ofMillis(200));

        assertTrue(db.isNotExpired(0x0D000001, SERIAL));
        assertTrue(device.services.contains(RemoveService.class.getName()));
        assertEquals(List.of(SERIAL), device.started(RemoveService.class.getName())
                .getStringArrayListExtra("arraySerialNo"));
    }

    @Test
    public void offlineTheRemovalWaitsForANetwork() throws Exception {
        shadowOf(device.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        expired();

        device.runJob(SERIAL.hashCode());
        device.run(Duration.ofMillis(200));

        JobInfo retry = device.job(SERIAL.hashCode());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, retry.getNetworkType());
        assertEquals(SERIAL, retry.getExtras().getString("serialNo"));
        assertTrue(device.services.isEmpty());
    }
}
