/*
 * Dismisses the memory-full dialog from its positive button, which runs its dismiss listener but
 * not a cancel listener.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

internal class LegacyMemoryFullPositiveListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        val DISMISS_CLICK_LISTENER = LegacyMemoryFullPositiveListener()
    }
}
