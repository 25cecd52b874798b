package com.samsung.android.mateagent.setting.serviceinformation

import android.os.Bundle
import android.view.MenuItem
import com.samsung.android.mateagent.common.activation.ActivationFacade
import com.samsung.android.mateagent.common.settings.SettingPreferenceKeys
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents
import com.samsung.android.mateagent.common.util.build.BuildVersionInfo
import com.samsung.android.mateagent.dbaccess.DbManagerProvider
import com.samsung.android.mateagent.mediator.MediatorHub
import com.samsung.android.mateagent.model.beans.AccessoryData
import com.samsung.android.mateagent.model.flags.BitFlagHelper
import com.samsung.android.mateagent.setting.BaseLegacyActivity
import com.samsung.android.mateagent.setting.content.ContentsStateManager
import com.samsung.android.mateagent.setting.repository.AccessoryInfoRepository
import com.samsung.android.mateagent.setting.repository.AccessoryLocalContentsRepository
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.mateagent.setting.repository.DeviceStateRepository
import com.samsung.android.mateagent.setting.repository.SettingDataInjection
import com.samsung.android.mateagent.setup.expiry.ExpiryPostChecker
import com.samsung.android.mateagent.setup.update.UpdateService
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl
import com.samsung.android.matecommon.data.EmptyHolder
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.PackageUtil
import com.samsung.android.sdk.friends.FsManager

/**
 * Service information of one service (extras serviceId, serialNumber and serviceName) on the
 * framework activity used before Android P: the framework fragment with the same presenter as
 * ServiceInformationActivity, and the friends service listener that follows the accessory.
 */
class ServiceInformationLegacyActivity : BaseLegacyActivity() {

    private var mServiceId: Int = 16777215
    private var mSerialNumber: String? = null
    private var mServiceName: String? = null

    private var fragment: ServiceInformationLegacyFragment? = null
    private var presenter: ServiceInformationPresenter? = null
    private var authContents: UiDataAuthContents? = null
    private var mFsMgr: FsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d(TAG, "onCreate()")

        // As on the newer screen, a running removal, on/off or update service closes the whole
        // task.
        if (isServiceRunning(this) || PackageUtil.isServiceRunning(this, UpdateService::class.java.name)) {
            finishAffinity()
            return
        }

        // Restored state takes priority over the launching intent.
        if (savedInstanceState != null) {
            mServiceId = savedInstanceState.getInt(KEY_SERVICE_ID, 16777215)
            mSerialNumber = savedInstanceState.getString(KEY_SERIAL_NUMBER)
            mServiceName = savedInstanceState.getString(KEY_SERVICE_NAME)
        } else {
            mServiceId = intent.getIntExtra("serviceId", 16777215)
            mSerialNumber = intent.getStringExtra("serialNumber")
            mServiceName = intent.getStringExtra("serviceName")
        }
        if (mServiceId == 16777215 || mSerialNumber == null || mServiceName == null) {
            Logger.f(TAG, "onCreate() - invalid information")
            finish()
            return
        }

        actionBar?.let {
            it.title = mServiceName
            it.setDisplayHomeAsUpEnabled(true)
        }
        init()
    }

    private fun init() {
        val logger = Logger()
        val preferenceStore = PreferenceStoreImpl()
        val dbManager = DbManagerProvider.getDbManager(this)
        val accessoryData = AccessoryData.AccessoryDataBuilder().setServiceId(mServiceId)
            .setSerialNumber(mSerialNumber)
            .build()
        authContents = UiDataAuthContents(this, mServiceId, null, logger, preferenceStore)
        val bitFlagHelper = BitFlagHelper()
        val buildVersionInfo = BuildVersionInfo()
        val contentsStateManager = ContentsStateManager(applicationContext, accessoryData, logger,
            dbManager, authContents, EmptyHolder(), ActivationFacade(), SettingPreferenceKeys(),
            bitFlagHelper, buildVersionInfo)

        val presenter = ServiceInformationPresenter(MediatorHub.getInstance(),
            logger,
            contentsStateManager,
            dbManager,
            bitFlagHelper,
            buildVersionInfo,
            ExpiryPostChecker(this),
            AccessoryInfoRepository(SettingDataInjection.createInfoDataSource(this)),
            AccessorySettingRepository(SettingDataInjection.createSettingDataSource()),
            DeviceStateRepository(SettingDataInjection.createDeviceStateDataSource(this)),
            AccessoryLocalContentsRepository(SettingDataInjection.createLocalContentsDataSource(mServiceId,
                logger, preferenceStore)))
        // The framework fragment is no contract view: it reads the presenter itself, so the
        // presenter gets this service and accessory directly.
        presenter.setAccessoryData(accessoryData)
        presenter.onServiceSelected(mServiceId)
        this.presenter = presenter

        val fragment = ServiceInformationLegacyFragment()
        fragment.presenter = presenter
        this.fragment = fragment
        fragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()

        // The listener fills the fragment once the friends service reports its accessories.
        mFsMgr = FsManager.create(applicationContext, InitFsManagerListener(fragment))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResult(RESULT_CANCELED)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (!isFinishing) {
            displayReinstallPopup(mServiceId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_SERVICE_ID, mServiceId)
        outState.putString(KEY_SERIAL_NUMBER, mSerialNumber)
        outState.putString(KEY_SERVICE_NAME, mServiceName)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "onDestroy()")
        mFsMgr?.close()
        mFsMgr = null
        presenter?.onFragmentDestroyed()
        authContents?.dispose()
        releaseDuidChecker()
    }

    companion object {
        private const val TAG = "ServiceInformationLegacyActivity"
        private const val KEY_SERVICE_ID = "keyServiceId"
        private const val KEY_SERIAL_NUMBER = "keySerialNumber"
        private const val KEY_SERVICE_NAME = "keyServiceName"
    }
}
