/*
 * Bound Android service that hosts a single static agent core and runs actions on it. onCreate
 * builds the core only when the device is not in safe mode and the user is the owner or the only
 * user. It reuses an already initialized ClientHost, and otherwise configures a new one with the
 * database, request options, legal-agreement checks, action handlers and an accessory listener.
 * executeAction forwards to the core and returns null while no core exists. onDestroy tears the
 * core down so the next onCreate can create it again.
 */
package com.samsung.android.mateagent.interact.eventmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.appinstall.WindowManagerGlobalHelper;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.auth.InvalidDuidHandler;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.interact.agentsvc.external.event.AgentEventSender;
import com.samsung.android.mateagent.interact.agentsvc.external.event.EventActionGroup;
import com.samsung.android.mateagent.interact.agentsvc.external.lockscreen.LockScreenAction;
import com.samsung.android.mateagent.interact.agentsvc.external.scheduled.ScheduledTriggerAction;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagentsvc.core.AgentBinder;
import com.samsung.android.mateagentsvc.core.ClientHost;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.MultiUserUtil;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.Locale;

public class AgentLocalService extends Service {

    private static final String TAG = "AgentLocalSvc";
    /**
     * One binder instance is returned to every client that binds.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Static, so it is shared by every instance of the service; destroying any instance destroys
     * and clears it for all.
     */
    private static AgentBinder agentCore;

    /**
     * Create a service object.
     */
    public AgentLocalService() {
        Logger2.logVerbose(TAG, "AgentLocalService inst=" +
                Integer.toHexString(hashCode()));
    }

    /**
     * Call agent core, run an interface function for the action
     *
     * @param action agent interface identification
     * @param data   data for the action
     * @throws RemoteException for remote calling
     */
    public final Bundle executeAction(int action, Bundle data) throws RemoteException {
        // Returns null instead of throwing when the core was never created, for example in safe
        // mode, for a secondary user, or when the database could not be obtained.
        if (agentCore != null) {
            Logger2.logVerbose(TAG, "executeAction 0x%x", action);
            EventLogger.getInstance(this).log(
                    String.format(Locale.getDefault(), TAG + ": executeAction 0x%x", action));
            return agentCore.execute(action, data);
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.logVerbose(TAG, "onCreate");
        EventLogger logger = EventLogger.getInstance(getApplicationContext());
        logger.log(TAG + ": ================ onCreate ==================");
        boolean allowed;
        // The core is allowed only outside safe mode and for the owner or a single user.
        if (!WindowManagerGlobalHelper.isSafeMode()) {
            if (!MultiUserUtil.isOwnerOrSingleUser()) {
                Logger2.logErrorNoFile(TAG, "not system owner");
                allowed = false;
            } else {
                allowed = true;
            }
        } else {
            Logger2.logErrorNoFile(TAG, "safe mode");
            allowed = false;
        }
        // When not allowed, the static reference is dropped without calling destroy.
        if (!allowed) {
            agentCore = null;
        } else if (agentCore == null) {
            Context context = getApplicationContext();
            DatabaseManager dbManager = DbManagerProvider.getDbManager(context);
            // Without a database the core stays null, and the warning below is logged.
            if (dbManager == null) {
                Logger2.logErrorNoFile(TAG, "failed to get a db instance");
            } else if (ClientHost.isInitialized()) {
                agentCore = ClientHost.getInstance();
            } else {
                ClientHost.Builder builder = new ClientHost.Builder();
                builder.mContext = context;
                builder.tag = DeviceInfo2.getSalesCode3(context);
                builder.store = dbManager;
                builder.serviceInfo = EnfRequestOption.getInstance();
                // Wires the builder's callbacks to this class: refreshAgent on restore,
                // checkAgentAllowed as the init condition, initAuth when idle, and
                // sendAccessoryEvent as the accessory listener.
                builder.onRestore = AgentLocalService::refreshAgent;
                builder.serviceState = HttpServices.createDefaultService();
                ClientHost.Builder conditioned = builder.setInitCondition(() -> checkAgentAllowed(context));
                conditioned.logTag = "production";
                ClientHost.Builder configured = conditioned.setIdleCallback(aVoid -> initAuth(context, aVoid))
                        .addHandlers(new LockScreenAction(null, null), new EventActionGroup(context),
                                new ScheduledTriggerAction(context));
                configured.accessoryListener = this::sendAccessoryEvent;
                agentCore = configured.build();
            }
        }
        if (agentCore == null) {
            Logger2.logWarnNoFile(TAG, "onCreate - failed");
        }
    }

    /**
     * Handles an invalid device ID by calling handleInvalidDuid with 0.
     */
    private static void refreshAgent() {
        final InvalidDuidHandler duidHandler = new InvalidDuidHandler();
        duidHandler.handleInvalidDuid(0);
    }

    /**
     * True only when no legal update is needed and no new legal version is pending.
     */
    private static Boolean checkAgentAllowed(Context context) {
        return !LegalAgreement.getInstance().needsLegalUpdate(context)
                && !LegalAgreement.getInstance().isNewLegalVersion();
    }

    /**
     * Ignores the Void argument and shows the legal update notification.
     */
    private static void initAuth(Context context, Void aVoid) {
        LegalAgreement.getInstance().showLegalUpdateNotification(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.logVerbose(TAG, "onDestroy");
        EventLogger logger = EventLogger.getInstance(getApplicationContext());
        logger.log(TAG + ": ================ onDestroy ==================");
        // Clearing after destroy lets the next onCreate create a core again.
        if (agentCore != null) {
            agentCore.destroy();
            agentCore = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.stopTimer(Logger2.timerId, TAG, "onBind");
        EventLogger logger = EventLogger.getInstance(getApplicationContext());
        logger.log(TAG + ": ================ onBind ==================");
        return binder;
    }


    /**
     * Turns accessory data from the core into an enabled, connected record with expiry 0. When
     * data is null, it uses type 0, service ID 16777215 and a fixed placeholder serial.
     */
    private void sendAccessoryEvent(MateData data) {
        AgentEventSender sender = new AgentEventSender(getApplicationContext());

        AccessoryData accessoryData = new AccessoryData.AccessoryDataBuilder()
                .setEnabled(true)
                .setServiceType(data != null ? data.type : 0)
                .setServiceId(data != null ? data.mServiceId : 16777215)
                .setSerialNumber(data != null ? data.serialNo : "___INVALID__SERIAL__NUMBER__")
                .setExpiry(0L)
                .setConnectedFlag(true).build();
        sender.sendAccessoryData(accessoryData, null);
    }


    /**
     * Provide client an interface for interacting with the service.
     */
    public final class LocalBinder extends Binder {
        /**
         * Exposes the service instance so a client in the same process can call executeAction on
         * it after binding.
         */
        final AgentLocalService service = AgentLocalService.this;

        public LocalBinder() {
        }
    }

}
