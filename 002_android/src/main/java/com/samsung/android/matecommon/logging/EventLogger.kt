/*
 * Records log events in a SQLite event store and prunes old ones. log() passes a message at level
 * 2 to write(), which stamps it with the current time through EventMessage and inserts it through
 * EventStore's table. It may then delete rows older than the retention window. The class also
 * serves as a Handler.Callback on the main looper, which turns messages whose what is 999 into
 * long toasts.
 */
package com.samsung.android.matecommon.logging

import android.content.Context
import android.icu.text.DateFormat
import android.icu.text.SimpleDateFormat
import android.os.Build
import android.os.Handler
import android.os.Message
import android.widget.Toast
import com.samsung.android.matecommon.library.util.SingletonHolder
import com.samsung.android.matecommon.logging.eventdb.EventStore
import java.util.Date
import java.util.concurrent.TimeUnit

// Singleton access
class EventLogger private constructor(private val appContext: Context) : Handler.Callback {

    /**
     * Instances come from SingletonHolder built on the private constructor, so callers pass a
     * Context instead of constructing one.
     */
    companion object : SingletonHolder<EventLogger, Context>(::EventLogger) {

        private val RETENTION_MILLIS = TimeUnit.DAYS.toMillis(3)    // keep the last 3 days of event logs
        /**
         * After a trim, write() sets lastTrimTime to the newest event's timestamp minus this
         * interval.
         */
        private val TRIM_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5)

        @JvmStatic
        fun getLogger(context: Context): EventLogger = getInstance(context)

        // Static for the Java callers that ask for the logger by this name.
        @JvmStatic
        override fun getInstance(arg: Context): EventLogger = super.getInstance(arg)
    }

    val eventDb = EventStore(appContext)

    /**
     * Bound to the main looper with this object as its callback, so handleMessage runs on the main
     * thread.
     */
    private val handler = Handler(appContext.mainLooper, this)

    /**
     * Starts at construction time, and write() trims only when an event's timestamp is strictly
     * after this value.
     */
    private var lastTrimTime = Date()

    val formatter = TimestampFormatter()

    class TimestampFormatter() {
        var format: DateFormat
        init {
            // From API 27 (O_MR1) on, a fixed month-day, 24-hour pattern with milliseconds is
            // used, while older releases use the locale's short date and time style.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                format = SimpleDateFormat("MM-dd HH:mm:ss.SSS")
            }
            else {
                format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
            }
        }
    }

    val levelLabels = arrayOf('L', 'M', 'H')

    fun log(message: String) {
        write(2, message)
    }

    override fun handleMessage(msg: Message): Boolean {
        // Only what 999 shows msg.obj as a toast, and the cast throws if obj is not a String;
        // false is returned in every case.
        if(msg.what == 999) {
            with(appContext) {
                val message = msg.obj as String
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show()
            }
        }
        return false
    }

    private fun write(level: Int, message: String) {
        val now = SimpleDateFormat.getDateInstance()
        val msg = EventMessage(level, message)
        eventDb.table.insert(msg)
        // drop stored events past the retention window
        if(msg.timestamp.after(lastTrimTime)) {
            lastTrimTime = Date(msg.timestamp.time - TRIM_INTERVAL_MILLIS)
            val keepAfterDate = Date(msg.timestamp.time - RETENTION_MILLIS)
            eventDb.table.deleteOlderThan(keepAfterDate)
        }
    }
}
