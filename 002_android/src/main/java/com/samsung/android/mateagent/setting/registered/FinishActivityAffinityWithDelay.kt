/*
 * Runnable that calls showEmpty on the activity it holds when it runs.
 */
package com.samsung.android.mateagent.setting.registered

class FinishActivityAffinityWithDelay(private val activity: AccessoryListLegacyActivity) :
    Runnable {
    override fun run() {
        activity.showEmpty()
    }
}
