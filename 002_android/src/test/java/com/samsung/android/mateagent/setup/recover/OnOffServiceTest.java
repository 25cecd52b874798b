package com.samsung.android.mateagent.setup.recover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Restoring a registered accessory's content when it is attached again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class OnOffServiceTest {
    private final Device device = new Device();

    @Test
    public void withoutAnAccountAReattachedAccessoryIsOnlyRecorded() {
        AccessoryData accessory = new AccessoryData(MateData.parse(
                Device.frame(1, 0x0D000001, "100000000000000000000021"), null, 0), true);
        String serial = AccessoryData.InternalState.getSerialNumber(accessory.internalState);
        DatabaseManager db = device.register(0x0D000001, 1, serial, "res-21");
        device.runs(OnOffService.class);

        RecoverTrigger.triggerRecover(device.app, accessory);
        device.until(() -> !device.services.isEmpty());

        assertEquals(List.of(OnOffService.class.getName()), device.services);
        assertTrue(db.isAccessoryAttached(0x0D000001, serial));
    }
}
