package com.samsung.android.mateagent.setup.recover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.util.PermissionActivity;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Restoring a registered accessory's content when it is attached again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class OnOffServiceTest {
    private final Device device = new Device();
    private final AccessoryData accessory = new AccessoryData(MateData.parse(
            Device.frame(1, 0x0D000001, "100000000000000000000021"), null, 0), true);
    private final String serial = AccessoryData.InternalState.getSerialNumber(accessory.internalState);
    private DatabaseManager db;

    @Before
    public void setUp() {
        // The attach event reaches recovery only once the event handler has these permissions.
        shadowOf(device.app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db = device.register(0x0D000001, 1, serial, "res-21");
        device.runs(OnOffService.class);
    }

    @Test
    public void aReattachedAccessoryIsRecordedAttachedOnceItsContentIsLoaded() throws Exception {
        EnfAccount.setDuid("duid-1");
        EnfAccount.setAccessToken("token-1");
        device.content(0x0D000001, "{\"maintenance\":{}}");
        device.themeCenter();

        RecoverTrigger.triggerRecover(device.app, accessory);
        device.until(() -> db.getAttachedTimestamp(serial) > 0);

        // The loading starts once the theme center, bound after the service, has connected.
        assertEquals(OnOffService.class.getName(), device.services.get(0));
        assertTrue(device.services.get(1).endsWith("ThemeManagerService"));
        assertTrue(db.isAccessoryAttached(0x0D000001, serial));
        assertTrue(db.getAttachedTimestamp(serial) > 0);
        assertEquals(serial, db.getActivatedAccessorySerial());
    }

    @Test
    public void withoutAnAccountAReattachedAccessoryIsOnlyRecorded() {
        RecoverTrigger.triggerRecover(device.app, accessory);
        device.until(() -> !device.services.isEmpty());

        assertEquals(List.of(OnOffService.class.getName()), device.services);
        assertTrue(db.isAccessoryAttached(0x0D000001, serial));
        assertEquals(0L, db.getAttachedTimestamp(serial));
    }

    @Test
    public void withoutPermissionsTheirScreenOpensInstead() {
        shadowOf(device.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        RecoverTrigger.triggerRecover(device.app, accessory);
        device.run(Duration.ofMillis(100));

        assertEquals(List.of(PermissionActivity.class.getName()), device.activityNames());
        assertTrue(device.services.isEmpty());
    }
}
