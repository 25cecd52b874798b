/*
 * Client side of a Messenger link to DownloadService. onActivityCreate binds and creates the reply
 * messenger. onServiceConnected then stores the service's messenger and registers this client.
 * After that, startDownload and cancelDownload send typed messages built by
 * DownloadMessageConverter. Replies come back on ConnectionHandler, which decodes them and calls
 * the matching EventListener method with the item id. sendMessage sends nothing until both
 * messengers exist. dispose, run on destroy or disconnect, clears the messengers and the listener
 * so later replies are dropped.
 */
package com.samsung.android.mateagent.viewer.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.mateagent.viewer.download.message.BaseDownloadMessage;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessage;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessageConverter;
import com.samsung.android.matecommon.library.util.Logger2;

import java.lang.ref.WeakReference;

/**
 * Connection to handle with download events.
 */
public final class DownloadServiceConnection {
    /**
     * Nulled by dispose; while it is null, ConnectionHandler drops every reply.
     */
    EventListener eventListener;
    /**
     * ConnectionHandler uses Handler's no-argument constructor, so replies run on the Looper of
     * the thread that created this connection, and that thread must have one.
     */
    public ConnectionHandler handler;
    /**
     * Wraps handler and is set as replyTo on every outgoing message so the service can answer.
     */
    public Messenger mMessenger;
    /**
     * Set in onServiceConnected from the service's binder; it is null before that and again after
     * dispose.
     */
    Messenger serviceMessenger;
    public Context mContext;
    /**
     * Runs after the registration message is sent on each onServiceConnected; setting it once the
     * link is already up does not trigger it.
     */
    public Runnable onConnectedCallback;
    private DownloadMessageConverter messageBuilder;
    /**
     * Holds the result of bindService and guards unbindService, so unbinding happens only after a
     * successful bind.
     */
    private boolean bound;

    /**
     * Constructor of objects
     *
     * @param context Context
     */
    public DownloadServiceConnection(Context context) {
        mContext = context;
        handler = new ConnectionHandler(this);
        messageBuilder = new DownloadMessageConverter();
    }

    /**
     * set Event listener to receive download events
     *
     * @param listener Event Listener
     */
    public final void setEventListener(EventListener listener) {
        Logger2.info("DownloadServiceConnection", "setEventListener");
        this.eventListener = listener;
    }

    /**
     * startDownload
     *
     * @param serviceId    Service Id
     * @param serialNumber Serial Number
     * @param alias        Alias
     * @param info         Content item info
     */
    public final void startDownload(int serviceId, String serialNumber, String alias, ContentDownloadInfo info) {
        Logger2.info("DownloadServiceConnection", "startDownload");

        DownloadMessage message = new DownloadMessage();
        message.type = BaseDownloadMessage.Type.MSG_DOWNLOAD_START;
        message.mServiceId = serviceId;
        message.mSerialNumber = serialNumber;
        message.accessoryTitle = alias;
        message.contentInfo = info;

        sendMessage(DownloadMessageConverter.toMessage(message), true);
    }

    /**
     * Binds to the download service; the service's messenger arrives in onServiceConnected, and
     * the service replies to mMessenger, which feeds handler.
     */
    public final void onActivityCreate() {
        Logger2.info("DownloadServiceConnection", "onActivityCreate");
        mMessenger = new Messenger(handler);
        // When bindService returns false, no connection callback follows, serviceMessenger stays
        // null and every send is dropped.
        bound = mContext.bindService(new Intent(mContext, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds from the download service; a download in progress goes on, as the service was
     * started apart from this binding.
     */
    public final void onActivityDestroy() {
        Logger2.info("DownloadServiceConnection", "onActivityDestroy");
        if (bound) {
            mContext.unbindService(connection);
            bound = false;
        }
        // dispose runs even when nothing was bound, so the listener and messengers are cleared in
        // every case.
        dispose();
    }

    /**
     * Asks the service to cancel the download of one item.
     *
     * @param info Content item info
     */
    public final void cancelDownload(ContentDownloadInfo info) {
        Logger2.info("DownloadServiceConnection", "cancelDownload");

        DownloadMessage message = new DownloadMessage();
        message.type = BaseDownloadMessage.Type.MSG_DOWNLOAD_CANCELED;
        message.contentInfo = info;

        // false means a cancel never starts the service; it only reaches a service that is already
        // connected.
        sendMessage(DownloadMessageConverter.toMessage(message), false);
    }

    /**
     * Dispose connection
     */
    public void dispose() {
        // Leaves bound and the ServiceConnection untouched, so after a disconnect
        // onActivityDestroy still unbinds. From here on, sends are dropped until onActivityCreate
        // and a new connection set both messengers again.
        onConnectedCallback = null;
        eventListener = null;
        serviceMessenger = null;
        mMessenger = null;
    }

    /**
     * sendMessage
     *
     * @param message message to send
     * @param shouldStartService whether to start the service before sending
     */
    public void sendMessage(Message message, boolean shouldStartService) {
        Logger2.info("DownloadServiceConnection", "sendMessage");
        // Both messengers must be set before sending, or the message is dropped with only a log
        // line; mMessenger is set by onActivityCreate.
        if (mMessenger == null || serviceMessenger == null) {
            Logger2.info("DownloadServiceConnection", "initialization error!");
        } else {
            if (shouldStartService) {
                mContext.startService(new Intent(mContext, DownloadService.class));
            }

            try {
                // Set on every message, including the registration one, so each reply is routed to
                // handler.
                message.replyTo = mMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                Logger2.error("DownloadServiceConnection", e.toString());
            }
        }
    }

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Logger2.info("DownloadServiceConnection", "onServiceConnected - name: " + name.toString());
            // Wraps the binder that DownloadService returned from onBind.
            serviceMessenger = new Messenger(binder);

            // what is the enum ordinal, and ConnectionHandler decodes replies the same way, so
            // both ends depend on the declaration order of Type.
            Message msg = Message.obtain(null, BaseDownloadMessage.Type.MSG_REGISTER_CLIENT.ordinal());
            // true also starts the service, so from the first connection it runs as a started
            // service and not only while bound.
            sendMessage(msg, true);
            if (onConnectedCallback != null) {
                onConnectedCallback.run();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Logger2.info("DownloadServiceConnection", "onServiceDisconnected");
            // Runs when the link to the service is lost; bound stays true, so a later
            // onActivityDestroy still unbinds.
            dispose();
        }
    };

    /**
     * Each callback gets the item id read from the reply's contentInfo and runs on handler's
     * thread.
     */
    public interface EventListener {
        void onProgress(long itemId, int progress, long downloadedBytes, long totalBytes);

        void onCompleted(long itemId);

        void onCanceled(long itemId);

        void onAccepted(long itemId);

        void onPaused(long itemId);

        void onStarted(long itemId);

        void onMobileDataConfirmation(long itemId);

        void onInsufficientStorage(long itemId);

        void onTimedOut(long itemId);
    }

    /**
     * Handler that passes download events on to the event listener.
     */
    public static final class ConnectionHandler extends Handler {
        /**
         * Weak, so a queued reply does not keep the connection alive; once the connection is
         * collected, replies are dropped.
         */
        private final WeakReference<DownloadServiceConnection> serviceRef;

        ConnectionHandler(DownloadServiceConnection connection) {
            serviceRef = new WeakReference<>(connection);
        }

        @Override
        public final void handleMessage(Message msg) {
            DownloadServiceConnection ref = this.serviceRef.get();
            // Replies that arrive before setEventListener or after dispose are logged and dropped.
            if (ref == null || ref.eventListener == null) {
                Logger2.error("DownloadServiceConnection", "context is null");
                return;
            }
            // msg.what is read as a Type ordinal, the same encoding this class uses for its own
            // requests.
            BaseDownloadMessage.Type type = BaseDownloadMessage.Type.values()[msg.what];
            Logger2.info("DownloadServiceConnection", "DownloadServiceConnectionHandler - msgType: " + type);

            DownloadMessage message = DownloadMessageConverter.fromMessage(msg);
            // Read before the switch, so every reply reaching this point must carry contentInfo,
            // even types that fall to the default branch.
            long itemId = message.contentInfo.getItemId();

            switch (type) {
                case MSG_DOWNLOAD_STARTED:
                    ref.eventListener.onStarted(itemId);
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    // Only progress replies read the percentage and the downloaded and total sizes
                    // from the decoded message.
                    ref.eventListener.onProgress(
                            itemId,
                            message.progress,
                            message.downloadedSize,
                            message.totalSize
                    );
                    break;
                case MSG_DOWNLOAD_ACCEPTED:
                    ref.eventListener.onAccepted(itemId);
                    break;
                case MSG_DOWNLOAD_COMPLETED:
                    ref.eventListener.onCompleted(itemId);
                    break;
                case MSG_DOWNLOAD_CANCELED:
                    ref.eventListener.onCanceled(itemId);
                    break;
                case MSG_DOWNLOAD_PAUSED:
                    ref.eventListener.onPaused(itemId);
                    break;
                case MSG_DOWNLOAD_MOBILE_DATA_CONFIRMATION:
                    ref.eventListener.onMobileDataConfirmation(itemId);
                    break;
                case MSG_DOWNLOAD_INSUFFICIENT_STORAGE:
                    ref.eventListener.onInsufficientStorage(itemId);
                    break;
                case MSG_DOWNLOAD_TIMED_OUT:
                    ref.eventListener.onTimedOut(itemId);
                    break;
                default:
                    // Any type not listed, such as MSG_REGISTER_CLIENT, goes to Handler's default,
                    // which does nothing.
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
