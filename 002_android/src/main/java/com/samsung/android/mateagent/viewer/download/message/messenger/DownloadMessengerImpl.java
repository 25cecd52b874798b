/*
 * Two-way message channel over android.os.Messenger. register creates an IncomingHandler and wraps
 * it in a Messenger, and clients reach that Messenger through the binder returned by getBinder. A
 * client joins the client list by sending MSG_REGISTER_CLIENT with a replyTo messenger.
 * sendMessage converts one message and sends a copy to every listed client. Incoming messages of
 * other types are decoded and passed to the registered DownloadMessageHandler.
 */
package com.samsung.android.mateagent.viewer.download.message.messenger;

import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.mateagent.viewer.download.message.BaseDownloadMessage;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessageConverter;
import com.samsung.android.mateagent.viewer.download.message.DownloadMessageHandler;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.matecommon.library.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Download Messenger implementation --> sends and receives messages
 *
 */
public final class DownloadMessengerImpl implements DownloadMessenger {
    private IncomingHandler incomingHandler;
    /**
     * Null before register and after unregister, so getBinder works only between those two calls.
     */
    private Messenger mMessenger;
    DownloadMessageHandler messageHandler;
    /**
     * Reply messengers of the registered clients. IncomingHandler adds and removes them, and
     * sendMessage drops a client whose process has died.
     */
    ArrayList<Messenger> clients = new ArrayList<>();
    private LogUtil logUtil;
    private DownloadMessageConverter converter;

    public DownloadMessengerImpl(LogUtil logUtil, DownloadMessageConverter converter) {
        this.logUtil = logUtil;
        this.converter = converter;
    }

    @Override
    public IBinder getBinder() {
        return mMessenger.getBinder();
    }

    @Override
    public void register(DownloadMessageHandler messageHandler) {
        Logger2.info("DownloadMessageMessenger", "register");
        this.messageHandler = messageHandler;
        // Handler's no-argument constructor binds to the calling thread's Looper, so register must
        // run on a thread that has a Looper, and incoming messages are handled on that thread.
        incomingHandler = new IncomingHandler(this);
        mMessenger = new Messenger(incomingHandler);
    }

    @Override
    public void unregister() {
        // The clients list is not cleared here, so clients that registered earlier still receive
        // messages from sendMessage.
        messageHandler = null;
        incomingHandler = null;
        mMessenger = null;
    }

    @Override
    public void sendMessage(BaseDownloadMessage m) {
        Logger2.info("DownloadMessageMessenger", "sendMessage - message: " + m.toString());
        // The message is converted once, and each client gets its own copy, because a Message
        // passed to send is taken over and must not be sent again.
        Message msg = DownloadMessageConverter.toMessage(m);
        // A client whose process has died throws RemoteException; it is dropped from the list and
        // the clients after it still get the message.
        if (clients.size() > 0) {
            for (Iterator<Messenger> it = clients.iterator(); it.hasNext(); ) {
                Messenger client = it.next();
                try {
                    Message newMsg = new Message();
                    newMsg.copyFrom(msg);
                    client.send(newMsg);
                } catch (RemoteException e) {
                    Logger2.debug("DownloadMessageMessenger", e.toString());
                    it.remove();
                }
            }
        }
    }

    /**
     * Handler of incoming messages
     */
    static final class IncomingHandler extends Handler {
        /**
         * Weak, so the handler, which the Messenger and any remote binder keep alive, does not in
         * turn keep the messenger implementation alive.
         */
        private final WeakReference<DownloadMessengerImpl> ownerRef;

        IncomingHandler(DownloadMessengerImpl owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadMessengerImpl owner = ownerRef.get();
            BaseDownloadMessage.Type[] types = BaseDownloadMessage.Type.values();
            // The range is checked before indexing Type.values(), so an unknown what is logged and
            // ignored instead of throwing; with 12 types, both 12 and -1 are dropped.
            if (msg.what < 0 || msg.what >= types.length) {
                Logger2.debug("DownloadMessageMessenger", "handleIncomingMessage - unknown msg: " + msg.what);
                return;
            }
            BaseDownloadMessage.Type msgType = types[msg.what];
            Logger2.info("DownloadMessageMessenger", "handleIncomingMessage - msg: " + msgType);
            // the messenger may already be garbage collected
            if (owner == null) {
                return;
            }
            switch (msgType) {
                case MSG_REGISTER_CLIENT:
                    // A registration without replyTo has nowhere to reply and is ignored.
                    // Registering the same messenger twice adds it twice, and that client then
                    // gets every message twice.
                    if (msg.replyTo == null) {
                        break;
                    }
                    owner.clients.add(msg.replyTo);
                    Logger2.debug("DownloadMessageMessenger", "clients count: " + owner.clients.size());
                    break;
                case MSG_UNREGISTER_CLIENT:
                    // ArrayList.remove drops only the first equal entry, so a client registered
                    // twice needs two unregisters; a null or unknown replyTo leaves the list
                    // unchanged.
                    owner.clients.remove(msg.replyTo);
                    Logger2.debug("DownloadMessageMessenger", "clients count: " + owner.clients.size());
                    break;
                default:
                    // All other types go to the handler set in register; after unregister a client
                    // holding the old binder reaches no handler.
                    if (owner.messageHandler != null) {
                        owner.messageHandler.handleMessage(DownloadMessageConverter.fromMessage(msg));
                    }
                    break;
            }
        }
    }
}
