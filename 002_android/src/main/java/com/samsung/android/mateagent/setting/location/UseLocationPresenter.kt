/*
 * Connects a use-location view to AccessorySettingRepository: it reads and writes the location
 * flag through the repository, logging each call, and hands a privacy-link request back to the
 * view.
 */
package com.samsung.android.mateagent.setting.location

import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.matecommon.library.util.Logger

/**
 * Constructing the presenter also registers it with the view through showData, so no separate
 * wiring is needed.
 */
class UseLocationPresenter(mView: UseLocationContract.View, mLogUtil: Logger, mSettingRepository: AccessorySettingRepository) : UseLocationContract.Presenter {
    private val mView: UseLocationContract.View
    private val mLogUtil: Logger
    private val mSettingRepository: AccessorySettingRepository

    init {
        this.mView = mView
        this.mLogUtil = mLogUtil
        this.mSettingRepository = mSettingRepository
        mView.showData(this)
    }

    override fun isLocationEnabled(): Boolean {
        val isEnabled: Boolean = mSettingRepository.isLocationEnabled()
        Logger.verbose(TAG, "isUseLocationEnabled = $isEnabled")
        return isEnabled
    }

    override fun setLocationEnabled(isEnabled: Boolean) {
        Logger.verbose(TAG, "onUseLocationSwitchChanged isEnabled = $isEnabled")
        mSettingRepository.setLocationEnabled(isEnabled)
    }

    /**
     * Only logs and delegates; the view decides what the request opens, which in both activities
     * is the privacy policy web view.
     */
    override fun requestLocationPermission() {
        Logger.verbose(TAG, "onPrivacyPolicyClick")
        mView.showPermissionDialog();
    }

    companion object {
        private val TAG: String = "UseLocationPresenter"
    }
}
