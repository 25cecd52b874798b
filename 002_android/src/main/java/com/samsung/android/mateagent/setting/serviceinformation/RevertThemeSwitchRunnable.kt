package com.samsung.android.mateagent.setting.serviceinformation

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
                if (isChecked) {
                    it.enableMenu(4L)
                } else {
                    it.disableMenu(4L)
                }
            }
        }
        fragment.setThemeSwitchChecked(!isChecked)
    }
}
