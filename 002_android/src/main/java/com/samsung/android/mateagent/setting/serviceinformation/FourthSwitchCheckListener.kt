/*
 * Forwards the fourth switch's new checked state to the presenter's dynamic-lock handler, and
 * drops it while the presenter is null.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.widget.CompoundButton

class FourthSwitchCheckListener(
    private val fragment: ServiceInformationLegacyFragment
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        fragment.presenter?.onDynamicLockSwitchChanged(isChecked)
    }
}
