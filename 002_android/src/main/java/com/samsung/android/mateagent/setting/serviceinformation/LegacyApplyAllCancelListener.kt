/*
 * Reverts the apply-all switch when its confirmation dialog is cancelled, by setting the
 * fragment's state opposite to the requested change.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class LegacyApplyAllCancelListener(
        private val fragment: ServiceInformationLegacyFragment,
        private val isApply: Boolean,
        private val extraFlag: Boolean,
        private val otherFlag: Boolean
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        // For example, isApply true sets the state back to false.
        fragment.setApplyAllState(!isApply)
    }
}
