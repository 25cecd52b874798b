/*
 * Applies the theme through the fragment's presenter when the positive button is pressed; nothing
 * happens if the presenter is null.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class LegacyApplyThemePositiveListener(
        private val fragment: ServiceInformationLegacyFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.presenter?.applyTheme()
    }
}
