/*
 * Opens the AgentEvent.db SQLite database at version 1 and makes sure the events table exists. The
 * CREATE TABLE IF NOT EXISTS statement from getTrhashSql runs in onCreate and again on every
 * onOpen, so a table missing from an existing database is created on the next open. SQLite errors
 * from that statement are logged, not thrown. The upgrade and downgrade callbacks only log the
 * version change and leave the schema as it is.
 */
package com.samsung.android.matecommon.logging.eventdb

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import com.samsung.android.matecommon.library.util.Logger2
import com.samsung.android.matecommon.library.util.SingletonHolder

/**
 * Instances come from SingletonHolder built on the private constructor.
 */
class EventDbHelper private constructor(context: Context): SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object : SingletonHolder<EventDbHelper, Context>(::EventDbHelper) {
        private val TAG = "AgentEventHelper"
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "AgentEvent.db"
    }

    override fun onCreate(db: SQLiteDatabase) {
        Logger2.logDebug(TAG, "onCreate", "")

        try {
            db.execSQL(getTrhashSql())
        } catch (e: SQLiteException) {
            Logger2.logErrorNoFile(TAG, "onCreate", "trace = $e")
        }
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Overriding this replaces SQLiteOpenHelper's default downgrade handling, which throws, so
        // a downgrade is only logged.
        Logger2.logDebug(TAG, "onDowngrade", "from " + oldVersion + " to " + newVersion)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Logger2.logWarnNoFile(TAG, "onUpgrade", "from " + oldVersion + " to " + newVersion)
    }

    override fun onOpen(db: SQLiteDatabase) {
        Logger2.logDebug(TAG, "onOpen", "")

        try {
            db.execSQL(getTrhashSql())
        } catch (e: SQLiteException) {
            Logger2.logErrorNoFile(TAG, "onOpen", "trace = $e")
        }
    }

    /**
     * Column names come from EventTable's constants, which the mapper also uses. Because _id is an
     * INTEGER PRIMARY KEY, SQLite assigns it when an insert omits that column.
     */
    private fun getTrhashSql(): String = ("CREATE TABLE IF NOT EXISTS " + EventTable.TABLE_NAME + " ("
                                            + EventTable.COLUMN_EVENT_ID  + " INTEGER PRIMARY KEY, "
                                            + EventTable.COLUMN_LEVEL     + " NUMBER NOT NULL, "
                                            + EventTable.COLUMN_TIMESTAMP + " NUMBER NOT NULL, "
                                            + EventTable.COLUMN_MESSAGE   + " TEXT NOT NULL);")
}
