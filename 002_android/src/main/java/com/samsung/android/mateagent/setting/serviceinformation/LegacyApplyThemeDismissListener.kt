/*
 * Clears the fragment's current-dialog reference when the apply-theme dialog closes for any
 * reason, so it no longer holds a closed dialog.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class LegacyApplyThemeDismissListener(
        private val fragment: ServiceInformationLegacyFragment
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        fragment.currentDialog = null
    }
}
