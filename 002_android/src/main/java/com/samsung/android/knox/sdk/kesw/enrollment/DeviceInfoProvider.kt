/*
 * Holds one process-wide DeviceInfoProvider that carries two callbacks and the current DeviceInfo,
 * and offers static entry points to reach them. getOrCreate builds the instance once and stores
 * its context in ContextHolder. notifyResult then passes a status code and message to that
 * instance's resultListener.
 */
package com.samsung.android.knox.sdk.kesw.enrollment

import android.content.Context
import com.samsung.android.knox.sdk.kesw.context.ContextHolder
import com.samsung.android.knox.sdk.kesw.core.KeswCore
import com.samsung.android.knox.sdk.kesw.enrollment.callback.ErrorCallback
import com.samsung.android.knox.sdk.kesw.enrollment.callback.ResultCallback
import com.samsung.android.knox.sdk.kesw.models.mdm.DeviceInfo

class DeviceInfoProvider(context: Context) {
    var resultListener : ErrorCallback? = null
    var urlListener : ResultCallback? = null
    val successCode =200
    var TAG = "WKES:EnrollmentManager"
    // Its getter has another JVM name, so that the companion's static getDeviceInfo() keeps the
    // name the Java callers use.
    @get:JvmName("getInstanceDeviceInfo")
    lateinit var deviceInfo: DeviceInfo

    /**
     * Runs on every construction, so the context given here becomes the one ContextHolder hands
     * out.
     */
    init {
        ContextHolder.getInstance().setContext(context)
    }
    companion object {
        @Volatile
        private var instance: DeviceInfoProvider? = null

        fun getInstance(): DeviceInfoProvider? {
            return instance
        }

        private fun setInstance(inst: DeviceInfoProvider) {
            instance = inst
        }

        @JvmStatic
        fun getDeviceInfo() : DeviceInfo? {
            // Returns null when no instance exists yet or deviceInfo was never assigned;
            // isInitialized avoids the exception that reading an unset lateinit throws.
            val inst = instance ?: return null
            return if (inst::deviceInfo.isInitialized) inst.deviceInfo else null
        }

        fun getOrCreate(context: Context): DeviceInfoProvider {
            // Runs on every call, before the instance check, always with the application context.
            KeswCore.init2(context.applicationContext);
            if (getInstance() == null) {
                // Checked again under the lock so that threads racing past the first check create
                // only one instance.
                synchronized(this) {
                    if (getInstance() == null) {
                        setInstance(DeviceInfoProvider(context))
                    }
                }
            }
            return getInstance()!!
        }


        @JvmStatic
        fun notifyResult(statusCode: Int, message :String)  {
            // Needs an existing instance whose resultListener is set, otherwise the !! throws a
            // NullPointerException.
            getInstance()?.resultListener!!.onError(statusCode,message)

        }
    }


}
