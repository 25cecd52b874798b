/*
 * Binds to the in-process AgentLocalService, hands it one action with a bundle, and unbinds once
 * the action has run. bindLocalService starts and binds the service. When the connection arrives,
 * onServiceConnected takes the service from the local binder and calls sendAction with the action
 * and mBundle fields as they stand at that moment. sendAction then calls close. The bound flag is
 * shared by bindLocalService and close, so unbinding happens only after a successful bind and only
 * once. ClientHandler runs on the caller's looper and also closes the client when it receives
 * message code 0.
 */
package com.samsung.android.mateagent.interact.eventmanager;

import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.matecommon.library.util.Logger;

public final class AgentLocalServiceClient implements ServiceConnection {
    private final ClientHandler handler;
    private Context mContext;
    boolean bound;
    Bundle mBundle;
    AgentLocalService service;
    int action;
    private Logger mLogUtil;

    public AgentLocalServiceClient(Context context, Looper callBackLooper, Logger logUtil) {
        handler = new ClientHandler(callBackLooper, this, logUtil);
        mContext = context;
        this.mLogUtil = logUtil;
    }

    /**
     * Keys "extraData" and "scanresult" are added only when their argument is non-null, so
     * receivers must treat them as optional; "data", "attached" and the current wall-clock
     * "timeStamp" are always present.
     */
    static Bundle createBundle(byte[] data, byte[] extraData, boolean attached, ScanResult result) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        if (extraData != null) {
            bundle.putByteArray("extraData", extraData);
        }
        if (result != null) {
            bundle.putParcelable("scanresult", result);
        }
        bundle.putBoolean("attached", attached);
        bundle.putLong("timeStamp", System.currentTimeMillis());

        return bundle;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug("AgentLocalServiceClient", "onServiceConnected is called");
        // The cast only succeeds for the local binder that a service in this same process returns.
        AgentLocalService.LocalBinder localBinder = (AgentLocalService.LocalBinder) service;
        this.service = localBinder.service;
        if (this.service != null) {
            sendAction(action, mBundle);
        } else {
            Logger.error("AgentLocalServiceClient", "ServiceConnection is failed");
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Logger.debug("AgentLocalServiceClient", "onServiceDisconnected is called");
        this.service = null;
    }

    void bindLocalService() {
        Logger.debug("AgentLocalServiceClient", "bindLocalService is called");
        Intent it = new Intent(mContext, AgentLocalService.class);
        try {
            // Starting the service before binding keeps it running after close unbinds it. If the
            // start is refused with IllegalStateException, no bind is attempted and bound keeps
            // its old value.
            mContext.startService(it);
        } catch (IllegalStateException ise) {
            Logger.debug("AgentLocalServiceClient", "IllegalStateException occurred, so, can't start service");
            return;
        }
        if (mContext.bindService(it, this, Context.BIND_AUTO_CREATE)) {
            bound = true;
        } else {
            Logger.error("AgentLocalServiceClient", "bindLocalService is failed");
        }
    }

    void sendAction(int action, Bundle bundle) {
        try {
            service.executeAction(action, bundle);
            // Closing right after a successful execution makes each bind serve a single action; on
            // RemoteException the connection stays bound.
            close();
        } catch (RemoteException ex) {
            Logger.error("AgentLocalServiceClient", "RemoteException is occurred");
        }
    }

    public final void close() {
        // The flag check prevents a second unbindService call, which the platform rejects with
        // IllegalArgumentException; bound is cleared even when that exception occurs.
        if (bound) {
            Logger.debug("AgentLocalServiceClient", "unbindService is called");
            try {
                mContext.unbindService(this);
            } catch (IllegalArgumentException iae) {
                Logger.error("AgentLocalServiceClient", "IllegalArgumentException is occurred");
            }

            bound = false;
        }
    }

    static final class ClientHandler extends Handler {
        private AgentLocalServiceClient client;
        private Logger mLogUtil;

        ClientHandler(Looper callbackLooper, AgentLocalServiceClient client, Logger logUtil) {
            super(callbackLooper);
            mLogUtil = logUtil;
            this.client = client;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Logger.debug("AgentLocalServiceClient", "ACTION_EXECUTED is sent");
                    client.close();
                    break;
            }
        }
    }
}
