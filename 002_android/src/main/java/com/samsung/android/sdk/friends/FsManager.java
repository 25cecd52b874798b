package com.samsung.android.sdk.friends;

import android.content.Context;

import com.samsung.android.sdk.friends.action.ActionExecutor;
import com.samsung.android.sdk.friends.client.FriendsServiceClient;
import com.samsung.android.sdk.friends.client.FslManagerImpl;
import com.samsung.android.sdk.friends.fsl.FsAccessory;
import com.samsung.android.sdk.friends.scheduler.MainScheduler;
import com.samsung.android.sdk.friends.scheduler.ThreadScheduler;

import java.util.List;

/**
 * Friends service wrapper Manager.
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public abstract class FsManager {
    protected FsManager() {
    }

    /**
     * @param context The context where the manager runs on
     * @param listener A call back for your events
     * @return An FsManager, or null on failure
     */
    public static FsManager create(Context context,
                                   FsListener<FsAccessory> listener) {
        // Default service id 2 with no category filter.
        return create(context, 2, null, listener);
    }

    /**
     * @param context The context where the manager runs on
     * @param serviceId The service type
     * @param serviceCatIds The service categories
     * @param listener A call back for events
     * @return An FsManager, or null on failure
     */
    public static FsManager create(Context context, int serviceId, List<Integer> serviceCatIds,
                                   FsListener<FsAccessory> listener) {

        FslManagerImpl fs = null;
        ListenerMgr<FsAccessory> mgr = null;
        // Only NullPointerException is caught, which covers a null listener rejected by
        // ListenerMgr; other exceptions propagate to the caller.
        try {
            mgr = new ListenerMgr<>(listener, MainScheduler.create(), ThreadScheduler.create());
            fs = new FslManagerImpl(mgr);
            FriendsServiceClient conn = new FriendsServiceClient(context, mgr, ActionExecutor.of(fs).asBinder());

            // connect only reports whether the connect task was queued; the outcome of the
            // connection arrives later through onInitialized or onError.
            if (fs.connect(conn, serviceId, serviceCatIds))
                return fs;
        } catch (NullPointerException e) {
            // Closes both schedulers so a failed create leaves no threads running.
            if(mgr!=null) mgr.close();
            e.printStackTrace();
        }
        return null;
    }

    public abstract void close();

    /** @return retrieving the accessory with the given {@code serviceType, serialnumber}. */
    public FsAccessory getAccessory(int serviceType, String serialNumber) {
        // The base class only declares the API; FslManagerImpl overrides every accessor, so these
        // bodies throw when reached on any other subclass.
        throw new RuntimeException("Not accessible");
    }

    /** @return retrieving all the attached{@link FsAccessory}. */
    public List<FsAccessory> getAccessories() {
        throw new RuntimeException("Not accessible");
    }

    /** @return updating the resource of an accessory. */
    public boolean updateResource(int serviceType, String serialNumber, String pkgName, String json) {
        throw new RuntimeException("Not accessible");
    }

    public boolean isAvailable() {
        throw new RuntimeException("Not accessible");
    }

    /** @return changing the auto-synchronization. */
    public boolean setEnabled(boolean enabled) {
        throw new RuntimeException("Not accessible");
    }
}
