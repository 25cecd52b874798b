package com.samsung.android.matecommon.logging.eventdb

import android.content.ContentValues
import android.database.Cursor
import com.samsung.android.matecommon.logging.EventMessage
import java.util.Date

object EventMessageMapper: CursorHelper() {

    /** This maps from the app model object to Content Values */
    fun toContentValues(eventMessage: EventMessage): ContentValues {
        // The id column is left out so SQLite assigns it.
        return ContentValues().also {
            it.put(EventTable.COLUMN_LEVEL, eventMessage.level)
            it.put(EventTable.COLUMN_MESSAGE, eventMessage.message)
            // Epoch millis, the same unit deleteOlderThan compares against.
            it.put(EventTable.COLUMN_TIMESTAMP, eventMessage.timestamp.time)
        }
    }

    /**
     * This maps from the database cursor to the app model object
     * */
    fun fromCursor(cursor: Cursor): EventMessage {
        val level: Int = getInt(cursor, EventTable.COLUMN_LEVEL)
        // Throws if the message column is missing or NULL; the schema declares it NOT NULL.
        val message: String = getString(cursor, EventTable.COLUMN_MESSAGE)!!
        // A missing timestamp column yields a Date at epoch 0.
        val timestamp = Date(readLong(cursor, EventTable.COLUMN_TIMESTAMP))
        return EventMessage(level, message, timestamp)
    }

}
