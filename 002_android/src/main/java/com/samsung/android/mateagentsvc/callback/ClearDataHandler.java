/*
 * Runs a supplied clear-data task, but only when the secure store already holds a marker entry and
 * a marker file in the app's files directory does not yet exist. Once the file exists, both
 * needsClearData and initExecute do nothing, so the check happens once for as long as the file
 * stays. If the store had no entry, initExecute writes one after creating the file. A later run
 * with the file deleted will then trigger the task.
 */
package com.samsung.android.mateagentsvc.callback;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.matecommon.service.client.SecureStore;
import com.samsung.android.matecommon.library.util.Logger2;

import java.io.File;
import java.io.IOException;

public final class ClearDataHandler implements Initializer {
    /**
     * Store key computed from a fixed number when the class loads; only whether the store has an
     * entry under it is checked, never its contents.
     */
    private static final String markerKey = Integer.toHexString(-873052797);
    private final Context mContext;
    private final Runnable clearTask;
    private final SecureStore storage;

    public ClearDataHandler(Context context, SecureStore store, Runnable runnable) {
        this.mContext = context;
        this.storage = store;
        this.clearTask = runnable;
    }

    /**
     * True only when both arguments are non-null, the marker file is absent and the store has the
     * entry, which is the same test initExecute applies before running the task.
     */
    public static boolean needsClearData(Context context, SecureStore store) {
        return context != null && store != null && !getMarkerFile(context).exists() && store.getClientState(markerKey) != null;
    }

    private static File getMarkerFile(Context context) {
        return new File(context.getFilesDir(), ".marker_no_clear_data");
    }

    @Override
    public final void initExecute(int action, Bundle bundle) {
        Logger2.info("ClearDataHandler", "initExecute");
        File markerFile = getMarkerFile(mContext);
        // The marker file makes this run only once.
        if (!markerFile.exists()) {
            boolean presentMarker = storage.getClientState(markerKey) != null;
            if (presentMarker && clearTask != null) {
                Logger2.info("ClearDataHandler", "run clear data handler");
                clearTask.run();
            }
            try {
                if (!markerFile.createNewFile()) {
                    Logger2.warn("ClearDataHandler", "failed to create a file: .marker_no_clear_data");
                }
            } catch (IOException e) {
                Logger2.error("ClearDataHandler", e.toString());
            } finally {
                // Only a run that found no entry writes one, and only if the file now exists. A
                // failed file creation therefore leaves the store unchanged.
                if (markerFile.exists() && !presentMarker) {
                    writeMarker();
                }
            }
        }
    }

    private boolean writeMarker() {
        return storage.setClientState(markerKey, new Bundle());
    }
}
