/*
 * Handles the Wi-Fi dialog's positive button by clearing the fragment's Wi-Fi dialog and opening
 * SettingActivity. When there is no host activity, it only clears the dialog and logs an error.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface
import android.content.Intent
import com.samsung.android.mateagent.setting.SettingActivity
import com.samsung.android.matecommon.library.util.Logger

internal class LegacyWifiPositiveClickListener(
        private val fragment: ServiceInformationLegacyFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (fragment.hostActivity != null) {
            // Start SettingActivity
            fragment.clearWifiDialog()
            Logger.d("ServiceInformationLegacyFragment", "Positive button clicked - Start SettingActivity")
            val intent = Intent()
            // The explicit component is built from the host activity's application context.
            intent.setClass(fragment.hostActivity!!.applicationContext, SettingActivity::class.java)
            // SINGLE_TOP reuses SettingActivity if it is already at the top of the task instead of
            // stacking a second copy.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            fragment.startActivity(intent)
        } else {
            // Clearing happens on both branches, so the dialog is released even when nothing can
            // be launched.
            fragment.clearWifiDialog()
            Logger.e("ServiceInformationLegacyFragment", "Positive button clicked - Cannot launch SettingActivity")
        }
    }
}
