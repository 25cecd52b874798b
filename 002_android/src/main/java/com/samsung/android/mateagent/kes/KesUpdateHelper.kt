/*
 * Asks the Knox SDK for the KES update link and hands the answer to one listener, through a single
 * shared instance. requestKesUpdateUrl fills a DeviceInfo with the model, OS release, CSC and MCC,
 * and registers this object as the provider's url listener. It then calls
 * UmcUpdateManager.requestUmcLink. When the SDK calls onResult, the URL goes to the listener with
 * code 200. If listener is still null at that moment, the URL is dropped.
 */
package com.samsung.android.mateagent.kes

import android.content.Context
import android.os.Build
import com.samsung.android.knox.sdk.kesw.enrollment.DeviceInfoProvider
import com.samsung.android.knox.sdk.kesw.enrollment.callback.HrefCallback
import com.samsung.android.knox.sdk.kesw.enrollment.callback.ResultCallback
import com.samsung.android.knox.sdk.kesw.models.mdm.DeviceInfo
import com.samsung.android.knox.sdk.kesw.server.DeviceInfoCollector
import com.samsung.android.knox.sdk.kesw.server.UmcUpdateManager
import com.samsung.android.matecommon.library.util.Logger

class KesUpdateHelper(context: Context): ResultCallback {
    /** 생성자 및 변수 **/
    var mContext: Context = context.applicationContext

    private val mLogUtil:Logger = Logger()

    var listener: UpdateListener?=null

    companion object {
        private const val TAG = "KesUpdateHelper"
        private const val RESULT_CODE_UPDATED = 200

        @Volatile
        private var instance: KesUpdateHelper? = null
        /**
         * Uses double-checked locking on the volatile field. The first context wins, and later
         * calls ignore the context they pass.
         */
        fun getInstance(context: Context): KesUpdateHelper{
            if(instance == null){
                synchronized(this){
                    if(instance == null){
                        instance = KesUpdateHelper(context)
                    }
                }
            }
            return instance!!
        }
    }


    interface UpdateListener {
        fun onHrefChanged(code: Int, href: String)
    }


    override fun onResult(url: String) {
        // Only the URL length is logged, never its text.
        Logger.d(TAG, "onKESHrefUpdated ${url.length}")
        listener?.onHrefChanged(RESULT_CODE_UPDATED, url)
    }

    /**
     * Asks Knox for the current KES download link: the answer comes back through onResult, which
     * passes it to the listener.
     */
    fun requestKesUpdateUrl() {
        val provider = DeviceInfoProvider.getOrCreate(mContext)
        // Each request installs a new HrefCallback as the result listener, while this object stays
        // the url listener.
        provider.resultListener = HrefCallback()
        provider.urlListener = this
        val deviceInfo = DeviceInfo()
        provider.deviceInfo = deviceInfo
        deviceInfo.isWatch = false
        deviceInfo.modelNumber = Build.MODEL
        deviceInfo.androidOsVersion = Build.VERSION.RELEASE
        deviceInfo.csc = DeviceInfoCollector.getCscCode()
        deviceInfo.mcc = DeviceInfoCollector(mContext).getMCC()
        UmcUpdateManager.requestUmcLink(deviceInfo, false)
    }



}
