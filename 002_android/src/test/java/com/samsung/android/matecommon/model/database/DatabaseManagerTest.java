package com.samsung.android.matecommon.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The agent's accessory database, on the host's SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseManagerTest {
    private static final int SERVICE_ID = 0x01000001;
    private static final String SERIAL = "0123456789ABCDEF0123456789AB";

    @Test
    public void storesAnAccessoryOnlyUnderACompleteServiceRow() {
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication(), false);
        AccessoryColumns accessory = new AccessoryColumns().setSerialNumber(SERIAL)
                .setServerResourceId("res-1").setServiceId(SERVICE_ID);
        // A service row needs its content provider's service id (NOT NULL): without it nothing is
        // stored, the accessory neither.
        ColumnsService partial = new ColumnsService().setServiceId(SERVICE_ID).setServiceType(2);
        assertFalse(db.upsertColumns(partial, accessory, null));
        assertEquals(Collections.emptyList(), db.getSerialNumbers(false));

        ColumnsService service = new ColumnsService(SERVICE_ID, 2, "cp-1", 0, null, null, "Cp", "1",
                "ss", null, null, 0, null, null, null, 0, 0L, null, "Friends", 0L, 0L, null, false);
        assertTrue(db.upsertColumns(service, accessory, null));
        assertFalse(db.isSetupWizardActive(SERVICE_ID, SERIAL));
        assertTrue(db.setSetupWizardState("res-1", 1));
        assertTrue(db.isSetupWizardActive(SERVICE_ID, SERIAL));
        assertEquals(Collections.singletonList(SERVICE_ID), db.getSetupWizardServiceIds());
        assertEquals(SERVICE_ID, db.getServiceIdByResourceId("res-1"));
        assertEquals("Friends", db.getServiceName(SERVICE_ID));

        // An accessory of a service that has no row is refused, and the transaction keeps nothing.
        AccessoryColumns orphan = new AccessoryColumns().setSerialNumber(SERIAL.replace('0', 'F'))
                .setServiceId(0x02000002);
        assertFalse(db.upsertColumns(null, orphan, null));
        assertEquals(Collections.singletonList(SERIAL), db.getSerialNumbers(false));
    }
}
