package com.samsung.android.mateagentsvc.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.samsung.android.appinstall.UidConstants;
import com.samsung.android.mateagentsvc.condition.EmergencyMode;
import com.samsung.android.mateagentsvc.accessory.AccessoryDataMapper;
import com.samsung.android.mateagentsvc.accessory.AccessoryInitializer;
import com.samsung.android.mateagentsvc.accessory.PreExecAccessoryState;
import com.samsung.android.mateagentsvc.callback.ClearDataHandler;
import com.samsung.android.mateagentsvc.callback.Initializer;
import com.samsung.android.mateagentsvc.callback.ItemHandler;
import com.samsung.android.mateagentsvc.callback.ItemSource;
import com.samsung.android.mateagentsvc.dispatch.ActionDispatcher;
import com.samsung.android.mateagentsvc.dispatch.ActionDispatcherImpl;
import com.samsung.android.mateagentsvc.accessory2.ClientManager;
import com.samsung.android.mateagentsvc.client.ActionGroup;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.data.MateDataBundles;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.MultiUserUtil;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.HttpClientProvider;
import com.samsung.android.matecommon.model.logic.services.ServiceConfig;
import com.samsung.android.matecommon.model.nolockscreen.NoLockScreenManager;
import com.samsung.android.matecommon.service.client.DispatchedAccessoryRegistry;
import com.samsung.android.matecommon.service.client.SecureStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class ClientHost implements ActionDispatcher.IdleListener, AgentBinder, ServiceHub {

    private static final String TAG = "AgentSvcImpl";
    private static boolean initialized;
    private ActionDispatcher dispatcher;
    private ItemHandler taskManager;
    private ServiceConfig serviceInfo;
    private DatabaseManager store;
    private HttpClientProvider serviceState;
    private SecureStore preferences;
    private Runnable onRestore;
    private Context mContext;
    private AccessHelper accessVerifier;

    public static final class Callbacks {
        public Supplier<Boolean> initCondition;
        public Consumer<Void> idleCallback;
    }

    public static final class Builder {
        public String tag;
        public Context mContext;
        public DatabaseManager store;
        public ServiceConfig serviceInfo;
        public HttpClientProvider serviceState;
        public Runnable onRestore;
        public Consumer<MateData> accessoryListener;
        public String logTag;

        public Builder() {
        }

        List<ActionHandler> handlers = new ArrayList<>();
        List<ActionHandler> postHandlers = new ArrayList<>();
        List<Initializer> pendingListeners = new ArrayList<>();
        Callbacks options = new Callbacks();

        public final Builder addHandlers(ActionHandler... handlers) {
            for (int i = 0; i < 3; i++) {
                addHandler(handlers[i]);
            }
            return this;
        }

        private Builder addHandler(ActionHandler handler) {
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }
            return this;
        }

        public final Builder setInitCondition(Supplier<Boolean> supplier) {
            options.initCondition = supplier;
            return this;
        }

        public final Builder setIdleCallback(Consumer<Void> consumer) {
            options.idleCallback = consumer;
            return this;
        }

        public final ClientHost build() {
            ClientHost host = ClientHost.getInstance();
            host.serviceInfo = serviceInfo;
            host.store = store;
            host.serviceState = serviceState;
            host.onRestore = onRestore;
            host.mContext = mContext;
            host.preferences = DispatchedAccessoryRegistry.getInstance2();
            if (host.preferences == null) {
                host.preferences = DispatchedAccessoryRegistry.getInstance2();
            }
            if (host.preferences != null) {
                host.preferences.clearClientState("restore_attached_state_key");
            }
            host.taskManager = new ItemHandler(host.preferences);
            host.accessVerifier = new AccessHelper(host.mContext, host.store);
            ActionGroup actionGroup = new ActionGroup(host.mContext, host.store, host.preferences, options);
            ClientManager clientManager = null;
            if (host.store != null && options != null) {
                clientManager = new ClientManager(host.mContext, host.store, options);
            }
            host.taskManager.itemSource = actionGroup;
            PreExecAccessoryState preExecute = new PreExecAccessoryState(host.mContext, host.preferences, accessoryListener, logTag);
            AccessoryInitializer initializer = new AccessoryInitializer(host.mContext, host.preferences, host.store, Arrays.asList(new ItemSource[]{actionGroup, clientManager}));
            ClearDataHandler clearHandler = new ClearDataHandler(host.mContext, host.preferences, () -> ClientHost.initCoreState(actionGroup));
            ActionDispatcher.Builder builder = new ActionDispatcher.Builder().addActionHandler(preExecute);
            builder.mContext = host.mContext;
            if (pendingListeners.size() > 0) {
                pendingListeners.forEach(builder::addInitializer);
                pendingListeners.clear();
            }
            SecureStore prefs = host.preferences;
            if (prefs != null && prefs.getParamInt() < 4) {
                if ((host.serviceInfo.isSubscribed() && Logger2.isDebugPropertySet()) ||
                    (host.serviceInfo.isPreInstalled() && "eng".equals(Build.TYPE))) {
                    builder.addInitializer(
                        (actionId, args) -> ClientHost.loadAccessoryDataMap(host.mContext, actionId, args)
                    );
                }
            }
            builder.addInitializer(clearHandler).addInitializer(initializer);
            builder.addActionHandler(actionGroup);
            if (postHandlers.size() > 0) {
                postHandlers.forEach(builder::addActionHandler);
                postHandlers.clear();
            }
            if (clientManager != null) {
                builder.addActionHandler(clientManager);
            }
            if (handlers.size() > 0) {
                handlers.forEach(builder::addActionHandler);
                handlers.clear();
            }
            if (!builder.actionIds.contains(2162689)) {
                builder.actionIds.add(Integer.valueOf(2162689));
            }
            Function<Bundle, Integer> function =
                bundle -> ClientHost.extractCallerId(bundle);
            builder.argumentFunctions.append(2162689, function);
            builder.callbackList = host.preferences;
            for (ActionHandler handler : builder.actionHandlers) {
                handler.owner = host;
            }
            initializer.dispatcher = host.dispatcher = new ActionDispatcherImpl(
                builder.mContext,
                builder.callbackList, builder.actionHandlers, builder.initializers, builder.actionIds, builder.argumentFunctions);
            return host;
        }
    }

    static final class InstanceHolder {
        private static final ClientHost instance = new ClientHost();
    }

    public static ClientHost getInstance() {
        return InstanceHolder.instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private ClientHost() {
        initialized = true;
    }

    private static void initCoreState(ActionGroup actionGroup) {
        actionGroup.unregisterAction.sendToClientService(2,
            null, null, null,
            16,
            5);
        NoLockScreenManager.setNoLockScreen(false);
    }

    private static void loadAccessoryDataMap(Context context, int actionId, Bundle bundle) {
        Logger2.logDebug(TAG, "Try to load accessory data map when PrePrd&DebugLevelMid or Prd&ENG");
        AccessoryDataMapper.init(context);
    }

    private static Integer extractCallerId(Bundle bundle) {
        MateData mateData = MateDataBundles.fromBundle(bundle);
        return mateData != null ? mateData.type : 0;
    }

    @Override
    public final Bundle execute(int action, Bundle bundle)
        throws SecurityException, UnsupportedOperationException {
        try {
            Logger2.logWarnNoFile(TAG, "execute is started");
            EventLogger.getLogger(mContext).log("AgentSvcImpl: execute is started");
            dispatcher.increaseExtTaskCount();
            boolean pass = (action & 0x120000) != 0x120000;
            if (!pass) {
                Logger2.logWarnNoFile(TAG, "execute - ignorable action 0x%x", action);
                EventLogger.getLogger(mContext).log(String.format(Locale.getDefault(),
                    "AgentSvcImpl: execute - ignorable action 0x%x", action));
                return null;
            } else if (!MultiUserUtil.isOwnerOrSingleUser()) {
                Logger2.logWarnNoFile(TAG, "execute - abnormal operation");
                EventLogger.getLogger(mContext).log("AgentSvcImpl: execute - abnormal operation");
                return null;
            } else if (EmergencyMode.isEmergencyMode(mContext)) {
                Logger2.logWarnNoFile(TAG, "execute - emergency mode is enabled");
                EventLogger.getLogger(mContext).log("AgentSvcImpl: execute - emergency mode is enabled");
                return null;
            } else {
                int accessibility = 0;
                int callerUid = Binder.getCallingUid();
                int callerPid = Binder.getCallingPid();
                AccessHelper verifier = accessVerifier;
                boolean valid = ((0x200000 & action) != 0 && (0xf0000 & action) != 0 && (action & 0xfff) != 0);
                if (!valid) {
                    Logger2.logErrorNoFile(AccessHelper.TAG, "invalid action [0x%x]", action);
                }
                if (valid) {
                    // Each action group bit grants its accessibility flag when the caller passes the group's check
                    int[] groups = {
                        0x210000,
                        0x220000,
                        0x240000,
                        0x280000
                    };
                    int[] values = {
                        1,
                        2,
                        4,
                        8
                    };
                    if (callerUid == Process.myUid() && callerPid == Process.myPid()) {
                        accessibility = 2;
                        Logger2.logVerbose(AccessHelper.TAG,
                            "getAccessibility 0x%x / action [0x%x], uid[%d], pid[%d]",
                            accessibility, action, callerUid, callerPid);
                    } else {
                        int result = 0;
                        for (int i = 0; i < groups.length; i++) {
                            int mask = groups[i];
                            if ((mask & action) == mask) {
                                boolean allow = true;
                                switch (i) {
                                    case 0:
                                        allow = (callerUid == UidConstants.SYSTEM_UID);
                                        Logger2.logDebug(AccessHelper.TAG, "system uid: " + allow);
                                        break;
                                    case 1:
                                        allow = verifier.isPrivilegedUid(callerUid);
                                        Logger2.logDebug(AccessHelper.TAG, "privileged pkg: " + allow);
                                        break;
                                    case 2: {
                                        PackageManager packageManager = verifier.mContext.getPackageManager();
                                        String[] packagesForUid = packageManager.getPackagesForUid(callerUid);
                                        if (packagesForUid != null && packagesForUid.length > 0
                                                && packageManager.checkSignatures("android", packagesForUid[0])
                                                == PackageManager.SIGNATURE_MATCH) {
                                            allow = true;
                                        } else {
                                            Logger2.logDebug(AccessHelper.TAG, "isSignedWithPlatformKey uid[%d] is invalid",
                                                callerUid);
                                            allow = false;
                                        }
                                        Logger2.logDebug(AccessHelper.TAG, "platform key signed pkg: " + allow);
                                        break;
                                    }
                                    case 3:
                                        allow = true;
                                        Logger2.logDebug(AccessHelper.TAG, "granted pkg: " + allow);
                                        break;
                                }
                                if (allow) {
                                    result |= values[i];
                                }
                            }
                        }
                        accessibility = result;
                        Logger2.logVerbose(AccessHelper.TAG,
                            "getAccessibility 0x%x / action [0x%x], uid[%d], pid[%d]",
                            accessibility, action, callerUid, callerPid);
                    }
                }
                if (accessibility == 0) {
                    throw new SecurityException(Logger2.logErrorNoFile(TAG,
                        Logger2.formatMessage("not granted action 0x%x / pid[%d] uid[%d]", action, callerPid, callerUid)));
                }
                return dispatcher.dispatch(action, bundle, accessibility);
            }
        } finally {
            dispatcher.decreaseExtTaskCount();
        }
    }

    @Override
    public final ServiceConfig getServiceInfo() {
        return serviceInfo;
    }

    @Override
    public final HttpClientProvider getServiceState() {
        return serviceState;
    }

    @Override
    public final DatabaseManager getStore() {
        return store;
    }

    @Override
    public final ActionDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public final ItemHandler getTaskManager() {
        return taskManager;
    }

    @Override
    public final void destroy() {
        Logger2.logDebug(TAG, "onDestroy");
        if (!MultiUserUtil.isOwnerOrSingleUser()) {
            return;
        }
        int count = dispatcher.getRemainedTaskCount();
        Logger2.logDebug(TAG, "*************** remained task count: " + count);
        if (count > 0) {
            dispatcher.setIdleListener(this);
        }
    }

    @Override
    public final void onIdle() {
        Logger2.logInfoNoFile(TAG, "onIdle");
    }
}
