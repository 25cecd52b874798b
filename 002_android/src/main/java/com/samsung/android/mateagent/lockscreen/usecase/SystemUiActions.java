package com.samsung.android.mateagent.lockscreen.usecase;

import android.content.ContentResolver;
import android.os.Bundle;

import com.samsung.android.mateagent.common.util.AppExecutors;
import com.samsung.android.mateagent.util.handler.InjectField;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.function.Consumer;

/**
 * Send actions to the Mate provider on a background executor
 */
public final class SystemUiActions extends ProviderRequestHandler<String, Bundle> {

    /**
     * Inject AppExecutors to run process background
     */
    @InjectField
    private AppExecutors mExecutor;

    /**
     * Inject ContentResolver to get data on system
     */
    @InjectField
    private ContentResolver mResolver;

    /**
     * Constructor of SystemUiActions to get dependencies data
     */
    public SystemUiActions() {
        // Only SystemUiActions' own fields are injected here. The superclass constructor has
        // already injected the base class fields.
        DependencyContainer.getInstance().injectFields(false, this);
    }

    private void runAsync(String action, Consumer<Bundle> receiver, Bundle bundle) {
        // The consumer argument is dropped and null is passed, so provider results are discarded.
        // Both public actions pass null anyway.
        mExecutor.executor.execute(() -> sendAction(action, bundle, null));
    }

    /**
     * send action to get source from ContentProvider
     * @param action contain action to get source from provider
     * @param bundle contain value which passes into call method on contentProvider
     * @param consumer receives the provider result when not null
     */
    private void sendAction(String action, Bundle bundle, Consumer consumer) {
        Logger.debug("RequestActions", "RequestActions() action[%s]", action);
        // May be null when all retries fail.
        final Bundle result = callProvider(mResolver, action, bundle);
        if (consumer != null) {
            consumer.accept(result);
        }
    }

    /**
     * Set the enabled service id in the background
     * @param id service id to enable
     */
    public final void setEnabledServiceId(int id) {
        final Bundle bundle = new Bundle();
        bundle.putInt("key_enabled_service_id", id);
        // Returns at once; the provider call runs later on the executor.
        runAsync("set_enabled_service_id", null, bundle);
    }

    /**
     * Remove shortcut List in the background
     * @param id id of shortcut List to remove
     */
    public final void removeShortcutList(String id) {
        final Bundle bundle = new Bundle();
        bundle.putString("map_of_shortcut_list_", id);
        runAsync("remove_map_shortcut_list", null, bundle);
    }
}
