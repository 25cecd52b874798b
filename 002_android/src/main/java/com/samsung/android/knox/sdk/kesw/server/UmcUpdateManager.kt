/*
 * Looks up the UMC endpoint and reports it through DeviceInfoProvider.notifyResult. requestUmcLink
 * first checks certificate pinning, then registers a GslbLookupObserver and starts a GSLB lookup
 * for umc-cdn. The observer builds the URL from the cached endpoint and reports it with code 200.
 * On failure it reports the failure code with an empty message. Contexts come from ContextHolder,
 * which a DeviceInfoProvider fills when it is constructed.
 */
package com.samsung.android.knox.sdk.kesw.server

import com.samsung.android.knox.sdk.kesw.context.ContextHolder
import com.samsung.android.knox.sdk.kesw.enrollment.DeviceInfoProvider
import com.samsung.android.knox.sdk.kesw.models.mdm.DeviceInfo
import com.samsung.android.knox.sdk.kesw.security.CertPinning
import com.samsung.android.knox.sdk.kesw.utilities.BuildSuffix
import com.samsung.android.knox.sdk.kesw.utilities.LogDispatcher

object UmcUpdateManager {

    private val LOG_TAG = "WKES:UMCUpdateManager"
    private var currentUrl: String? = null




    /**
     * Fetches UMC link through a GSLB lookup
     * The result is passed to DeviceInfoProvider.notifyResult
     */
    @JvmStatic
    fun requestUmcLink(deviceInfo: DeviceInfo, loggingEnabled: Boolean) {
        LogDispatcher.info(LOG_TAG, "@getUMCLink")
        // If pinning fails, no lookup starts and the caller only receives code 8801 with an empty
        // message.
        if (!CertPinning.getInstance().queryAndSaveCertificates()) {
            LogDispatcher.error(LOG_TAG, "Pinning Error")
            DeviceInfoProvider.notifyResult(8801, "")
        } else {
            GSLBManager.getInstance().addListener(GslbLookupObserver())
            ServerConfig2.loggingEnabled = loggingEnabled
            GSLBManager.getInstance().lookup(ContextHolder.getContext(), "umc-cdn")
            LogDispatcher.debug(LOG_TAG,"gslbLookup for umc started ")
        }

    }



    /**
     * Appends /latest and the build suffix to the base. For example, base B with suffix S gives
     * B/latestS. A null base yields null.
     */
    private fun buildUrl(baseUrl: String?): String? {
        baseUrl?.let {
            return "$baseUrl/latest${BuildSuffix.getBuildSuffix(ContextHolder.getContext())}"
        } ?: return null
    }

    private class GslbLookupObserver : NetworkOperationObserver(), OperationListener {
        override fun onOperationSucceeded(operation: NetworkOperation) {
            LogDispatcher.debug(LOG_TAG, "GslbLookupObserver:onNetworkOperationSuccess $operation")
            when (operation) {
                NetworkOperation.GSLB_UMC_LOOKUP -> {
                    // The observer removes itself, so later lookups do not report through it
                    // again.
                    GSLBManager.getInstance().removeListener(this)
                    var baseUrl: String? =
                        GSLBManager.getCachedEndpoint(
                            ContextHolder.getContext(),
                            "umc-cdn"
                        )
                    currentUrl = UmcUpdateManager.buildUrl(baseUrl)
                    // When no endpoint was cached, currentUrl is null and nothing is reported.
                    currentUrl?.let { DeviceInfoProvider.notifyResult(200,it) }

                }
                else -> {
                    LogDispatcher.debug(LOG_TAG,"onNetworkOperationSuccess: GSLB UMC lookup not received ")
                }
            }
        }
        override fun onOperationFailed(
            operation: NetworkOperation,
            returnCode: NetworkOperation.ReturnCode?,
            additionalInfo: Int
        ) {
            // The failure is reported with additionalInfo as the status code, not returnCode.
            DeviceInfoProvider.notifyResult(additionalInfo, "")
        }
    }
}
