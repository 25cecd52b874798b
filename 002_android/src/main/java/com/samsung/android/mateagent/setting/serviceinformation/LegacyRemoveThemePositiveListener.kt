package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface
import com.samsung.android.matecommon.library.util.Logger

internal class LegacyRemoveThemePositiveListener(
    private val fragment: ServiceInformationLegacyFragment
) : DialogInterface.OnClickListener {
    /**
     * Removes feature 4 (the theme) and then takes the theme off; both calls are skipped if the
     * presenter is null.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Logger.debug("ServiceInformationLegacyFragment", "createRemoveThemeDialog positiveButton")
        fragment.presenter?.removeServiceFeature(4L)
        fragment.presenter?.switchTheme(false)
    }
}
