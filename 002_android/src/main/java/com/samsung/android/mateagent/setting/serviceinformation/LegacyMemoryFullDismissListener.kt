/*
 * Restores the switch that opened the memory-full dialog once that dialog closes, then clears the
 * fragment's current-dialog reference.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class LegacyMemoryFullDismissListener(
    private val fragment: ServiceInformationLegacyFragment,
    private val full: ServiceInformationContract.InvokedMenuOfMemoryFull
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (full) {
            // Flips the state against the switch's current check: checked gives false, unchecked
            // gives true; the non-null assertion throws if masterSwitch is null.
            ServiceInformationContract.InvokedMenuOfMemoryFull.MASTER_SWITCH -> fragment.run { setApplyAllState(!masterSwitch!!.isChecked) }
            // The same flip for the theme switch; other enum values leave both switches as they
            // are.
            ServiceInformationContract.InvokedMenuOfMemoryFull.THEME_SWITCH -> fragment.run { setThemeState(!themeSwitch!!.isChecked) }
            else -> { /* Nothing to do.*/ }
        }
        fragment.currentDialog = null
    }
}
