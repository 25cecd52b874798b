package com.samsung.android.mateagent.setting.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.setting.about.AboutFriendsActivity;
import com.samsung.android.mateagent.setting.registered.AccessoryListActivity;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The settings app's search indexer asking the agent for its searchable entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSearchProviderTest {
    private static final String INDEX = "content://com.samsung.android.mateagent.setting.provider.SettingsSearchProvider/settings/";
    private final ContentResolver resolver = Accessory.context().getContentResolver();

    @Test
    public void indexesTheSettingsOfARegisteredAccessory() {
        DatabaseManager db = Accessory.attach(true);
        Settings.Secure.putInt(resolver, "mate_setting_activation", 1);
        Map<String, String> entries = query("indexables_raw");
        assertEquals(AccessoryListActivity.class.getName(), entries.get(Accessory.NAME + " friends.action.intent.REGISTERED_ACCESSORIES"));
        assertTrue(entries.containsValue(AboutFriendsActivity.class.getName()));
        for (String action : new String[] {"WIFI_ONLY", "SHOW_ON_NOTIFICATION_PANEL", "SMART_ACCESSORY_SETTINGS"}) {
            assertTrue(action, entries.keySet().stream().anyMatch(key -> key.endsWith("friends.action.intent." + action)));
        }
        // "Use current location" only once a service has the weather feature (0x40).
        assertFalse(entries.keySet().stream().anyMatch(key -> key.endsWith("USE_LOCATION")));
        db.setSupportedFeature(Accessory.SERVICE_ID, 0x42L);
        assertTrue(query("indexables_raw").keySet().stream().anyMatch(key -> key.endsWith("USE_LOCATION")));

        // About, contact us and Wi-Fi only are searchable only while the settings are activated.
        Settings.Secure.putInt(resolver, "mate_setting_activation", 0);
        assertFalse(query("dynamic_indexables_raw").containsValue(AboutFriendsActivity.class.getName()));

        try (Cursor fingerprint = resolver.query(Uri.parse(INDEX + "fingerprint"), null, null, null, null)) {
            fingerprint.moveToFirst();
            assertEquals("217521" + Locale.getDefault(), fingerprint.getString(0));
        }
    }

    /** "title action" -> class name of each entry. */
    private Map<String, String> query(String path) {
        Map<String, String> entries = new HashMap<>();
        try (Cursor cursor = resolver.query(Uri.parse(INDEX + path), null, null, null, null)) {
            while (cursor.moveToNext()) {
                entries.put(cursor.getString(cursor.getColumnIndexOrThrow("title")) + " "
                        + cursor.getString(cursor.getColumnIndexOrThrow("intentAction")),
                        cursor.getString(cursor.getColumnIndexOrThrow("className")));
            }
        }
        return entries;
    }
}
