/*
 * When the memory-full dialog closes, flips back whichever switch opened it and clears the
 * fragment's dialog reference.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class MemoryFullDismissListener(
    private val fragment: ServiceInformationFragment,
    private val full: ServiceInformationContract.InvokedMenuOfMemoryFull
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        // Each case inverts the switch's current state, e.g. a master switch now checked becomes
        // unchecked; any other menu value changes no switch.
        when (full) {
            ServiceInformationContract.InvokedMenuOfMemoryFull.MASTER_SWITCH -> {
                fragment.setMasterSwitchChecked(!fragment.mMasterSwitchBar!!.isChecked)
            }
            ServiceInformationContract.InvokedMenuOfMemoryFull.THEME_SWITCH -> {
                fragment.setThemeSwitchChecked(!fragment.mThemeSwitchPreference!!.isChecked)
            }
            else -> { }
        }
        fragment.mDialog = null
    }
}
