/*
 * Turns the fragment's theme state back off when the apply-theme dialog is cancelled, because the
 * theme was not applied.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class LegacyApplyThemeCancelListener(
        private val fragment: ServiceInformationLegacyFragment
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        fragment.setThemeState(false)
    }
}
