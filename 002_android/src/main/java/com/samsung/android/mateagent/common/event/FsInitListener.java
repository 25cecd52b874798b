/*
 * Receives the friends SDK initialization result and reconciles stored accessories with the ones
 * it reports. On success it converts each reported accessory, skipping any whose conversion throws
 * FslException, and queues removal for stored accessories that were not reported. It then adds
 * attach tasks while holding is enabled, so they all queue and the smallest priority starts on
 * release. Each callback closes and clears the manager's friendsClient.
 */
package com.samsung.android.mateagent.common.event;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.sdk.friends.FsListener;
import com.samsung.android.sdk.friends.fsl.FslException;
import com.samsung.android.sdk.friends.fsl.FsAccessory;

import java.util.ArrayList;
import java.util.List;

final class FsInitListener implements FsListener {

    final EventManager eventManager;
    FsInitListener(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    @Override
    public final void onInitialized(List list) {
        List<AccessoryData> attachedAccessoryList = new ArrayList();
        for(Object accessory : list){
            try {
                attachedAccessoryList.add(new AccessoryData((FsAccessory)accessory));
            } catch (FslException exception) {
                exception.printStackTrace();
            }
        }

        // Removal happens before holding is set, so with an idle, ready manager the first removal
        // task may start at once.
        eventManager.removeDetachedContents(null, attachedAccessoryList);
        eventManager.setHolding(true);

        for (AccessoryData accessoryData : attachedAccessoryList) {
            EventTask task = new EventTask(accessoryData);

            // Accessories with setup completed, already registered and passing isType3To5 get no
            // task.
            boolean isSkipable = (task.isSetupWizardCompleted()
                    && task.isRegistered()
                    && MateData.isType3To5(task.getAccessoryData().getServiceType()));
            if (!isSkipable) {
                eventManager.addTask(task);
            }
        }

        eventManager.setHolding(false);
        if (eventManager.friendsClient != null) {
            eventManager.friendsClient.close();
            eventManager.friendsClient = null;
        }
    }

    @Override
    public final void onError(int errorCode) {

        eventManager.mLogUtil.error("EventManager", "Failed to init FSM. %d", errorCode);
        // An empty list marks every stored accessory outside isType3To5 for removal.
        eventManager.removeDetachedContents(null, new ArrayList());

        if (eventManager.friendsClient != null) {
            eventManager.friendsClient.close();
            eventManager.friendsClient = null;
        }
    }

    @Override
    public final void onAccessoryStateChanged(Object o, int i) {
        if (eventManager.friendsClient != null) {
            eventManager.friendsClient.close();
            eventManager.friendsClient = null;
        }

    }
}
