/*
 * Base class for cursor readers that look up columns by name and fall back when a column is
 * missing. Each miss is reported through errorLogger with the method name, a fixed reason, and the
 * column with its default.
 */
package com.samsung.android.matecommon.logging.eventdb

import android.database.Cursor

open class CursorHelper protected constructor() {

    /**
     * This lambda ignores its arguments, so missing-column reports have no effect.
     */
    internal val errorLogger: (String, String, String) -> Unit = { _, _, _ -> }

    fun readLong(cursor: Cursor, column: String, defaultValue: Long = 0): Long =
        cursor.getColumnIndex(column).let { columnIndex ->
                if (columnIndex >= 0) {
                    return cursor.getLong(columnIndex)
                } else {
                    errorLogger("getLong", "Missing column", "$column : $defaultValue")
                    return 0
                }
        }

    /**
     * getColumnIndex returns -1 for an absent column, and only in that case is defaultValue
     * returned.
     */
    fun getInt(cursor: Cursor, column: String, defaultValue: Int = 0): Int {
        val columnIndex = cursor.getColumnIndex(column)
        if (columnIndex >= 0) {
            return cursor.getInt(columnIndex)
        }
        errorLogger("getInt", "Missing column", "$column : $defaultValue")
        return defaultValue
    }

    fun getString(cursor: Cursor, column: String, defaultValue: String? = null): String? {
        val columnIndex = cursor.getColumnIndex(column)
        if (columnIndex >= 0) {
            return cursor.getString(columnIndex)
        }
        errorLogger("getString", "Missing column", "$column : $defaultValue")
        return defaultValue
    }
}
