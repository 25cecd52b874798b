/*
 * Consumes the Back key in a dialog so it cannot be dismissed that way, while other keys return
 * false and keep their default handling. The listener holds no state, so the single
 * BACK_KEY_LISTENER can serve any dialog.
 */
package com.samsung.android.mateagent.setting.registered

import android.content.DialogInterface
import android.view.KeyEvent

class ErasingDialogKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    companion object {
        val BACK_KEY_LISTENER: DialogInterface.OnKeyListener = ErasingDialogKeyListener()
    }
}
