package com.samsung.android.matecommon.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.logging.eventdb.EventTable;

/**
 * Reads the event log's rows from its database, for the log dump.
 */
public final class QueryUtil {
    /**
     * Returns the events matching selection, grouped and ordered as given (orderBy may end with a
     * limit), or null when the database cannot be read.
     */
    public static Cursor query(SQLiteOpenHelper dbHelper, String selection, String[] selectionArgs,
                               String groupBy, String orderBy) {
        try {
            return dbHelper.getReadableDatabase().query(EventTable.TABLE_NAME, null, selection, selectionArgs,
                    groupBy, null, orderBy);
        } catch (SQLiteException e) {
            Logger2.logErrorNoFile("QueryUtil", e.toString());
            return null;
        }
    }
}
