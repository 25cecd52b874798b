/*
 * When the no-services dialog is dismissed, clears the fragment's dialog reference first, then
 * notifies the fragment through onNoServicesDismissed.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class LegacyNoServicesDismissListener(
        private val fragment: ServiceInformationLegacyFragment
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        fragment.currentDialog = null
        fragment.onNoServicesDismissed()
    }
}
