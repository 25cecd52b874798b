package com.samsung.android.mateagent.viewer.presentation.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.data.MateData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The exclusive content list, opened from the lock screen's shortcut or the download notification.
 * Its content comes from the content server (*.example), not reachable here (requests fail
 * before they leave).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class ContentListActivityTest {
    /** The serial as the agent reads it from the accessory's frame (lower-case hex). */
    private static final String SERIAL = "0123456789abcdef012345670705";

    /**
     * The accessory set up here and attached (the platform's mate service reports it), the device
     * registered with the servers and the terms agreed.
     */
    @Before
    public void setUp() {
        Accessory.agreeLegal();
        new Device().register(Accessory.SERVICE_ID, 2, SERIAL, "res-1").setAttachedState(SERIAL, true);
        Bundle attached = new Bundle();
        attached.putByteArray("data", MateData.buildData(1, Accessory.SERVICE_ID, SERIAL));
        attached.putLong("timeStamp", System.currentTimeMillis());
        host.MateService.device().accessories.add(attached);
        // The friends SDK waits on its own thread for the agent's binder while the main thread is
        // free to deliver it; here the test holds the main thread, so the binder comes at once.
        shadowOf((Application) Accessory.context()).setBindServiceCallsOnServiceConnectedDirectly(true);
        EnfAccount.setDuid("duid-1");
        EnfAccount.setAccessToken("token-1");
    }

    @Test
    public void withoutTheContentServerTheListOffersARetry() {
        Activity list = start(SERIAL);
        assertFalse(list.isFinishing());
        View retry = list.findViewById(R.id.stub_no_network);
        Accessory.await(() -> retry.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCachedPageWithoutItemsOpensTheList() {
        // The last page the content server sent, kept for the next start, listed nothing yet.
        new PreferenceStoreImpl().putString("key_viewer_all_contents_info", "{\"colnum\":2,\"items\":[]}");
        Activity list = start(SERIAL);
        assertFalse(list.isFinishing());
    }

    @Test
    public void anAccessoryNotRegisteredHereIsRefused() {
        Activity list = start(SERIAL.replace('0', 'f'));
        assertEquals(list.getString(R.string.viewer_can_not_access_abnormal_desc), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    private static Activity start(String serial) {
        Intent intent = new Intent(Accessory.context(), ContentListActivity.class)
                .putExtra("svcId", Accessory.SERVICE_ID).putExtra("serialNo", serial);
        return Robolectric.buildActivity(ContentListActivity.class, intent).setup().get();
    }
}
