/*
 * Clears the fragment's current-dialog reference whenever the apply-all dialog closes, whether by
 * a button, a cancel or code.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class LegacyApplyAllDismissListener(
        private val fragment: ServiceInformationLegacyFragment,
        private val isApply: Boolean,
        private val extraFlag: Boolean,
        private val otherFlag: Boolean
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        fragment.currentDialog = null
    }
}
