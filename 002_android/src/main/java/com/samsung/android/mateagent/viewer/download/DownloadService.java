/*
 * Android service that hosts the download manager. onCreate builds a dependency component to
 * inject the manager, and the service then forwards binding, start intents, accessory state
 * changes and bus status events to it. It also opens an FsManager connection and registers on the
 * event bus; onDestroy undoes both. start and stop move the service into and out of the
 * foreground, and stop also ends it.
 */
package com.samsung.android.mateagent.viewer.download;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bumptech.glide.Glide;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.samsung.android.mateagent.model.ItemListHolder;
import com.samsung.android.mateagent.bus.BusManager;
import com.samsung.android.mateagent.viewer.download.component.DownloadComponent;
import com.samsung.android.mateagent.viewer.download.module.DownloadModule;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.sdk.friends.FsListener;
import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.fsl.FsAccessory;

import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service implements FsListener<FsAccessory> {
    private static final String TAG = "DownloadService";
    public BaseDownloadManager mManager;
    public LogUtil mLogUtil;
    private FsManager mFsMgr;

    @Override
    public IBinder onBind(Intent intent) {
        return mManager.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind when clients bind again; onRebind is not
        // overridden here, so only unbinds reach the manager.
        mManager.unbindService();
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The component is built from a module that wraps this service, and inject(this) must fill
        // mManager, because the very next calls use it.
        DownloadComponent.ComponentBuilder builder = new DownloadComponent.ComponentBuilder((byte) 0);
        builder.module = new DownloadModule(this);
        new DownloadComponent(builder.module, (byte) 0).inject(this);
        Logger2.info(TAG, "onCreate");
        mManager.onCreate();
        // This service is passed as the listener, so accessory changes arrive in
        // onAccessoryStateChanged.
        mFsMgr = FsManager.create(getApplicationContext(),
                2, null, this);
        // Registering makes onReceiveStatus receive bus events; onDestroy unregisters.
        BusManager.register(this);
    }

    @Override
    public void onDestroy() {
        Logger2.info(TAG, "onDestroy");
        mManager.onDestroy();
        mManager = null;
        Glide.get(getApplicationContext()).clearMemory();
        if (mFsMgr != null) {
            mFsMgr.close();
            mFsMgr = null;
        }
        BusManager.unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug(TAG, "onStartCommand");
        mManager.handleCommand(intent);
        // With START_NOT_STICKY, if the process is killed Android does not recreate the service
        // unless new start intents are pending.
        return START_NOT_STICKY;
    }

    public void start(int notificationId, Notification notification) {
        Logger2.info(TAG, "start");
        // startForeground requires a nonzero notificationId.
        startForeground(notificationId, notification);
    }

    public void stop() {
        Logger2.info(TAG, "stop");
        // Removes the notification and ends the started state; Android destroys the service only
        // once no client remains bound.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onAccessoryStateChanged(FsAccessory accessory, int errorCode) {
        Logger2.info(TAG, "onAccessoryStateChanged");
        // errorCode is ignored; only the accessory is passed on.
        mManager.onAccessoryStateChanged(accessory);
    }

    @Override
    public void onInitialized(List<FsAccessory> list) {

    }

    @Override
    public void onError(int errorCode) {
        Logger2.info(TAG, "onError");
    }

    /**
     * The trampoline option runs this on the thread that posted the event.
     */
    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onReceiveStatus(ItemListHolder holder) {
        if (holder != null) {
            boolean enabled = holder.enabled;
            ArrayList<String> tags = holder.tags;
            ArrayList<String> aliases = holder.aliases;
            Logger2.debug(TAG, "onReceiveStatus = " + enabled);
            // The enabled flag is only logged; the manager is updated only when both lists are
            // present.
            if (tags != null && aliases != null) {
                mManager.updateStatus(tags, aliases);
            }
        }
    }
}
