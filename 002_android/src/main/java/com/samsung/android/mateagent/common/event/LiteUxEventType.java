/*
 * Lite UX event type for one accessory. show reorders the shared LiteDetachNotifier service list
 * and runs LiteFSM from EventStart until Quit, closing or launching the splash in the matching
 * states. detach closes the splash for this accessory's service id. Attach-state changes are not
 * supported here and only log an error.
 */
package com.samsung.android.mateagent.common.event;

import com.samsung.android.mateagent.lite.LiteDetachNotifier;
import com.samsung.android.mateagent.lite.LiteFSM;
import com.samsung.android.mateagent.lite.LiteServiceEntry;
import com.samsung.android.mateagent.lite.LiteUxManager;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger;

public final class LiteUxEventType implements AccEventListener {
    private Logger mLogUtil;
    private AccessoryData mAccessoryData;

    public LiteUxEventType(AccessoryData accessoryData) {
        this.mAccessoryData = accessoryData;
        mLogUtil = new Logger();
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public final void show() {
        LiteUxManager liteUxManager = LiteUxManager.getInstance();
        Logger.debug("AccEventTypeLiteUx", "openLiteSplashView: 0x%04x",
                Logger.toInteger(AccessoryData.InternalState.getServiceId(this.mAccessoryData.internalState)));
        LiteDetachNotifier notifier = LiteDetachNotifier.getNotifier(liteUxManager);
        AccessoryData accessoryData = this.mAccessoryData;
        LiteFSM.State state = LiteFSM.State.EventStart;
        int serviceId = AccessoryData.InternalState.getServiceId(accessoryData.internalState);
        // Move this service's entry to the end of the list
        for (LiteServiceEntry entry : notifier.services) {
            if (entry.mServiceId == serviceId) {
                notifier.services.remove(entry);
                break;
            }
        }
        notifier.services.add(new LiteServiceEntry(serviceId));
        // Each transition is told whether this service id equals the stop code left by the
        // previous show; showing the same service twice in a row passes true.
        for (; state != LiteFSM.State.Quit; state = LiteFSM.nextState(state, serviceId == notifier.mStopCode)) {
            switch (state) {
                case Close:
                    notifier.closeSplashView(serviceId, false);
                    break;
                case ReStart:
                    notifier.launcher.launch(accessoryData);
                    break;
                case Retention:
                    notifier.launcher.launch(accessoryData);
                    break;
                default:
                    break;
            }
        }
        // Records this id as the stop code that the next show compares against.
        notifier.mStopCode = serviceId;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public final void detach() {
        LiteUxManager liteUxManager = LiteUxManager.getInstance();
        Logger.debug("AccEventTypeLiteUx", "hideLiteSplashView: 0x%04x",
                Logger.toInteger(AccessoryData.InternalState.getServiceId(this.mAccessoryData.internalState)));
        LiteDetachNotifier.getNotifier(liteUxManager).closeSplashView(AccessoryData.InternalState.getServiceId(this.mAccessoryData.internalState), true);

    }

    @Override
    public final void onAttachStateChanged(boolean isAttached) {
        Logger.error("AccEventTypeLiteUx", "Illegal access");
    }
}
