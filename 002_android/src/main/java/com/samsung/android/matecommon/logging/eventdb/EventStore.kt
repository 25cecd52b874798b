/*
 * Pairs the EventDbHelper instance with the EventTable wrapper that callers use.
 */
package com.samsung.android.matecommon.logging.eventdb

import android.content.Context

class EventStore(context: Context) {

    private val dbHelper = EventDbHelper.getInstance(context)
    val table = EventTable(dbHelper)

}
