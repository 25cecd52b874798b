/*
 * Asks the presenter to flip the master switch to the opposite of the first switch's current
 * state.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.view.View

class FirstSwitchClickListener(
    private val fragment: ServiceInformationLegacyFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // firstSwitch is read only when the presenter is non-null, and it then throws if
        // firstSwitch is null.
        fragment.presenter?.onMasterSwitchChanged(!fragment.firstSwitch!!.isChecked)
    }
}
