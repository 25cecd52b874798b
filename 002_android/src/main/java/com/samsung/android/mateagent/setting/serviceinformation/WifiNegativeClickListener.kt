/*
 * Handles the negative button of the Wi-Fi dialog by logging it and cancelling the dialog, which
 * then fires its cancel and dismiss listeners.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.DialogInterface
import com.samsung.android.matecommon.library.util.Logger

internal class WifiNegativeClickListener(
    private val fragment: ServiceInformationFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        Logger.d(fragment.TAG, "Negative button clicked - Wifi not available popup")
        dialogInterface.cancel()
    }
}
