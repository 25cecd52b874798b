/*
 * Asks the presenter to flip the option switch to the opposite of the third switch's state.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.view.View

class ThirdSwitchClickListener(
    private val fragment: ServiceInformationLegacyFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // thirdSwitch must be non-null whenever the presenter is present, or this throws.
        fragment.presenter?.onOptionSwitchChanged(!fragment.thirdSwitch!!.isChecked)
    }
}
