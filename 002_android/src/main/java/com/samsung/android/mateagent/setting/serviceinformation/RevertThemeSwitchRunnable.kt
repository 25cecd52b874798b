package com.samsung.android.mateagent.setting.serviceinformation

/**
 * Puts the feature and the theme switch back after a theme change, using the state given at
 * construction.
 */
internal class RevertThemeSwitchRunnable(
    private val fragment: ServiceInformationFragment,
    private val isChecked: Boolean
) : Runnable {
    /**
     * Menu 4 is put back to its state before the change, and then the theme switch is turned back.
     */
    override fun run() {
        if (fragment.presenter != null) {
            fragment.presenter?.let {
                // Feature flag 4 is set to the opposite of isChecked, as the switch is below.
                if (!isChecked) {
                    it.addServiceFeature(4L)
                } else {
                    it.removeServiceFeature(4L)
                }
            }
        }
        if (fragment.mThemeSwitchPreference != null) {
            fragment.setThemeSwitchChecked(!isChecked)
        }
    }
}
