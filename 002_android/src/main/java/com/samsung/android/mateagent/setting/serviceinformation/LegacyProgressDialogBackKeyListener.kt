package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Consumes the back key so the progress dialog cannot be closed with it.
 */
internal class LegacyProgressDialogBackKeyListener : DialogInterface.OnKeyListener {
    /**
     * Returns true only for the back key, which marks it handled so the dialog stays open; every
     * other key falls through to default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    companion object {
        val BACK_KEY_BLOCKER = LegacyProgressDialogBackKeyListener()
    }
}
