/*
 * Acts as the root client context. It owns the accessory registry, the client manager and the
 * service manager, and maps action ids to their handlers. It hands itself to any registered
 * handler that is a ClientDelegate, so those delegates forward their context calls back here. It
 * also restores the registry from stored lists, serves the current accessory list, and handles the
 * boot-completed action itself.
 */
package com.samsung.android.mateagentsvc.client;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.mateagentsvc.core.ActionHandler;
import com.samsung.android.mateagentsvc.core.ClientHost;
import com.samsung.android.mateagentsvc.callback.ItemSource;
import com.samsung.android.mateagentsvc.callback.ItemHandler;
import com.samsung.android.mateagentsvc.dispatch.ActionDispatcher;
import com.samsung.android.mateagentsvc.fsl.action.AccessoryStateAction;
import com.samsung.android.mateagentsvc.fsl.action.CallbackAction;
import com.samsung.android.mateagentsvc.fsl.action.LegalAgreedAction;
import com.samsung.android.mateagentsvc.fsl.action.ListCheckAction;
import com.samsung.android.mateagentsvc.condition.BootCompleted;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.BundleHandler;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.service.client.SecureStore;

import java.util.List;
import java.util.UUID;

public final class ActionGroup extends ActionHandler implements ItemSource, ClientContext, BundleHandler {
    private final Context mContext;
    private final DatabaseManager model;
    private final ClientHost.Callbacks config;
    private final AccessoryManager accessoryManager;
    private final ClientManager clientManager;
    public final FslServiceManager unregisterAction;

    public ActionGroup(Context context, DatabaseManager model, SecureStore secureStore, ClientHost.Callbacks config) {
        this.mContext = context;
        this.model = model;
        this.config = config;
        this.accessoryManager = new AccessoryManager();
        // ClientManager calls getModel() in its constructor, so the model field must be assigned
        // before this line.
        this.clientManager = new ClientManager(this);
        this.unregisterAction = new FslServiceManager(this);
        // Map action ids to their handlers
        this.registerAll(new AccessoryStateAction(), new int[]{2162689, 2490631, 8520194, 2490628, 2490627, 2490629, 2490630, 2490651, 2490653});
        this.registerAll(new CallbackAction(), new int[]{2490625, 2490626});
        if (secureStore != null) {
            // The list-check action ids get a handler only when a secure store is supplied.
            this.registerAll(new ListCheckAction(secureStore), new int[]{2490633, 2490640, 2490650});
        }

        this.registerAll(new LegalAgreedAction(), new int[]{2490652});
        // The group handles this one action id itself, through execute below.
        this.registerAll(this, new int[]{2490632});
        this.legacyMode = true;
    }

    @Override
    public final ActionHandler registerAll(BundleHandler handler, int... actionIds) {
        super.registerAll(handler, actionIds);
        if (handler instanceof ClientDelegate) {
            ((ClientDelegate) handler).context = this;
        }
        return this;
    }

    @Override
    public final ClientManager getClientManager() {
        return this.clientManager;
    }

    @Override
    public final FslServiceManager getUnregisterAction() {
        return this.unregisterAction;
    }

    @Override
    public final AccessoryManager getAccessoryManager() {
        return this.accessoryManager;
    }

    @Override
    public final DatabaseManager getModel() {
        return this.model;
    }

    @Override
    public final Context getContext() {
        return this.mContext;
    }

    @Override
    public final boolean isAvailable() {
        // With no config the group counts as available; otherwise the init condition supplier
        // decides.
        return this.config == null || this.config.initCondition.get().booleanValue();
    }

    @Override
    public final void release() {
        // Signals idleness by passing null to the config's idle callback.
        this.config.idleCallback.accept(null);
    }

    @Override
    public final ActionDispatcher getStatus() {
        return this.owner.getDispatcher();
    }

    @Override
    public final void update(List<MateData> dataList, List<Integer> typeList) {
        synchronized (this.accessoryManager.accessories) {
            this.accessoryManager.accessories.clear();
            if (dataList != null && dataList.size() != 0) {
                for (int index = 0; index < dataList.size() && index < typeList.size(); ++index) {
                    MateData data = dataList.get(index);
                    String accessoryId = UUID.nameUUIDFromBytes(data.data).toString();
                    AccessoryManager manager = this.accessoryManager;
                    Integer type = typeList.get(index);
                    manager.accessories.put(accessoryId, new AccessoryManager.AccessoryEntry(data, type));
                }

                String msg = "restoreAccessory.size = " + this.accessoryManager.accessories.size();
                Logger2.logWarnNoFile("FslAccessoryMgr", msg);
            }
        }
    }

    @Override
    public final List<MateData> getItems() {
        return this.accessoryManager.getAccessoryList();
    }

    @Override
    public final Bundle execute(Bundle params, int arg1, int actionId) {
        // Boot completed: mark it once, later events are flagged as consumed
        if (actionId == 2490632) {
            ItemHandler taskMgr = this.owner.getTaskManager();
            Bundle result = BundleBuilder.createResult(true);
            // The flag lives in the task manager's storage, so it persists across calls to this
            // handler.
            if (!BootCompleted.isBootCompleted(this.mContext, taskMgr.storage)) {
                BootCompleted.setBootCompleted(taskMgr.storage);
            } else {
                Logger2.logWarnNoFile("FslActionGroup", "already set as boot completed. event consumed");
                result.putBoolean("consumedAction", true);
            }
            return result;
        } else {
            // Any other action id routed here yields null.
            return null;
        }
    }
}
