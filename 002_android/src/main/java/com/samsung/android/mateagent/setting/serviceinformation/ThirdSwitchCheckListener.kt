/*
 * Forwards the third switch's new checked state to the presenter's option-switch handler, and
 * drops it while the presenter is null.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.widget.CompoundButton

class ThirdSwitchCheckListener(
    private val fragment: ServiceInformationLegacyFragment
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        fragment.presenter?.onOptionSwitchChanged(isChecked)
    }
}
