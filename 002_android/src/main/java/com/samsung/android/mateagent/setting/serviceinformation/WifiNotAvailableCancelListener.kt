/*
 * A single shared instance that cancels its dialog, whichever button was pressed.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface

object WifiNotAvailableCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
