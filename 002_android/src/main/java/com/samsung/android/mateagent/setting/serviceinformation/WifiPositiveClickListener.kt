/*
 * Handles the positive button of the Wi-Fi dialog by opening SettingActivity from the fragment, or
 * logging an error when the fragment has no host activity.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface
import android.content.Intent
import com.samsung.android.mateagent.setting.SettingActivity
import com.samsung.android.matecommon.library.util.Logger

internal class WifiPositiveClickListener(
    private val fragment: ServiceInformationFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        fragment.hostActivity?.let {
            Logger.d(fragment.TAG, "Positive button clicked - Start SettingActivity")
            fragment.startActivity(Intent().apply {
                setClass(it.applicationContext, SettingActivity::class.java)
                // FLAG_ACTIVITY_SINGLE_TOP reuses SettingActivity when it is already on top of the
                // task instead of stacking a second copy.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
        } ?: run {
            Logger.e(fragment.TAG, "Positive button clicked - Cannot launch SettingActivity")
        }
    }
}
