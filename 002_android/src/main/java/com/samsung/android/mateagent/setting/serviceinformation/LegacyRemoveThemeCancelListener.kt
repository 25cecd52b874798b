/*
 * Turns the fragment's theme state back on when the remove-theme dialog is cancelled, because the
 * theme was kept.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class LegacyRemoveThemeCancelListener(
        private val fragment: ServiceInformationLegacyFragment
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        fragment.setThemeState(true)
    }
}
