/*
 * Clears the fragment's mDialog reference when the Wi-Fi dialog is dismissed, by a button or by
 * cancel.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class WifiDismissListener(
    private val fragment: ServiceInformationFragment
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        fragment.mDialog = null
    }
}
