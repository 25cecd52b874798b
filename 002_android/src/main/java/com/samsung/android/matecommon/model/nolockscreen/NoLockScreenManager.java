/*
 * Sets no-lock-screen mode by adding or removing a marker file at NO_LOCK_SCREEN_PERM_FILE through
 * the SecureStore from DispatchedAccessoryRegistry: the file is deleted when no-lock-screen is
 * wanted and created otherwise. updateLockState takes that choice from the database, where any
 * setup-wizard service id means delete, while setNoLockScreen takes it from the caller. Both paths
 * share the two helpers, which do nothing when the store is null or its getParamInt is below 3,
 * and which only log a failure.
 */
package com.samsung.android.matecommon.model.nolockscreen;

import com.samsung.android.matecommon.library.util.ListUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.service.client.DispatchedAccessoryRegistry;
import com.samsung.android.matecommon.service.client.SecureStore;

public final class NoLockScreenManager {
    private static final String NO_LOCK_SCREEN_PERM_FILE = "/data/system/friends/no_lock_screen";
    private static final String TAG = "SysNoLockScreenMgr";

    public static void updateLockState(DatabaseManager databaseManager) {
        SecureStore store = DispatchedAccessoryRegistry.getInstance();
        // Any service id in setup-wizard state is enough to remove the file; an empty list makes
        // the file be created.
        if (databaseManager.getSetupWizardServiceIds().size() > 0) {
            deleteLockFile(store);
        } else {
            createLockFile(store);
        }
    }

    public static void setNoLockScreen(boolean z) {
        SecureStore store = DispatchedAccessoryRegistry.getInstance();
        if (z) {
            deleteLockFile(store);
        } else {
            createLockFile(store);
        }
    }

    private static void deleteLockFile(SecureStore store) {
        // Below level 3 the call is skipped silently and the caller gets no signal.
        if (store != null && store.getParamInt() >= 3) {
            // A false result is only logged; the file state stays unknown to callers.
            if (!store.applyStringList(ListUtil.asList(new String[]{NO_LOCK_SCREEN_PERM_FILE}))) {
                Logger2.error(TAG, "failed to delete a file: " + Logger2.mask(NO_LOCK_SCREEN_PERM_FILE));
            }
        }
    }

    private static void createLockFile(SecureStore store) {
        if (store != null && store.getParamInt() >= 3) {
            // The second argument, "empty", is passed along with the path as the file's content.
            if (!store.applyTwoStrings(NO_LOCK_SCREEN_PERM_FILE, "empty")) {
                Logger2.error(TAG, "failed to create a file:" + Logger2.mask(NO_LOCK_SCREEN_PERM_FILE));
            }
        }
    }
}
