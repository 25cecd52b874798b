/*
 * Hands out the DatabaseManager by calling DatabaseManager.getInstance with true on every call,
 * keeping no reference itself.
 */
package com.samsung.android.mateagent.dbaccess;

import android.content.Context;

import com.samsung.android.matecommon.model.database.DatabaseManager;

/**
 * DatabaseManager Supplier
 */
public final class DbManagerProvider {

    public static DatabaseManager getDbManager(Context context) {
        return DatabaseManager.getInstance(context, true);
    }
}
