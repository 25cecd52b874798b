/*
 * Reports a check change on its switch to the presenter's option-switch handler, using the held
 * switch's state rather than the callback's argument.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.widget.CompoundButton
import android.widget.Switch

class BudsPopupSwitchCheckedListener(
    private val switchView: Switch,
    private val fragment: ServiceInformationLegacyFragment,
    private val checked: Boolean
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The negation of switchView's current state is sent, and isChecked is not used.
        fragment.presenter?.onOptionSwitchChanged(!switchView.isChecked)
    }
}
