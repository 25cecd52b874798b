/*
 * Consumes every back-key event on the dialog it is attached to, so back does not close it; other
 * keys pass through.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface
import android.view.KeyEvent

internal object BackKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
