package com.samsung.android.mateagent.contentLoading.watch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.contentLoading.LoadingHelper;
import com.samsung.android.mateagent.contentLoading.WatchFaceLoadingAction;
import com.samsung.android.mateagent.contentLoading.action.ContentLoadingCallback;
import com.samsung.android.mateagent.model.appinfo.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The watch's connection state, as its manager broadcasts it while a watch face is being set up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class WatchStatusReceiverTest {
    private final Device device = new Device();
    private final List<String> results = new ArrayList<>();

    private void watch(int connectType) {
        device.app.sendBroadcast(new Intent().setComponent(new ComponentName(device.app, WatchStatusReceiver.class))
                .putExtra("device_connect_type", connectType).putExtra("fake_model", "SM_R800")
                .putExtra("device_name", "Watch"));
        device.run(Duration.ofMillis(200));
    }

    @Test
    public void aWatchDisconnectingEndsTheWatchFaceSetupWaitingForIt() throws Exception {
        device.register(0x28000002, 1, "1000000000000000000000001000", "res-10");
        // The watch manager app's install service: the setup binds it and, while it hasn't
        // answered yet, waits (up to three seconds) to ask it whether the watch is connected.
        ComponentName watchApp = new ComponentName("com.samsung.android.app.watchmanager",
                "com.samsung.android.app.watchmanager.InstallWatchAppService");
        shadowOf(device.app.getPackageManager()).addServiceIfNotPresent(watchApp);
        shadowOf(device.app.getPackageManager()).addIntentFilterForService(watchApp,
                new IntentFilter("com.samsung.android.app.watchmanager.INSTALL_WATCH_APP"));
        WatchManager.isGuideEnabled = false;
        AppInfo face = new AppInfo();
        face.mPackageName = "com.example.watchface";
        face.mIsDefault = true;
        WatchFaceLoadingAction loading = new WatchFaceLoadingAction(device.app, LoadingHelper.LOADING_TYPE.SERVICE_ON,
                "1000000000000000000000001000", List.of(face));
        loading.listener = new ContentLoadingCallback() {
            public void onStart(int type, String name) { }
            public void onError(int type, int result) { results.add("error " + result); }
            public void onCancelled(int type) { results.add("cancelled"); }
            public void onSuccess(int type) { results.add("success"); }
            public void onProgress(int type, int percent) { }
        };
        loading.execute();
        watch(1);
        assertEquals(List.of(), results);

        watch(-1);
        assertEquals(List.of("success"), results);
        assertEquals(true, WatchManager.isGuideEnabled);
    }
}
