/*
 * Wraps the events table for inserts and age-based deletes. EventMessageMapper converts each
 * EventMessage to ContentValues, and the rows go to ThumbnailLogic's insertRow and deleteRows.
 */
package com.samsung.android.matecommon.logging.eventdb

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.provider.BaseColumns
import com.samsung.android.matecommon.logging.EventMessage
import com.samsung.android.matecommon.model.database.ThumbnailLogic
import java.util.Date

class EventTable(dbHelper: SQLiteOpenHelper): ThumbnailLogic(dbHelper, TABLE_NAME) {

    companion object {
        const val TABLE_NAME = "events"
        const val COLUMN_EVENT_ID = BaseColumns._ID
        const val COLUMN_LEVEL = "level"
        const val COLUMN_MESSAGE = "message"
        const val COLUMN_TIMESTAMP = "timestamp"
    }

    fun insert(message: EventMessage): Boolean {
        val values = EventMessageMapper.toContentValues(message)
        val id = insertRow(values, SQLiteDatabase.CONFLICT_FAIL)
        // -1 signals a failed insert, so true means a row id came back.
        return (id != -1L)
    }

    fun deleteOlderThan(olderThan: Date): Boolean {

        // The bound is inclusive, so a row whose millisecond timestamp equals olderThan is deleted
        // too. The result is true only if at least one row was removed.
        val timestampWhereClause = StringBuilder().append(COLUMN_TIMESTAMP).append(" <= ?").toString()
        val whereArgs: Array<String> = arrayOf(olderThan.time.toString())
        val count = deleteRows(timestampWhereClause, whereArgs)
        return (count > 0)
    }
}
