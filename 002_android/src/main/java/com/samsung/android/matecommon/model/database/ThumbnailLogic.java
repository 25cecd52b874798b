package com.samsung.android.matecommon.model.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.matecommon.library.util.Logger2;

/**
 * One table of a database that its helper opens; a subclass inserts and deletes its rows through
 * it (the event log's EventTable).
 */
public abstract class ThumbnailLogic {
    private final SQLiteOpenHelper dbHelper;
    private final String tableName;

    protected ThumbnailLogic(SQLiteOpenHelper dbHelper, String tableName) {
        this.dbHelper = dbHelper;
        this.tableName = tableName;
    }

    /**
     * Returns the new row id, or -1 when the row could not be inserted.
     */
    protected final long insertRow(ContentValues values, int conflictAlgorithm) {
        try {
            return dbHelper.getWritableDatabase().insertWithOnConflict(tableName, null, values, conflictAlgorithm);
        } catch (SQLException e) {
            Logger2.logErrorNoFile("DbTable", "insert into " + tableName + " failed: " + e);
            return -1L;
        }
    }

    /**
     * Returns the number of rows removed.
     */
    protected final int deleteRows(String whereClause, String[] whereArgs) {
        return dbHelper.getWritableDatabase().delete(tableName, whereClause, whereArgs);
    }
}
