/*
 * Asks the presenter to flip dynamic lock to the opposite of the fourth switch's state, and throws
 * if fourthSwitch is null.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.view.View

class FourthSwitchClickListener(
    private val fragment: ServiceInformationLegacyFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.presenter?.onDynamicLockSwitchChanged(!fragment.fourthSwitch!!.isChecked)
    }
}
