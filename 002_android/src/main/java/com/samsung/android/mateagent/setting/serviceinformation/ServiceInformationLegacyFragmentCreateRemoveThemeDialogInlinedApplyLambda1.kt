package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface
import com.samsung.android.matecommon.library.util.LogUtil

internal class ServiceInformationLegacyFragmentCreateRemoveThemeDialogInlinedApplyLambda1(
    private val fragment: ServiceInformationLegacyFragment
) : DialogInterface.OnClickListener {
    /**
     * Removes service id 4 and then clears the pending-remove flag; both calls are skipped if the
     * presenter is null.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        LogUtil.log("ServiceInformationLegacyFragment", "createRemoveThemeDialog positiveButton")
        fragment.presenter?.removeService(4L)
        fragment.presenter?.setPendingRemove(false)
    }
}
