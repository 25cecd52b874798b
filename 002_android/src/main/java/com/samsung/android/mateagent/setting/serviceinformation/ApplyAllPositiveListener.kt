/*
 * Handles the apply-all dialog's positive button by logging isApply and asking the fragment to
 * apply that choice to all contents.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface
import com.samsung.android.matecommon.library.util.Logger

internal class ApplyAllPositiveListener(
    private val fragment: ServiceInformationFragment,
    private val isApply: Boolean,
    private val isFirst: Boolean,
    private val isSecond: Boolean
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        Logger.d(fragment.TAG, "createApplyAllContentsDialog, positiveButton, isApply = " + isApply)
        // Only applyAllContents runs here; the master switch is not reverted as it is on cancel.
        fragment.applyAllContents(isApply)
    }
}
