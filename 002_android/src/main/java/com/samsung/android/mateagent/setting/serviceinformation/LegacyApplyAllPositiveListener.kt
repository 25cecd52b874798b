/*
 * Handles the positive button of the apply-all confirmation dialog: it logs the requested value
 * and passes isApply to the fragment's applyAllContents.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface
import com.samsung.android.matecommon.library.util.Logger

internal class LegacyApplyAllPositiveListener(
        private val fragment: ServiceInformationLegacyFragment,
        private val isApply: Boolean,
        private val extraFlag: Boolean,
        private val otherFlag: Boolean
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The log tag names the fragment, not this class.
        Logger.debug("ServiceInformationLegacyFragment", "createApplyAllContentsDialog, positiveButton, isApply = $isApply")
        fragment.applyAllContents(isApply)
    }
}
