/*
 * Asks the presenter to flip the theme switch to the opposite of the second switch's state.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.view.View

class SecondSwitchClickListener(
    private val fragment: ServiceInformationLegacyFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // secondSwitch must be non-null whenever the presenter is present, or this throws.
        fragment.presenter?.onThemeSwitchChanged(!fragment.secondSwitch!!.isChecked)
    }
}
