package com.samsung.android.mateagent.common.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.util.preference.MatePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

/** The agent's provider for the system UI plug-in and the theme store: only call() answers. */
@RunWith(RobolectricTestRunner.class)
public class MateProviderTest {
    private final ContentResolver resolver = Accessory.context().getContentResolver();

    @Before
    public void setUp() throws Exception {
        Accessory.agreeLegal();
        Accessory.attach(true);
        Accessory.storeLockContent();
    }

    @Test
    public void theSystemUiReadsTheActivatedAccessoryAndItsLockContent() {
        host.PluginHost.systemUiProcess(Accessory.context()); // calls come from the system UI
        assertEquals(Accessory.SERVICE_ID, call("getActivatedServiceId", null).getInt("key_activated_service_id"));
        assertEquals(Accessory.SERIAL, call("getActivatedSerialNumber", null).getString("key_activated_serial_no"));
        assertEquals(Accessory.NAME, call("getActivatedServiceName", null).getString("key_activated_service_name"));
        Bundle lock = call("getLockUiData", null);
        assertEquals(3, lock.getInt("get_shortcut_count"));
        assertEquals(2, lock.getInt("get_date_time_type"));
        assertTrue(call("get_legal_agree", null).getBoolean("key_legal_agree_on_plugin"));

        Bundle enabled = new Bundle();
        enabled.putInt("key_enabled_service_id", Accessory.SERVICE_ID);
        call("set_enabled_service_id", enabled);
        assertEquals(Accessory.SERVICE_ID, MatePreference.getInstance().getInt("key_enabled_service_id", 0));

        // Without an activated accessory the plug-in is told there is none.
        Accessory.attach(false);
        assertEquals(-1, call("getActivatedServiceId", null).getInt("key_activated_service_id"));
        assertNull(call("getLockUiData", null));
    }

    @Test
    public void callersOutsideTheAllowListGetNothing() {
        // The agent's own uid is not platform signed.
        assertNull(call("getActivatedServiceId", null));
        // The theme store is listed, but this one is signed by another key.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.samsung.android.themestore";
        store.signatures = new Signature[] {new Signature("0a0b0c")};
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.uid = 10088;
        shadowOf(Accessory.context().getPackageManager()).installPackage(store);
        shadowOf(Accessory.context().getPackageManager()).setPackagesForUid(10088, store.packageName);
        ShadowBinder.setCallingUid(10088);
        assertNull(call("getActivatedServiceId", null));
    }

    private Bundle call(String method, Bundle extras) {
        return resolver.call(MateProvider.AUTHORITY_URI, method, null, extras);
    }
}
