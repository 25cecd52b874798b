/*
 * Runs a sticky service that can be bound. Its real work is answering dump requests with recent
 * stored event logs. dump writes the base output and a header. It then reads events at level 2 or
 * above from the event database, newest first, and prints them in reverse. The binder is an empty
 * Binder subclass with no methods of its own.
 */
package com.samsung.android.mateagent.interact

import android.app.Service
import android.content.Intent
import android.database.Cursor
import android.os.Binder
import android.os.IBinder
import com.samsung.android.matecommon.library.util.Logger2
import com.samsung.android.matecommon.logging.EventLogger
import com.samsung.android.matecommon.logging.EventMessage
import com.samsung.android.matecommon.logging.eventdb.EventDbHelper
import com.samsung.android.matecommon.logging.eventdb.EventMessageMapper
import com.samsung.android.matecommon.model.database.QueryUtil
import java.io.FileDescriptor
import java.io.PrintWriter

class AgentLogService : Service(){
    inner class LogBinder: Binder()

    private val binder: IBinder = LogBinder()

    companion object {
        private const val TAG = "AgentLogService"
    }

    init {
        // Logs the instance hash in hex so that separate service instances can be told apart in
        // the log.
        Logger2.write(TAG, "AgentLogService inst=${Integer.toHexString(this.hashCode())}")
    }

    override fun onCreate() {
        super.onCreate()
        Logger2.write(TAG, "onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        Logger2.log(TAG, "onBind")
        return binder
    }

    override fun dump(fd: FileDescriptor?, writer: PrintWriter, args: Array<String>?) {
        //Add log dump
        val dateString = "\n [Galaxy Friends Service Logs] \n"

        super.dump(fd, writer, args)

        writer.write(dateString)
        // Dump the latest stored log events, oldest first
        val loggingService = EventLogger.getLogger(this)
        val dbHelper = EventDbHelper.getInstance(this)
        val logList = ArrayList<EventMessage>()
        // The order text carries both the sort and the cap. It asks for the newest matching rows,
        // at most 1000, with level 2 passed as the bound argument.
        val cursor: Cursor? = QueryUtil.query(dbHelper, "level >= ?",
            arrayOf(2.toString()), null, "timestamp DESC limit 1000")
        // A null cursor or an empty result leaves logList empty, so only the header gets written.
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    logList.add(EventMessageMapper.fromCursor(cursor))
                } while(cursor.moveToNext())
            }
            // The cursor is closed once every row has been copied into EventMessage objects.
            cursor.close()
        }

        // The rows arrive newest first. For example, timestamps 30, 20, 10 come out as 10, 20, 30
        // through this reversed view.
        logList.asReversed().forEach {
            // level indexes levelLabels directly, so every stored level must lie inside that array.
            writer.write("${loggingService.formatter.format.format(it.timestamp)} - (${loggingService.levelLabels[it.level]}) ${it.message}\n")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.write(TAG, "onDestroy")
    }

}
