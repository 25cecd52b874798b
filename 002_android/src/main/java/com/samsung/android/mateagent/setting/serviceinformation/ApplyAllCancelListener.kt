/*
 * Handles cancellation of the apply-all dialog by setting the fragment's master switch back to the
 * opposite of isApply, so the switch shows no change.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class ApplyAllCancelListener(
    private val fragment: ServiceInformationFragment,
    private val isApply: Boolean,
    private val isFirst: Boolean,
    private val isSecond: Boolean
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialogInterface: DialogInterface?) {
        fragment.setMasterSwitchChecked(!isApply)
    }
}
