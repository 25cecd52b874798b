/*
 * Connects a settings screen to the accessory repositories, the mediator hub and the event bus. On
 * construction it checks whether the info repository reports itself available. If it does, it
 * hands itself to the view, registers once on the bus and registers with the mediator; if not, it
 * gives the view null. When the mediator delivers the accessory list, the presenter reads the
 * record count and pushes the list, the notification-panel preference, the error code and
 * safe-mode settings to the view. Boolean results from onActivityResult and onNewIntent are saved
 * to the setting repository before the view is updated, and click callbacks forward to view
 * navigation.
 */
package com.samsung.android.mateagent.setting.main

import com.samsung.android.appinstall.SafeModeHelper
import com.samsung.android.mateagent.bus.BusManager
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil
import com.samsung.android.mateagent.common.util.PermissionChecker
import com.samsung.android.mateagent.mediator.MediatorHub
import com.samsung.android.mateagent.mediator.SetupMediator
import com.samsung.android.mateagent.model.beans.AccessoryData
import com.samsung.android.mateagent.setting.ContactUsInject
import com.samsung.android.mateagent.setting.quicksettings.QuickSettingsManager
import com.samsung.android.mateagent.setting.repository.AccessoryInfoRepository
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.matecommon.library.util.Logger

const val TAG = "SettingPresenter"

class SettingPresenter(
    private val mediator: MediatorHub,
    private var view: SettingContract.View?,
    private val accessoryInfoRepository: AccessoryInfoRepository?,
    private val settingRepository: AccessorySettingRepository,
    private val logUtil: Logger,
    private val quickSettingsManager: QuickSettingsManager,
    private val contactUs: ContactUsInject,
    private val permissionChecker: PermissionChecker,
    private val windowManager: SafeModeHelper
) : SetupMediator, SettingContract.Presenter {
    /**
     * Guards against registering this presenter with BusManager twice; it is set to true only in
     * init.
     */
    private var isFrsBusSubscribed = false
    /**
     * Holds the last list passed to onAccessoriesLoaded.
     */
    private var accessoryList: List<AccessoryData>? = null
    private val accessoryMap: MutableMap<String, AccessoryData> = HashMap()

    init {
        if (checkRepositoryAvailable()) {
            view?.showData(this)

            if (!isFrsBusSubscribed) {
                BusManager.register(this)
                isFrsBusSubscribed = true
            }
            Logger.info(TAG, "SettingPresenter() created")
            mediator.register(this)
        } else {
            view?.showData(null)
            Logger.info(TAG, "SettingPresenter() null")
        }
    }

    /**
     * Returns true only when the repository is non-null and its isAvailable is true; otherwise it
     * also sends null to the view as a side effect.
     */
    private fun checkRepositoryAvailable(): Boolean {
        if (accessoryInfoRepository?.isAvailable == true) {
            return true
        }
        Logger.info(TAG, "DbManager is null")
        view?.showData(null)
        return false
    }

    override fun onAccessoriesLoaded(accessories: List<AccessoryData>) {
        Logger.debug(TAG, "onAccessoryInitCompleted. accessory size is " + accessories.size)
        accessoryList = accessories
        if (accessoryList == null) {
            Logger.error(TAG, "onAccessoryInitCompleted : mAccessoryList is null")
            return
        }

        // When the repository is unavailable the count is 0, so the list is not shown. With 3
        // records the count is 3 and showAccessoryList runs; with 0 records it does not.
        val countSetupCompletedAll = if (checkRepositoryAvailable()) {
            accessoryInfoRepository?.getRecordCount()
        } else {
            0
        }
        Logger.info(TAG, "countSetupCompletedAll is " + countSetupCompletedAll)
        if (countSetupCompletedAll != null) {
            if (countSetupCompletedAll > 0) {
                view?.showAccessoryList()
            }
        }
        view?.setShowOnNotificationPanel(SettingPreferenceUtil.isShowNotificationPanel())
        // Falls back to error code 0 when the repository is null.
        view?.showErrorMessage(accessoryInfoRepository?.getErrorCode() ?: 0)

        // The notification settings are shown only while SafeModeHelper reports safe mode.
        if (SafeModeHelper.isSafeMode()) {
            view?.showNotificationSettings()
        }
    }

    override fun onSetupWizardDestroyed() {
        Logger.info(TAG, "onSetupWizardDestroyed")
        view?.showErrorMessage(accessoryInfoRepository?.getErrorCode() ?: 0)
    }

    override fun onContentUpdateCompleted(updated: Boolean) {
    }

    override fun onNewInstallRequested(`object`: Any?) {
    }

    override fun onServiceRemoved(`object`: Any?) {
        Logger.info(TAG, "onServiceRemoved finish")
        view?.finish()
    }

    override fun onPermissionResult(state: Int) {
        Logger.warn(TAG, "onAccessoryStateChanged $state")
        // Only the state value 2 closes the view; every other value is only logged.
        if (state == 2) {
            view?.finish()
        }
    }

    override fun getSetupOngoingData(): Any? {
        return null
    }

    override fun isSetupOngoing(): Boolean {
        return false
    }

    override fun getRegisteredAccessoryCount(): Int {
        // Reports 0 when there is no repository, and otherwise whatever count the repository
        // returns.
        return accessoryInfoRepository?.getRecordCount() ?: 0
    }

    override fun hasPermissions(permissionList: Array<String>): Boolean {
        // When the view has been dropped, a null context is passed to the checker.
        return PermissionChecker.hasPermissions(view?.context, permissionList)
    }

    override fun isLocationEnabled(): Boolean {
        return settingRepository.isLocationEnabled()
    }

    override fun onStart() {
        // Unregisters from the mediator and, if subscribed, from the bus, then drops the view, so
        // later view?. calls do nothing.
        mediator.unregister(this)
        if (isFrsBusSubscribed) {
            BusManager.unregister(this)
        }
        accessoryMap.clear()
        view = null
    }

    override fun onResume() {
        accessoryMap.clear()
    }

    override fun onActivityResult(`object`: Any) {
        // Non-Boolean results are ignored; a Boolean is saved first, then sent to the mediator,
        // then shown on the view.
        if (`object` is Boolean) {
            val isFilterEnabled = `object`
            settingRepository.setAutoUpdate(isFilterEnabled)
            mediator.onWifiOnlyStateChanged(isFilterEnabled)
            view?.setLocationPermissionState(isFilterEnabled)
        }
    }

    fun finishView() {
        view?.finish()
    }

    override fun onNewIntent(`object`: Any) {
        if (`object` is Boolean) {
            val isNotificationSettingEnabled = `object`
            Logger.info(TAG, "mShowNotificationPanel: $isNotificationSettingEnabled")
            settingRepository.setNotified(isNotificationSettingEnabled)
            // True initialises quick settings and false hides them all; the same value then goes
            // to setDoNotStartSetup.
            if (isNotificationSettingEnabled) {
                quickSettingsManager.init()
            } else {
                quickSettingsManager.hideAll()
            }

            view?.setDoNotStartSetup(isNotificationSettingEnabled)
        }
    }

    override fun onShowOnNotificationToggled() {
        view?.showAboutScreen()
    }

    override fun onLocationToggled() {
        view?.showContactScreen()
    }

    override fun onSetupToggled() {
        Logger.info(TAG, "mRegisteredAccessories clicked")
        view?.showSetupScreen()
    }

    override fun onAboutClicked() {
        view?.showWifiOnlyOption()
    }

    override fun onContactClicked() {
        // Contact-us opens only while a view is attached, using that view's context.
        view?.let { ContactUsInject.openContactUs(it.context) }
    }

    companion object

}
