package com.samsung.android.matecommon.logging

import java.util.Date

/**
 * Holds a single event for logging
 */
data class EventMessage(val level: Int, val message: String, val timestamp: Date) {

    /**
     * Stamps the event with the current time.
     */
    constructor(level: Int, message: String): this(level, message, Date())

}
