/*
 * Receives accessory callbacks from the friends SDK and drives the fragment's setup from them. On
 * initialization it hands the matched accessories to the presenter, then takes one path chosen by
 * presenter flags, and finally sets isFsInitialized. State changes either mark a connecting
 * accessory or, for a set-up accessory whose serial number matches the fragment's, show its
 * status; both defer work 100 ms on the main thread.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.os.Handler
import android.os.Looper
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.sdk.friends.FsListener
import com.samsung.android.sdk.friends.fsl.FsAccessory
import com.samsung.android.sdk.friends.fsl.FslException

class FsManagerListener(
    private val fragment: ServiceInformationFragment
) : FsListener<FsAccessory> {
    override fun onInitialized(list: List<FsAccessory?>?) {
        // Callbacks can arrive after the fragment is detached; returning here avoids touching its
        // views and leaves isFsInitialized unset.
        if (!fragment.isAdded) {
            return
        }
        Logger.d(fragment.TAG, "onInitialized")
        fragment.presenter?.setMatchedAccessory(fragment.toContents(list))
        fragment.presenter?.run {
            // Checked first, so an activated accessory takes precedence over the matched,
            // detach-type and restore flags.
            if (isActivatedAccessory) {
                fragment.prepareRegisteredService()
                fragment.loadService(fragment.getServiceId())
                fragment.initView()
                return@run
            }
            // A matched accessory needs no further handling here
            if (isMatchedAccessory) {
                return@run
            }
            // A detach-type service without an accessory, or a pending restore, only refreshes
            // content state without loading the service.
            if (isAccNoneDetachSvcType || isRestoreNeeded) {
                Logger.d(fragment.TAG, "first updateContentsState")
                updateContentsState()
                return@run
            }
            Logger.d(fragment.TAG, "initFsManager mIsMatchedAccessory is false")
            fragment.markAccessoryUnmatched()
            fragment.loadService(fragment.getServiceId())
            fragment.initView()
        }
        fragment.presenter?.isFsInitialized = true
    }

    override fun onAccessoryStateChanged(accessory: FsAccessory?, state: Int) {
        val fsAccessory = accessory as FsAccessory?
        Logger.d(fragment.TAG, "onAccessoryStateChanged()")
        // State 2 only flags the connection as in progress; updateAccessoryState does the refresh
        // after a 100 ms delay.
        if (state == 2) {
            fragment.isAccessoryConnecting = true
            Handler(Looper.getMainLooper()).postDelayed({
                fragment.updateAccessoryState()
            }, 100)
            return
        }
        try {
            if (state != 1 || fsAccessory == null || !fsAccessory.isSetup
                || fsAccessory.serialNumber != fragment.getSerialNumber()
            ) {
                return
            }
            fragment.presenter?.run {
                if (isProcessing) {
                    // Leaves the whole callback while the presenter is busy, skipping the status
                    // refresh.
                    return@onAccessoryStateChanged
                }
                Handler(Looper.getMainLooper()).postDelayed({
                    fragment.showAccessoryStatus()
                }, 100)
            }
        } catch (e: FslException) {
            e.printStackTrace()
        }
    }

    override fun onError(i: Int) { }
}
