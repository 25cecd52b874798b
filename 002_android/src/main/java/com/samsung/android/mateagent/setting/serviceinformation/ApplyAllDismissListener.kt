/*
 * Clears the fragment's mDialog reference when the apply-all dialog closes; for an Android dialog,
 * a cancel also ends in dismiss, so this runs either way.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class ApplyAllDismissListener(
    private val fragment: ServiceInformationFragment,
    private val isApply: Boolean,
    private val isFirst: Boolean,
    private val isSecond: Boolean
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        fragment.mDialog = null
    }
}
