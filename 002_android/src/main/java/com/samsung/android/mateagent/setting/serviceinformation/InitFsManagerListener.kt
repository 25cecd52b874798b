/*
 * Turns accessory SDK callbacks into UI changes on the legacy service-information fragment and its
 * presenter. State callbacks either mark the fragment connecting or check for a disconnected
 * accessory, and either path acts after a 100 ms delay. Initialization records whether the
 * accessory list matches, then picks how to set up the view.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.os.Handler
import com.samsung.android.matecommon.library.util.Logger2
import com.samsung.android.sdk.friends.FsListener
import com.samsung.android.sdk.friends.fsl.FsAccessory
import com.samsung.android.sdk.friends.fsl.FslException

class InitFsManagerListener(private val fragment: ServiceInformationLegacyFragment) : FsListener<FsAccessory> {
    override fun onAccessoryStateChanged(obj: FsAccessory?, i: Int) {
        val accessory = obj as FsAccessory?
        Logger2.debug("ServiceInformationLegacyFragment", "onAccessoryStateChanged")
        if (i == 2) {
            fragment.setConnecting(true)
            // Handler() binds to the calling thread's looper, so this callback needs a thread that
            // has one.
            Handler().postDelayed({ fragment.refreshAccessoryState() }, 100L)
        } else {
            try {
                // Shows the disconnected state only for an attached accessory whose serial number
                // equals the fragment's and which the presenter reports not activated.
                if (i == 1 && accessory != null && accessory.isAttached && accessory.serialNumber == fragment.serialNumber) {
                    val presenter = fragment.presenter
                    if (presenter != null && !presenter.isActivatedAccessory()) {
                        Handler().postDelayed({ fragment.showDisconnectedState() }, 100L)
                    }
                }
            } catch (e: FslException) {
                // An FslException while reading the accessory is only printed, and no UI change
                // follows.
                e.printStackTrace()
            }
        }
    }

    /**
     * Errors are ignored, with no logging or UI change.
     */
    override fun onError(i: Int) = Unit

    override fun onInitialized(list: List<FsAccessory?>?) {
        // Callbacks after the fragment is detached are dropped entirely, and a null presenter also
        // skips setFsInitialized.
        if (fragment.isAdded) {
            Logger2.info("ServiceInformationLegacyFragment", "onInitialized")
            val presenter = fragment.presenter
            if (presenter != null) {
                presenter.setMatchedAccessory(fragment.buildItems(list))
                // On a match, the matched state is shown before the service loads and the view
                // initializes.
                if (presenter.isMatchedAccessory()) {
                    fragment.showMatchedState()
                    fragment.loadService(fragment.serviceId)
                    fragment.initView()
                } else if (!presenter.isFsInitialized()) {
                    if (presenter.isAccNoneDetachSvcType() || presenter.isRestoreNeeded()) {
                        Logger2.info("ServiceInformationLegacyFragment", "first updateContentsState")
                        presenter.updateContentsState()
                    } else {
                        Logger2.info("ServiceInformationLegacyFragment", "initFsManager mIsMatchedAccessory is false")
                        fragment.resetMatchedAccessory()
                        fragment.loadService(fragment.serviceId)
                        fragment.initView()
                    }
                }
                // It is set whichever branch ran, so later unmatched callbacks skip the first-time
                // handling.
                presenter.setFsInitialized(true)
            }
        }
    }
}
