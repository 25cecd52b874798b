package com.samsung.android.mateagent.interact.provider.earphone.wireless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.mateagent.Device;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The earphone resources the connect app asks the agent for, handed out through the agent's file
 * provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class WirelessEarphoneSupportProviderTest {
    private static final String SERIAL = "1000000000000000000000002300";
    private static final Uri EARPHONE = Uri.parse("content://com.samsung.android.galaxyfriends.interaction.earphone");
    private final Device device = new Device();

    private Bundle ask(String deviceName, int code) {
        Bundle extras = new Bundle();
        extras.putString("deviceName", deviceName);
        extras.putInt("resourceCode", code);
        return device.app.getContentResolver().call(EARPHONE, "getResourceUri", null, extras);
    }

    @Test
    public void theActivatedAccessorysResourceIsSharedAndItsBudsFeatureTurnedOn() throws Exception {
        DatabaseManager db = device.register(0x0D000001, 1, SERIAL, "res-23");
        db.setAttachedState(SERIAL, true);
        db.setAttachedTimestamp(SERIAL, System.currentTimeMillis());
        db.setActivatedAcc(SERIAL, 1);
        db.setFeatureState(SERIAL, 2L);
        File dir = new File(device.app.getFilesDir(), "218103809@UiDataAuthContents/external");
        dir.mkdirs();
        byte[] image = {1, 2, 3};
        Files.write(new File(dir, "buds_3.png").toPath(), image);

        Bundle answer = ask("Buds", 3);

        Uri resource = Uri.parse(answer.getString("ResourceUri"));
        assertEquals("com.samsung.android.mateagent.common.provider.FileProvider", resource.getAuthority());
        try (InputStream in = device.app.getContentResolver().openInputStream(resource)) {
            assertArrayEquals(image, in.readAllBytes());
        }
        assertEquals(0x1002L, db.getFeatureState(SERIAL));
        assertTrue((db.getSupportedFeature(0x0D000001) & 0x1000L) != 0);

        // Once the user has turned the Buds feature off, it stays off.
        db.setFeatureState(SERIAL, 2L);
        assertNull(ask("Buds", 3));
    }
}
