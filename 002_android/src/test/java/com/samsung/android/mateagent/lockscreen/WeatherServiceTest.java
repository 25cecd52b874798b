package com.samsung.android.mateagent.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.location.LocationManager;

import com.samsung.android.location.SemLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.List;

/**
 * The weather fetch of the lock screen, up to where it needs the weather servers: one location
 * fix asked of the platform's location service, delivered to the agent's SLOCATION_SGF receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void asksForOneLocationFixOnceWithinTenSecondsAndStops() {
        ShadowContextImpl device = Shadow.extract(context.getBaseContext());
        device.setSystemService("sec_location", new SemLocationManager(context));
        LocationManager locations = context.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ServiceController<WeatherService> service = Robolectric.buildService(WeatherService.class).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        service.startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        List<PendingIntent> requests = shadowOf(locations).getLocationUpdatePendingIntents();
        assertEquals(1, requests.size());
        assertEquals("friends.intent.action.SLOCATION_SGF", shadowOf(requests.get(0)).getSavedIntent().getAction());

        // A second start right after is a duplicate request.
        Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
        assertEquals(1, shadowOf(locations).getLocationUpdatePendingIntents().size());
    }
}
