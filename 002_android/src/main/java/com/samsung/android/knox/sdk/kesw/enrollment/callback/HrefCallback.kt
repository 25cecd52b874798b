/*
 * Forwards a status code and message to the singleton DeviceInfoProvider's urlListener, and
 * replaces the message with a fixed failure text for any code other than 200.
 */
package com.samsung.android.knox.sdk.kesw.enrollment.callback

import com.samsung.android.knox.sdk.kesw.enrollment.DeviceInfoProvider
import com.samsung.android.knox.sdk.kesw.utilities.LogDispatcher

class HrefCallback(): ErrorCallback{

    companion object {}

    override fun onError(code: Int, message: String) {
        val kesMessage = if (code == 200) message else "Get UMC url failed"
        LogDispatcher.info("WKES:onKESUpdateHREF", "KES url : $message")
        // With no provider instance, the result is only logged and then dropped.
        when(val deviceInfoProvider = DeviceInfoProvider.getInstance()) {
            null -> {
                //DeviceInfoProvider instance is null
            }
            else -> {
                deviceInfoProvider.urlListener?.onResult(kesMessage)
            }
        }

    }
}
