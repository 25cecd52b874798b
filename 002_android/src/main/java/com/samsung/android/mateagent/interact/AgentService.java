package com.samsung.android.mateagent.interact;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.mateagent.interact.eventmanager.AgentLocalService;
import com.samsung.android.mateservice.IAgentService;
import com.samsung.android.matecommon.library.util.Logger2;

/**
 * The agent's binder service for the Friends SDK (ServiceConnector binds it by class name). It
 * shares the agent core of AgentLocalService, built the same way in onCreate, and hands it every
 * action the SDK sends; the core checks each caller against the action's gate.
 */
public class AgentService extends AgentLocalService {
    private static final String TAG = "AgentService";

    private final IAgentService.Stub binder = new IAgentService.Stub() {
        @Override
        public Bundle executeAction(int action, Bundle args) throws RemoteException {
            return AgentService.this.executeAction(action, args);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.logVerbose(TAG, "onBind");
        return binder;
    }
}
