package com.samsung.android.mateagent.viewer.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.viewer.download.message.BaseDownloadMessage;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The video download of the content viewer: the viewer's connection binds the service and asks for
 * an item; the service posts its progress notification, whose buttons come back through
 * DownloadingNotificationEventReceiver. The content's address comes from the content server
 * (*.example), which is not reachable here.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private ServiceController<DownloadService> service;
    private DownloadServiceConnection connection;

    @Test
    public void aRequestedVideoIsAcceptedAndItsNotificationCancelsIt() throws Exception {
        ContentDownloadInfo video = request(true);
        assertEquals("accepted 42", events.get(0));
        Notification downloading = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(context.getString(R.string.push_msg_download_content), downloading.extras.getString(Notification.EXTRA_TITLE));

        // The notification's cancel button, relayed by the receiver to the service.
        downloading.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(events.contains("canceled 42"));
    }

    @Test
    public void onMobileDataTheUserIsAskedFirst() throws Exception {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        request(false);
        Accessory.await(() -> events.contains("mobile data 42"));
        Notification warning = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(context.getString(R.string.viewer_download_using_mobile_data), warning.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aViewerWhoseProcessDiedDoesNotCutOffTheOthers() throws Exception {
        // A viewer registered before this one, whose process is gone: sending to it fails.
        Messenger dead = new Messenger(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                throw new DeadObjectException();
            }
        });
        request(true, dead);
        assertEquals("accepted 42", events.get(0));
    }

    @Test
    public void aMessageToTheClosedServiceIsDropped() throws Exception {
        ContentDownloadInfo video = request(true);
        service.destroy();
        // The viewer still holds the service's messenger.
        connection.cancelDownload(video);
        ShadowLooper.idleMainLooper();
        assertFalse(events.contains("canceled 42"));
    }

    private ContentDownloadInfo request(boolean mobileDataAllowed, Messenger... earlierViewers) throws Exception {
        Accessory.attach(true);
        service = Robolectric.buildService(DownloadService.class).create();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, DownloadService.class),
                service.get().onBind(new Intent(context, DownloadService.class)));
        for (Messenger viewer : earlierViewers) {
            Message register = Message.obtain(null, BaseDownloadMessage.Type.MSG_REGISTER_CLIENT.ordinal());
            register.replyTo = viewer;
            new Messenger(service.get().onBind(new Intent(context, DownloadService.class))).send(register);
        }
        connection = new DownloadServiceConnection(context);
        connection.setEventListener(new Listener());
        ContentDownloadInfo video = new ContentDownloadInfo("res-1", 42L, 1, null, null, 1024L);
        video.setCanUseMobileData(mobileDataAllowed);
        connection.onConnectedCallback = () -> connection.startDownload(Accessory.SERVICE_ID, Accessory.SERIAL, Accessory.NAME, video);
        connection.onActivityCreate();
        Accessory.await(() -> !events.isEmpty());
        return video;
    }

    private class Listener implements DownloadServiceConnection.EventListener {
        @Override public void onProgress(long itemId, int progress, long downloadedBytes, long totalBytes) { }
        @Override public void onCompleted(long itemId) { events.add("completed " + itemId); }
        @Override public void onCanceled(long itemId) { events.add("canceled " + itemId); }
        @Override public void onAccepted(long itemId) { events.add("accepted " + itemId); }
        @Override public void onPaused(long itemId) { events.add("paused " + itemId); }
        @Override public void onStarted(long itemId) { events.add("started " + itemId); }
        @Override public void onMobileDataConfirmation(long itemId) { events.add("mobile data " + itemId); }
        @Override public void onInsufficientStorage(long itemId) { events.add("no space " + itemId); }
        @Override public void onTimedOut(long itemId) { events.add("timed out " + itemId); }
    }
}
