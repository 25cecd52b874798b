/*
 * Binds to the agent service by explicit component and turns the asynchronous ServiceConnection
 * callback into a blocking connect(). The first callback hands the service interface through a
 * one-slot queue that connect() waits on for up to 3 seconds. The interface is kept in
 * serviceBinder, which isConnected tests and executeRemote calls through; disconnect unbinds and
 * clears it.
 */
package com.samsung.android.sdk.friends.connector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.mateservice.IAgentService;
import com.samsung.android.sdk.friends.util.FslLog;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public abstract class ServiceConnector implements Connectable {
    /**
     * Holds at most one interface from the first connection until connect() takes it.
     */
    final BlockingDeque<IInterface> bindQueue = new LinkedBlockingDeque<>(1);
    protected final IBinder callbackBinder;
    final ConnectionListener listener;
    private final Context mContext;
    private final ServiceConnection connection = new ServiceConnection() {
        // Set on the first callback and never cleared, so every later callback counts as a
        // reconnection.
        private volatile boolean bound = false;

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            boolean repeat = true;
            // Later callbacks bypass the queue and replace serviceBinder directly, reporting
            // onBound(true).
            if (this.bound) {
                FslLog.debug("SvcConnector", "onServiceConnected reRegisterCallback", new Object[0]);
                ServiceConnector.this.serviceBinder = IAgentService.Stub.asInterface(service);
            } else {
                FslLog.debug("SvcConnector", "onServiceConnected", new Object[0]);
                repeat = false;
                try {
                    this.bound = true;
                    // Clearing first keeps put from blocking on the one-slot queue if a stale
                    // entry remains.
                    ServiceConnector.this.bindQueue.clear();
                    ServiceConnector.this.bindQueue.put(IAgentService.Stub.asInterface(service));
                } catch (InterruptedException e) {
                    FslLog.logException("SvcConnector", e);
                }
            }
            ServiceConnector.this.listener.onBound(repeat);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            FslLog.debug("SvcConnector", "onServiceDisconnected", new Object[0]);
            // Only notifies the listener; serviceBinder stays set until disconnect clears it.
            ServiceConnector.this.listener.onDisconnected();
        }
    };
    IInterface serviceBinder;

    protected ServiceConnector(Context context, ConnectionListener listener, IBinder callbackBinder) {
        if (context == null || callbackBinder == null) {
            // throw null raises a NullPointerException, rejecting a missing context or callback
            // binder.
            throw null;
        }
        this.mContext = context;
        this.callbackBinder = callbackBinder;
        this.listener = listener;
    }

    @Override
    public final boolean connect() {
        // Also returns false when already connected, so false does not always mean there is no
        // connection.
        if (isConnected()) {
            FslLog.warn("SvcConnector", "already connected");
            return false;
        }
        Intent value = new Intent();
        value.setClassName("com.samsung.android.mateagent", "com.samsung.android.mateagent.interact.AgentService");
        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not running.
        if (this.mContext.bindService(value, this.connection, 1)) {
            try {
                // wait for onServiceConnected to hand over the service interface
                this.serviceBinder = this.bindQueue.poll(3000, TimeUnit.MILLISECONDS);
                // Null here means no interface arrived within 3000 ms.
                if (this.serviceBinder == null) {
                    FslLog.error("SvcConnector", "bound but binder is null");
                }
            } catch (InterruptedException e) {
                FslLog.logException("SvcConnector", e);
            }
        } else {
            FslLog.warn("SvcConnector", "failed to bind service");
        }
        if (isConnected()) {
            FslLog.debug("SvcConnector", "connect() returns true", new Object[0]);
            return true;
        }
        // Every failure path unbinds, so a bind that succeeded but timed out is not left
        // registered.
        disconnect();
        FslLog.warn("SvcConnector", "not connected");
        return false;
    }

    protected final void disconnect() {
        FslLog.debug("SvcConnector", "disconnect", new Object[0]);
        try {
            // Throws IllegalArgumentException when the connection is not bound, as after a failed
            // bind; this is only logged when debug logging is on.
            this.mContext.unbindService(this.connection);
        } catch (IllegalArgumentException e) {
            if (FslLog.isDebugEnabled()) {
                FslLog.warn("SvcConnector", e.toString());
            }
        }
        this.serviceBinder = null;
    }

    protected final boolean isConnected() {
        if (this.serviceBinder != null) {
            return true;
        }
        FslLog.debug("SvcConnector", "isConnected false", new Object[0]);
        return false;
    }

    protected final Bundle executeRemote(int req, Bundle params) throws RemoteException {
        IAgentService serviceApi = (IAgentService) this.serviceBinder;
        if (serviceApi != null) {
            return serviceApi.executeAction(req, params);
        }
        // Returns null when not connected instead of throwing.
        return null;
    }
}
