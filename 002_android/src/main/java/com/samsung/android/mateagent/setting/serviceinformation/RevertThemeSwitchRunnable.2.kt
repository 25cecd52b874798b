package com.samsung.android.mateagent.setting.serviceinformation

/**
 * Puts the feature and the second switch back after a theme change, using the state given at
 * construction.
 */
class RevertThemeSwitchRunnable(
    private val fragment: ServiceInformationLegacyFragment,
    private val checked: Boolean
) : Runnable {

    override fun run() {
        if (fragment.presenter != null) {
            if (checked) {
                // Feature flag 4 follows checked, while the switch is set to the opposite value
                // below.
                fragment.presenter?.enableFeature(4L)
            } else {
                fragment.presenter?.disableFeature(4L)
            }
        }

        if (fragment.secondSwitch != null) {
            fragment.setSecondSwitchChecked(!checked)
        }
    }
}
