package com.samsung.android.mateagent.viewer.presentation.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The exclusive content list, opened from the lock screen's shortcut or the download notification.
 * Its content comes from the content server (*.example), not reachable here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class ContentListActivityTest {
    @Test
    public void withoutTheContentServerTheListOffersARetry() {
        Accessory.attach(true);
        Activity list = start(Accessory.SERIAL);
        assertFalse(list.isFinishing());
        View retry = list.findViewById(R.id.stub_no_network);
        Accessory.await(() -> retry.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anAccessoryNotRegisteredHereIsRefused() {
        Accessory.attach(true);
        Activity list = start(Accessory.SERIAL.replace('0', 'F'));
        assertEquals(list.getString(R.string.viewer_can_not_access_abnormal_desc), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    private static Activity start(String serial) {
        Intent intent = new Intent(Accessory.context(), ContentListActivity.class)
                .putExtra("svcId", Accessory.SERVICE_ID).putExtra("serialNo", serial);
        return Robolectric.buildActivity(ContentListActivity.class, intent).setup().get();
    }
}
