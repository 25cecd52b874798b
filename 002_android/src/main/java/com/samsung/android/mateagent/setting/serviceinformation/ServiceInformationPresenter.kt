/*
 * Drives one accessory service's information screen. It keeps the selected service id and serial
 * number, reads stored feature bit sets, versions, theme and registration data from the
 * repositories, and pushes the results into the attached view. attachView must come first, then
 * initServiceInfo copies the id and serial number from the view, and the feature, content-state
 * and theme methods read those fields afterwards. Two masks are kept, each -1 without a model:
 * mSupportingFeature decides which menus show, and mServiceFeature holds the bits the switches
 * turn on and off. Content-version checks run on an RxJava io thread and report on the main
 * thread, tracked in one CompositeDisposable that onFragmentDestroyed disposes along with the
 * mediator and bus registrations.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.os.Bundle
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.samsung.android.mateagent.common.auth.EnfRequestOption
import com.samsung.android.mateagent.common.http.HttpServices
import com.samsung.android.mateagent.common.uidata.UiDataThemeGroup
import com.samsung.android.mateagent.common.util.build.BuildVersionInfo
import com.samsung.android.mateagent.contentLoading.watch.WatchManager
import com.samsung.android.mateagent.lockscreen.LockScreenSupport
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockStatusChecker
import com.samsung.android.mateagent.mediator.MediatorHub
import com.samsung.android.mateagent.mediator.RecoverMediator
import com.samsung.android.mateagent.mediator.SetupMediator
import com.samsung.android.mateagent.model.beans.AccessoryData
import com.samsung.android.mateagent.model.flags.BitFlagHelper
import com.samsung.android.mateagent.model.flags.BitFlags
import com.samsung.android.mateagent.setting.content.ContentsStateManager
import com.samsung.android.mateagent.setting.repository.AccessoryInfoRepository
import com.samsung.android.mateagent.setting.repository.AccessoryLocalContentsRepository
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.mateagent.setting.repository.DeviceStateRepository
import com.samsung.android.mateagent.setup.expiry.ExpiryPostChecker
import com.samsung.android.mateagent.setup.remove.RemoveService
import com.samsung.android.mateagent.setup.update.UpdateService
import com.samsung.android.mateagent.setup.update.UpdateTrigger
import com.samsung.android.mateagent.setup.wizard.SetupTrigger
import com.samsung.android.mateagent.setup.wizard.SetupWizardActivity
import com.samsung.android.mateagent.bus.BusManager
import com.samsung.android.mateagent.util.context.AppContextHolder
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.PackageUtil
import com.samsung.android.matecommon.library.util.Version
import com.samsung.android.matecommon.model.database.DatabaseManager
import com.samsung.android.matecommon.model.logic.services.RxSvcPolicy
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetPolicy
import com.samsung.android.matecommon.model.logic.services.subscription.RegisterResponse
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceInfo
import com.samsung.android.matecommon.model.logic.services.subscription.SubscriptionInfo.Attribute as ResStatus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * The mediator is typed nullable, but construction needs a non-null one, because the init block
 * registers through it with !!. The presenter also serves as RecoverMediator and SetupMediator, so
 * the mediator calls it back with setup, recover, removal and update events.
 */
class ServiceInformationPresenter(private val mMediator: MediatorHub?,
                                  logInject: Logger,
                                  contentsStateManager: ContentsStateManager?,
                                  dbManager: DatabaseManager,
                                  contentFeatureUtil: BitFlagHelper,
                                  deviceInfo: BuildVersionInfo,
                                  svcExpirePostCheck: ExpiryPostChecker,
                                  private val mAccessoryInfoRepository: AccessoryInfoRepository?,
                                  settingRepository: AccessorySettingRepository,
                                  stateRepository: DeviceStateRepository,
                                  localContentsRepo: AccessoryLocalContentsRepository) : RecoverMediator, SetupMediator, ServiceInformationContract.Presenter {
    /**
     * Feature bits the service offers, loaded by loadSupportingFeature. -1 means no model was
     * available and 0 means no feature (see isNoFeatureSupported). initDetailedFeatureList swaps a
     * -1 for the local repository's last update time.
     */
    private var mSupportingFeature: Long = 0
    /**
     * May be null before attachView, so nearly every method checks it before calling into the
     * view.
     */
    private var serviceInformationFragment: ServiceInformationContract.View? = null
    /**
     * Set by setAccessoryData. isRestoreNeeded reads it to check whether the accessory is
     * connected.
     */
    private var mAccessoryData: AccessoryData? = null
    /**
     * Filled only by getContentVersion. checkContentVersion compares the server version against
     * whatever value was loaded here last.
     */
    private var mContentVersion: String? = null
    /**
     * Until setFsInitialized runs, onResumed shows the not-ready view instead of refreshing
     * content state.
     */
    private var mFsInitialized = false
    private var mIsMatchedAccessory = false
    /**
     * Feature bits currently applied for mSerialNumber, -1 without a model.
     * add/removeServiceFeature change it in memory only, and initDetailedFeatureList reloads it
     * from the repository.
     */
    private var mServiceFeature: Long = 0
    private var mThemeDescription: String? = null
    private var mWatchManager: WatchManager? = null
    /**
     * Package of the theme to show or switch to. updateThemeInfo and getSelectedThemePkgName set
     * it, and switchTheme passes it to the view, possibly as null.
     */
    private var mThemePkgName: String? = null
    private var mSerialNumber: String? = null
    /**
     * Stays 0 until initServiceInfo or onServiceSelected sets it. Every repository lookup keyed by
     * service id uses this value.
     */
    private var mServiceId = 0
    /**
     * Holds the subscriptions made by checkContentVersion. Once disposed in onFragmentDestroyed,
     * any later add is disposed at once by RxJava.
     */
    private val mDisposable = CompositeDisposable()

    init {
        // Registers this presenter for mediator callbacks. onFragmentDestroyed undoes this.
        mMediator!!.register(this)
    }

    /**
     * Property initializers run in text order, so these fields are still unassigned while the init
     * block's register call runs. Nothing triggered synchronously inside register may rely on
     * them.
     */
    private val mLogUtil: Logger = logInject
    private var mContentsStateManager: ContentsStateManager? = contentsStateManager
    private val mDbManager: DatabaseManager = dbManager
    private val mContentFeatureUtil: BitFlagHelper = contentFeatureUtil
    private val mDeviceInfo: BuildVersionInfo = deviceInfo
    private val mSvcExpirePostCheck: ExpiryPostChecker = svcExpirePostCheck
    private val mSettingRepository: AccessorySettingRepository = settingRepository
    private val mDeviceStateRepository: DeviceStateRepository = stateRepository
    private val mLocalContentsRepo: AccessoryLocalContentsRepository = localContentsRepo

    /**
     * Keeps the view. With a model, it hands this presenter to the view as its data source and
     * joins the bus. Otherwise the view gets null. Bus registration happens only here, and only
     * when a model is available.
     */
    fun attachView(view: ServiceInformationContract.View?) {
        serviceInformationFragment = view
        if (isModelAvailable()) {
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.showData(this)
            }
            BusManager.register(this)
            return
        }
        if (serviceInformationFragment != null) {
            serviceInformationFragment!!.showData(null)
        }
    }

    /**
     * Must run after attachView, since it takes the service id and serial number from the view.
     * Without a view they fall back to 0 and null. It then asks the local contents repository to
     * load, passing null.
     */
    override fun initServiceInfo() {
        mServiceId = if (serviceInformationFragment != null) serviceInformationFragment!!.serviceId else 0
        mSerialNumber = if (serviceInformationFragment != null) serviceInformationFragment!!.serialNumber else null

        mLocalContentsRepo.requestLocalContents(null)
    }

    /**
     * Has side effects. When the repository is missing or unavailable, it clears the view's data
     * and hides its progress. Every caller that guards on it therefore also resets the view in the
     * unavailable case.
     */
    private fun isModelAvailable(): Boolean {
        var isModelAvailable = false
        if (mAccessoryInfoRepository != null && mAccessoryInfoRepository.isAvailable()) {
            isModelAvailable = true
        } else {
            Logger.i(CLSS, "DbManager is null.")
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.showData(null)
            }
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.hideProgressView()
            }
        }
        Logger.d(CLSS, "isModelAvailable = $isModelAvailable")
        return isModelAvailable
    }

    /**
     * Installs the completion callback for ContentsStateManager.updateState. The callback reads
     * mServiceId and mSerialNumber when it fires, not when it is installed, so initServiceInfo
     * must have run by then.
     */
    override fun initContentsState() {
        Logger.i(CLSS, "initContentsState()")
        val stateUpdateFinishCallback = object : ContentsStateManager.StateUpdateFinishCallback {
            override fun onStateUpdateFinished(isSucceeded: Boolean) {
                Logger.i(CLSS, "stateUpdateFinish")
                // If no model is available, isModelAvailable has already reset the view, so
                // nothing more is done.
                if (isModelAvailable()) {
                    if (serviceInformationFragment == null) {
                        return
                    }
                    if (!isSucceeded) {
                        Logger.i(CLSS, "stateUpdateFinish, isSucceeded = $isSucceeded")
                        serviceInformationFragment!!.hideProgressView()
                    } else {
                        // On success with a detached view, nothing happens. With an attached view,
                        // a valid id and key open the detail view, and anything else closes the
                        // screen.
                        if (serviceInformationFragment!!.isAdded()) {
                            if (mAccessoryInfoRepository != null && mAccessoryInfoRepository.isValidId(mServiceId) && mAccessoryInfoRepository.isValidKey(mSerialNumber)) {
                                Logger.i(CLSS, "stateUpdateFinish initView start")
                                serviceInformationFragment!!.initView(mServiceId)
                            } else {
                                serviceInformationFragment!!.finish()
                            }
                        }
                    }
                }
            }
        }
        // If the manager was dropped by onFragmentDestroyed, no callback is installed and updates
        // finish silently.
        if (mContentsStateManager != null) {
            mContentsStateManager!!.setStateUpdateFinishCallback(stateUpdateFinishCallback)
        }
    }


    /**
     * Starts a content-state refresh. If a restore is needed, the restore view is shown instead.
     * Otherwise progress is shown, and the state update's result arrives through the callback set
     * in initContentsState.
     */
    override fun updateContentsState() {
        Logger.i(CLSS, "updateContentsState()")
        if (isModelAvailable()) {
            if (isRestoreNeeded()) {
                if (serviceInformationFragment == null) {
                    return
                }
                serviceInformationFragment!!.showRestoreView()
            } else {
                if (serviceInformationFragment != null) {
                    serviceInformationFragment!!.showProgressView()
                }
                if (mContentsStateManager != null) {
                    mContentsStateManager!!.updateState()
                }
            }
        }
    }


    /**
     * Builds the feature menus. For example, with no model, loadSupportingFeature returns -1 and
     * mSupportingFeature becomes the last update time. mServiceFeature is then re-read from the
     * repository, which replaces any unsaved add/removeServiceFeature changes.
     */
    override fun initDetailedFeatureList() {
        var feature = loadSupportingFeature(mServiceId)
        mSupportingFeature = if (feature == -1L) mLocalContentsRepo.getLastUpdateTime() else feature
        feature = getServiceFeature(mSerialNumber)
        mServiceFeature = feature
        Logger.i(CLSS, "initDetailedFeatureList mSupportingFeature = [$mSupportingFeature]")
        Logger.i(CLSS, "initDetailedFeatureList mServiceFeature = [$mServiceFeature]")
        if (serviceInformationFragment != null) {
            serviceInformationFragment!!.clearFeatureList()
            serviceInformationFragment!!.setThemeMenuVisible(isSupportTheme())
            // The 4096 menu depends only on the supporting bits. The 2048 menu additionally needs
            // active content.
            serviceInformationFragment!!.setFeature4096MenuVisible(BitFlagHelper.hasBit4096(mSupportingFeature))
            serviceInformationFragment!!.setFeature2048MenuVisible(isFeature2048Supported())
        }
    }


    /**
     * Both conditions must hold: the 2048 bit among the supporting features, and active local
     * content.
     */
    override fun isFeature2048Supported(): Boolean {
        return BitFlagHelper.hasBit2048(mSupportingFeature) && mLocalContentsRepo.hasActiveContent()
    }


    /**
     * Seeds a missing (-1) service feature with the last update time, persists it under the serial
     * number when a model exists, and then rebuilds the menus.
     */
    override fun initServiceFeature() {
        if (mServiceFeature == -1L) {
            mServiceFeature = mLocalContentsRepo.getLastUpdateTime()
            if (isModelAvailable()) {
                if (mAccessoryInfoRepository != null) {
                    mAccessoryInfoRepository.putLongValue(mSerialNumber, mServiceFeature)
                }
            }
        }

        initDetailedFeatureList()
    }

    /**
     * Gives the stored supporting bits for the service when a model is available, and -1
     * otherwise. Callers test for -1 to tell "no model" apart from a real mask.
     */
    private fun loadSupportingFeature(serviceId: Int): Long {
        return if (isModelAvailable()) {
            if (mAccessoryInfoRepository != null) mAccessoryInfoRepository.getLongById(serviceId) else 0
        } else -1
    }

    /**
     * Changes only the in-memory mask. Nothing is written to the repository here.
     */
    override fun addServiceFeature(bits: Long) {
        mServiceFeature = BitFlagHelper.setBits(mServiceFeature, bits)
    }

    override fun removeServiceFeature(bits: Long) {
        mServiceFeature = BitFlagHelper.clearBits(mServiceFeature, bits)
    }


    /**
     * Reloads the supporting bits for the given service. This may leave -1 if no model is
     * available.
     */
    override fun updateSupportingFeature(serviceId: Int) {
        mSupportingFeature = loadSupportingFeature(serviceId)
    }


    /**
     * When animated, it first stores the current OS version name under the service id, then asks
     * the view to switch to mThemePkgName.
     */
    override fun switchTheme(animate: Boolean) {
        Logger.i(CLSS, "switchTheme, mThemePkgName = " + if (mThemePkgName == null) "NULL" else mThemePkgName)

        if (animate) {
            if (mAccessoryInfoRepository != null) {
                mAccessoryInfoRepository.setValueById(mServiceId, mDeviceStateRepository.osVersionName)
            }
        }

        if (serviceInformationFragment != null) {
            serviceInformationFragment!!.switchTheme(animate, mThemePkgName)
        }
    }

    override fun setAccessoryData(accessoryData: AccessoryData?) {
        mAccessoryData = accessoryData
    }

    /**
     * Without fs initialization, shows not-ready. With it, content state is refreshed only for a
     * matched accessory or a detach-type service. The content update menu is then enabled only
     * when neither a setup nor the content manager service is running.
     */
    override fun onResumed() {
        Logger.d(CLSS, "onResumed mFsInitialized = $mFsInitialized mIsMatchedAccessory = $mIsMatchedAccessory")
        if (!mFsInitialized) {
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.showNotReadyView()
            }
        } else if (mFsInitialized && (mIsMatchedAccessory || isAccNoneDetachSvcType())) {
            updateContentsState()
        }
        // These two branches dereference the view with !!, so onResumed needs an attached view
        // whenever setup or the content manager is running.
        if (mMediator != null && mMediator.isSetupOngoing()) {
            serviceInformationFragment!!.showSetupOngoing()
            return
        } else if (mMediator != null && mMediator.isContentMgrServiceRunning()) {
            serviceInformationFragment!!.setContentUpdateMenuEnabled(false)
            return
        }
        if (serviceInformationFragment != null) {
            serviceInformationFragment!!.setContentUpdateMenuEnabled(true)
        }
    }

    override fun onSubMenuClicked() {
        if (serviceInformationFragment != null) {
            serviceInformationFragment!!.showSubMenu()
        }
    }


    /**
     * Theme changes need free storage, otherwise the memory-full dialog is shown. Turning the
     * switch off first refreshes the theme description and package from the current theme.
     */
    override fun onThemeSwitchChanged(isChecked: Boolean) {
        if (mDeviceStateRepository.isStorageAvailable()) {
            if (!isChecked) {
                updateThemeInfo()
            }
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.setThemeSwitchChecked(isChecked)
            }
            if (serviceInformationFragment == null) {
                return
            }
            serviceInformationFragment!!.refreshThemeMenu()
        } else {
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.showMemoryFullDialog(ServiceInformationContract.InvokedMenuOfMemoryFull.THEME_SWITCH)
            }
        }
    }

    override fun setMenuEnabled(enabled: Boolean) {
        if (serviceInformationFragment != null) {
            serviceInformationFragment!!.setMenuEnabled(enabled)
        }
    }

    /**
     * Only mirrors the switch into the view when a model exists. No stored state is changed here.
     */
    override fun onOptionSwitchChanged(isChecked: Boolean) {
        if (isModelAvailable()) {
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.setOptionSwitchChecked(isChecked)
            }
        }
    }

    /**
     * Unregistered services get an error message. Registered ones wait while the content manager
     * runs, or go on to deleteServiceInfo. In every case the options menu is refreshed when a view
     * is attached.
     */
    override fun onDeleteServiceClicked() {
        if (mSettingRepository.isRegistered()) {
            if (mMediator != null && mMediator.isContentMgrServiceRunning()) {
                if (serviceInformationFragment != null) {
                    serviceInformationFragment!!.showState(ServiceInformationContract.ServiceInformationState.PROCESSING_WAIT)
                }
            } else {
                deleteServiceInfo(mServiceId, mSerialNumber)
            }
        } else {
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.showErrorMessage()
            }
        }

        if (serviceInformationFragment == null) {
            return
        }
        serviceInformationFragment!!.refreshOptionsMenu()
    }

    /**
     * Checks run in order: view present, network, remove service running, update service running,
     * and setup wizard for this service id. The first one that matches shows its state and stops.
     * Only when all pass does it show the erasing dialog and ask the view to remove the service by
     * serial number.
     */
    private fun deleteServiceInfo(serviceId: Int, serialNumber: String?) {
        Logger.i(CLSS, "deleteServiceInfo")
        if (serviceInformationFragment == null) {
            Logger.e(CLSS, "Fragment is null")
        } else if (!mDeviceStateRepository.isNetworkAvailable()) {
            serviceInformationFragment!!.showState(ServiceInformationContract.ServiceInformationState.NO_NETWORK)
        } else if (mDeviceStateRepository.isServiceRunning(RemoveService::class.java.name)) {
            Logger.i(CLSS, "deleteServiceInfo isRemoveServiceRunningCheck true")
            serviceInformationFragment!!.showState(ServiceInformationContract.ServiceInformationState.UNKNOWN_ERROR)
        } else if (PackageUtil.isServiceRunning(serviceInformationFragment!!.getViewContext(), UpdateService::class.java.name)) {
            Logger.i(CLSS, "Update service is running")
            serviceInformationFragment!!.showState(ServiceInformationContract.ServiceInformationState.UPDATE_SERVICE_RUNNING)
        } else {
            // A setup wizard that is running for a different service id does not block deletion.
            if (SetupTrigger.getInstance().activity is SetupWizardActivity) {
                val activity = SetupTrigger.getInstance().activity as SetupWizardActivity
                if (serviceId == activity.accessoryData.serviceId) {
                    Logger.i(CLSS, "SetupWizardActivity is running")
                    serviceInformationFragment!!.showState(ServiceInformationContract.ServiceInformationState.SETUPWIZARD_RUNNING)
                    return
                }
            }
            serviceInformationFragment!!.showDialog(ServiceInformationContract.ServiceInformationState.DIALOG_ERASING_DATA)
            serviceInformationFragment!!.removeService(serialNumber)
        }
    }

    /**
     * With auto update on Wi-Fi enabled, a notice is shown instead of a manual check. Example: an
     * update started at 1,000,000 ms and a click at 1,030,000 gives 30,000, which is not over
     * 60,000, so the latest-version state is shown. A click at 1,070,000 queries the server.
     */
    override fun onContentUpdateClicked() {
        Logger.d(CLSS, "onContentUpdateClicked()")
        if (isModelAvailable()) {
            if (mDeviceStateRepository.isNetworkAvailable()) {
                if (mSettingRepository.isAutoUpdate() && mDeviceStateRepository.isWifiConnected()) {
                    if (serviceInformationFragment == null) {
                        return
                    }
                    serviceInformationFragment!!.showAutoUpdateNotice()
                    return
                }
                // The server is not asked again within a minute of the last started update
                val needToCheck = mDeviceStateRepository.getCurrentTime() - mLastUpdatedTime > 60000
                Logger.d(CLSS, "needToCheckContentUpdateVersion() : $needToCheck")
                if (needToCheck) {
                    checkContentVersion(mServiceId, mSerialNumber)
                } else {
                    if (serviceInformationFragment != null) {
                        serviceInformationFragment!!.showState(ServiceInformationContract.ServiceInformationState.CONTENT_UPDATE_LATEST_VERSION)
                    }
                }
            } else {
                Logger.e(CLSS, "No network connection.")
                if (serviceInformationFragment != null) {
                    serviceInformationFragment!!.showState(ServiceInformationContract.ServiceInformationState.NO_NETWORK_CONNECTION)
                }
            }
        }
    }

    /**
     * Asks the server for the service's policy and compares its content version with
     * mContentVersion. A newer version starts an update, or shows a wait state if one is already
     * running. An equal or older version shows the latest-version state. An empty server version
     * or an error only gets logged.
     */
    private fun checkContentVersion(serviceId: Int, serialNumber: String?) {
        Logger.d(CLSS, "checkContentVersion()")
        if (mDeviceStateRepository.isNetworkAvailable()) {
            // The server choice uses the field mServiceId, while the request uses the serviceId
            // argument. The caller shown passes mServiceId, so the two agree.
            val policy = RxSvcPolicy(AppContextHolder.getContext(),
                    HttpServices.createSecondaryService(),
                    EnfRequestOption.getInstance(),
                    SvcServerChecker.shouldConnectChinaServer(AppContextHolder.getContext(), mDbManager, mServiceId))
            mDisposable.add(policy.getPolicyForService(serviceId, serialNumber, 102)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ repoPolicy: RepoGetPolicy ->
                        Logger.i(CLSS, "ClientPolicy:onNext() ")
                        // This is evaluated on the main thread, where the result is observed, at
                        // the time the policy arrives.
                        val isUpdateServiceRunning = mDeviceStateRepository.isServiceRunning(UpdateService::class.java.name)
                        Logger.i(CLSS, "isUpdateServiceRunning = $isUpdateServiceRunning")
                        if (!TextUtils.isEmpty(repoPolicy.getContentVersion(serviceId))) {
                            if (Version(repoPolicy.getContentVersion(serviceId)).compareTo(Version(mContentVersion)) > 0) {
                                if (!isUpdateServiceRunning) {
                                    // The time is recorded only when the update actually starts,
                                    // so a failed start does not hold off the next check for a
                                    // minute.
                                    if (UpdateTrigger.startUpdate(AppContextHolder.getContext(), mSerialNumber)) {
                                        mLastUpdatedTime = mDeviceStateRepository.getCurrentTime()
                                    }
                                } else {
                                    if (serviceInformationFragment != null) {
                                        serviceInformationFragment!!.showState(ServiceInformationContract.ServiceInformationState.PROCESSING_WAIT)
                                    }
                                }
                            } else {
                                if (serviceInformationFragment != null) {
                                    serviceInformationFragment!!.showState(ServiceInformationContract.ServiceInformationState.CONTENT_UPDATE_LATEST_VERSION)
                                }
                            }
                        }
                    }, { throwable: Throwable ->
                        Logger.e(CLSS, "ClientPolicy:onError() " + throwable.localizedMessage)
                    }))
        } else {
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.showState(ServiceInformationContract.ServiceInformationState.NO_NETWORK_CONNECTION)
            }
        }
    }


    /**
     * Drops the contents manager, so later state updates and theme lookups are skipped. It then
     * releases the view, leaves the bus and mediator, and disposes pending version checks so their
     * callbacks no longer fire.
     */
    override fun onFragmentDestroyed() {
        Logger.d(CLSS, "onFragmentDestroyed()")
        mContentsStateManager = null
        if (serviceInformationFragment != null) {
            serviceInformationFragment!!.releaseView()
        }
        BusManager.unregister(this)
        if (mMediator != null) {
            mMediator.unregister(this)
        }

        // The dispose call is wrapped so that a throw during disposal is logged instead of ending
        // teardown.
        if (!mDisposable.isDisposed) {
            try {
                mDisposable.dispose()
            } catch (e: Throwable) {
                Logger.e(CLSS, e.message)
            }

        }
    }


    /**
     * Applies only when a model exists. The value 2 is set or cleared in the in-memory service
     * mask, and the switch is mirrored to the view.
     */
    override fun onDynamicLockSwitchChanged(checked: Boolean) {
        if (isModelAvailable()) {
            if (checked) {
                addServiceFeature(2L)
            } else {
                removeServiceFeature(2L)
            }
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.setDynamicLockSwitchChecked(checked)
            }
        }
    }

    override fun onConnectWatchClicked() {
        checkWatchConnection(1, true)
    }


    /**
     * Creates the WatchManager lazily with the view's context, binds a result listener, and then
     * sends one IS_WATCH_CONNECTED request. The answer arrives only through the listener, which
     * maps connect action 1 to connectWatch(0) and 2 to connectWatch(1).
     */
    private fun checkWatchConnection(connectAction: Int, needRetry: Boolean) {
        Logger.d(CLSS, "checkWatchConnection connectAction = $connectAction")
        if (mWatchManager == null) {
            mWatchManager = WatchManager(if (serviceInformationFragment == null) null else serviceInformationFragment!!.getViewContext())
        }

        if (mWatchManager != null) {
            mWatchManager!!.bind(object : WatchManager.ResultListener {
                override fun onResult(watchApi: WatchManager.WatchApi, isSuccess: Boolean, params: Bundle?) {
                    if (watchApi === WatchManager.WatchApi.IS_WATCH_CONNECTED) {
                        Logger.d(CLSS, "isWatchConnected onResult, isSuccess = $isSuccess")
                        if (!isSuccess) {
                            Logger.w(CLSS, "Could not check watch connection")
                            if (params != null) {
                                val watchResultErrorCode = params.getInt("WATCH_API_RESULT_PARAM_API_FAIL_ERROR_CODE", -1)
                                // Error code 2000 gets one retry with a new connection
                                if (watchResultErrorCode == 2000 && needRetry) {
                                    if (mWatchManager != null) {
                                        mWatchManager!!.disconnect()
                                    }
                                    // The manager is cleared so that the recursive call builds and
                                    // binds a fresh one.
                                    mWatchManager = null
                                    checkWatchConnection(connectAction, false)
                                    return
                                }
                            }
                        }

                        // The watch counts as connected only when the call succeeded and the
                        // bundle reports it. A null bundle always counts as not connected.
                        var isWatchConnected = isSuccess
                        if (params == null) {
                            Logger.e(CLSS, "isWatchConnected onResult, params is null")
                            isWatchConnected = false
                        } else {
                            Logger.d(CLSS, "params.getBoolean(WATCH_API_RESULT_PARAM_IS_WATCH_CONNECTED) = " + params.getBoolean("WATCH_API_RESULT_PARAM_IS_WATCH_CONNECTED"))
                            isWatchConnected = isSuccess && params.getBoolean("WATCH_API_RESULT_PARAM_IS_WATCH_CONNECTED")
                        }

                        // Results that arrive after the view is detached are only logged, but the
                        // connection below is still closed.
                        if (serviceInformationFragment != null && serviceInformationFragment!!.isAdded()) {
                            if (isWatchConnected) {
                                when (connectAction) {
                                    1 -> {
                                        if (serviceInformationFragment != null) {
                                            serviceInformationFragment!!.connectWatch(0)
                                        }
                                    }
                                    2 -> {
                                        if (serviceInformationFragment != null) {
                                            serviceInformationFragment!!.connectWatch(1)
                                        }
                                    }
                                    else -> {

                                    }
                                }
                            } else {
                                if (serviceInformationFragment != null) {
                                    serviceInformationFragment!!.showState(ServiceInformationContract.ServiceInformationState.CONNECT_WATCH)
                                }
                            }
                        } else {
                            Logger.e(CLSS, "isWatchConnected onResult, fragment is not added")
                        }

                        // Every completed IS_WATCH_CONNECTED result closes the connection, so each
                        // check binds anew.
                        if (mWatchManager != null) {
                            mWatchManager!!.disconnect()
                        }
                    }
                }
            })
        }
        // The request is sent after bind, so the listener is already in place when the result
        // comes.
        if (mWatchManager != null) {
            mWatchManager!!.sendRequest(WatchManager.WatchApi.IS_WATCH_CONNECTED, null)
        }
    }


    /**
     * Both menus open only when a model exists. Otherwise isModelAvailable has already cleared the
     * view.
     */
    override fun onDetailMenuClicked() {
        if (isModelAvailable()) {
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.showDetailMenu()
            }
        }
    }

    override fun onExtraMenuClicked() {
        if (isModelAvailable()) {
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.showExtraMenu()
            }
        }
    }

    /**
     * A restore is needed only with a model and a connected accessory, and only when saveValueById
     * for the current id and serial returns false. A null accessory gives false.
     */
    override fun isRestoreNeeded(): Boolean {
        if (isModelAvailable()) {
            if (mAccessoryData != null && mAccessoryData!!.isConnected()) {
                return mAccessoryInfoRepository != null && !mAccessoryInfoRepository.saveValueById(mServiceId, mSerialNumber)
            }
        }
        return false
    }

    /**
     * Option bits are removed first. If the 2 bit remains but plugin lock is supported and dynamic
     * lock is off, the 2 bit is also cleared and ignored. The result is whether anything is left.
     */
    override fun isAnyFeatureApplied(): Boolean {
        val optionClearedFeature = BitFlags.clearOptionBits(mServiceFeature)
        val checkFeature = if (BitFlags.hasBit2(optionClearedFeature) && LockScreenSupport.isPluginLockSupported() && !DynamicLockStatusChecker().isDynamicLockOn) BitFlags.clearBits(optionClearedFeature, 2L) else optionClearedFeature
        val result = BitFlagHelper.isNonZero(checkFeature)

        Logger.i(CLSS, "isAnyFeatureApplied = $result")

        return result
    }

    /**
     * 0 means no feature, while -1 means no model (see isSupportingFeatureAvailable).
     */
    override fun isNoFeatureSupported(): Boolean {
        return mSupportingFeature == 0L
    }

    override fun isSupportingFeatureAvailable(): Boolean {
        return mSupportingFeature != -1L
    }

    /**
     * A supported device that is not connected always needs the menu. A connected one needs it
     * only when the ID file's bytes match the pattern below. A read failure, or a device that is
     * neither, gives false.
     */
    override fun isFirmwareVersionMenuNeeded(): Boolean {
        var isNeeded = false
        if (mAccessoryInfoRepository != null && mAccessoryInfoRepository.isSupportedDevice(mServiceId) && !mAccessoryInfoRepository.isConnectedDevice(mServiceId)) {
            isNeeded = true
        } else {
            var fis: FileInputStream? = null
            if (mAccessoryInfoRepository != null && mAccessoryInfoRepository.isConnectedDevice(mServiceId)) {
                try {
                    fis = FileInputStream("/sys/class/sec/ccic/usbpd_ids")
                    // The buffer starts zero-filled, so a short read leaves bytes 5 and 6 at 0,
                    // which match neither check.
                    val acc = ByteArray(10)
                    fis.read(acc)
                    Logger.i(CLSS, "isFirmwareVersionMenuNeeded bytes = " + String(acc))

                    // Needed only for ids with 'B' or 'b' at index 5 and a digit 0..7 at index 6
                    if (acc[5] == 'B'.toByte() || acc[5] == 'b'.toByte()) {
                        val acc6 = acc[6].toInt()
                        if (acc6 in 48..55) {
                            isNeeded = true
                        }
                    }
                } catch (e: IOException) {
                    Logger.w(CLSS, "isFirmwareVersionMenuNeeded IOException " + e.localizedMessage)
                }

                if (fis != null) {
                    try {
                        fis.close()
                    } catch (e: IOException) {
                        Logger.w(CLSS, "isFirmwareVersionMenuNeeded close IOException " + e.localizedMessage)
                    }

                }
            }
        }
        return isNeeded
    }

    /**
     * Reads an int for the service and asks isFeatureOn about it. A missing repository or a null
     * value gives false.
     */
    override fun isAccNoneDetachSvcType(): Boolean {
        var result = false
        val authSvcType = if (mAccessoryInfoRepository != null) mAccessoryInfoRepository.getIntById(mServiceId) else null
        result = authSvcType?.let { mAccessoryInfoRepository?.isFeatureOn(it) } ?: false

        Logger.i(CLSS, "isAccNoneDetachSvcType = $result")
        return result
    }

    /**
     * Compares the activated accessory's serial number with this screen's. When there is no
     * activated accessory and mSerialNumber is also null, both sides are null and the result is
     * true.
     */
    override fun isActivatedAccessory(): Boolean {
        var result = false
        var activatedSerialNumber: String? = null
        val activatedAccessoryData = if (mAccessoryInfoRepository != null) mAccessoryInfoRepository.getAccessoryData() else null
        if (mAccessoryInfoRepository != null && activatedAccessoryData != null) {
            activatedSerialNumber = activatedAccessoryData!!.serialNumber
        }

        result = activatedSerialNumber == mSerialNumber

        Logger.i(CLSS, "isActivatedAccessory = $result")
        return result
    }


    /**
     * With an active lock screen, the 2 bit counts only if dynamic lock is actually on. Without
     * one, the 2 bit alone decides.
     */
    override fun isDynamicLockApplied(): Boolean {
        if (mDeviceStateRepository.isLockScreenActive()) {
            var rc = BitFlagHelper.hasBit2(mServiceFeature)
            if (rc) {
                rc = DynamicLockStatusChecker().isDynamicLockOn
                if (rc)
                    return true
            }
        } else {
            return BitFlagHelper.hasBit2(mServiceFeature)
        }

        return false
    }

    override fun isThemeApplied(): Boolean {
        return BitFlagHelper.hasBit4(mServiceFeature)
    }


    override fun isFeature4096Applied(): Boolean {
        return BitFlagHelper.hasBit4096(mServiceFeature)
    }

    /**
     * It reloads the supporting bits only to detect the no-model case (-1), which it answers from
     * the local repository's update flag. Otherwise it tests the cached mSupportingFeature.
     */
    override fun isDynamicLockUnsupported(): Boolean {
        return if (loadSupportingFeature(mServiceId) == -1L) {
            !mLocalContentsRepo.isUpdateRequired()
        } else !BitFlagHelper.hasBit2(mSupportingFeature)
    }

    /**
     * Valid local content is always required. With a model, the 4 bit among the supporting
     * features is also required.
     */
    override fun isSupportTheme(): Boolean {
        val result: Boolean
        if (loadSupportingFeature(mServiceId) == -1L) {
            result = mLocalContentsRepo.isContentValid()
        } else {
            result = mLocalContentsRepo.isContentValid() && BitFlagHelper.hasBit4(mSupportingFeature)
        }

        Logger.i(CLSS, "isSupportTheme = $result")
        return result
    }

    override fun setFsInitialized(plugged: Boolean) {
        mFsInitialized = true
    }

    override fun setMatchedAccessory(matched: Boolean) {
        mIsMatchedAccessory = matched
    }

    /**
     * When themes are unsupported, two cases apply content directly: turning on while no accessory
     * is activated, and turning off while this accessory is the activated one. Every other case
     * shows the confirmation dialog. A full storage always shows the memory-full dialog.
     */
    override fun onMasterSwitchChanged(isChecked: Boolean) {
        val isSupportTheme = isSupportTheme()
        val activatedAccessoryData = if (mAccessoryInfoRepository != null) mAccessoryInfoRepository.getAccessoryData() else null
        val isOtherAccActivated = activatedAccessoryData != null
        Logger.i(CLSS, "onMasterSwitchChanged isChecked = $isChecked, isSupportTheme = $isSupportTheme, isOtherAccActivated =$isOtherAccActivated")

        if (mDeviceStateRepository.isStorageAvailable()) {
            if (!isSupportTheme) {
                if (isChecked) {
                    if (!isOtherAccActivated) {
                        if (serviceInformationFragment != null) {
                            serviceInformationFragment!!.applyAllContents(isChecked)
                        }
                        return
                    }
                } else {
                    val activeSerialNumber = if (activatedAccessoryData != null) activatedAccessoryData!!.serialNumber else null
                    if (activeSerialNumber == mSerialNumber) {
                        if (serviceInformationFragment != null) {
                            serviceInformationFragment!!.applyAllContents(isChecked)
                        }
                        return
                    }
                }
            }

            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.showMasterSwitchDialog(isChecked, isSupportTheme, isOtherAccActivated)
            }
        } else {
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.showMemoryFullDialog(ServiceInformationContract.InvokedMenuOfMemoryFull.MASTER_SWITCH)
            }
        }
    }

    /**
     * Loads the stored version and checks it. A value like "1.2a" falls back to the local content
     * version, and if that is also invalid or null the result is "0.0.0". A null stored value
     * passes the check and is returned as null. Without a model, the previously cached value is
     * returned.
     */
    override fun getContentVersion(serviceId: Int): String? {
        Logger.i(CLSS, "getContentVersion()")
        if (isModelAvailable()) {
            mContentVersion = mAccessoryInfoRepository!!.getStringById(serviceId)
            // The pattern accepts digit groups joined by dots, such as "3" or "1.0.12". "1." and
            // "1.x" fail.
            val isInvalidContentVer = mContentVersion?.matches("[0-9]+(\\.[0-9]+)*".toRegex())?.not() ?: false
            Logger.i(CLSS, "isInvalidContentVer = $isInvalidContentVer")
            if (isInvalidContentVer) {
                Logger.w(CLSS, "Content version in db is invalid. Get content version from uiData")
                mContentVersion = mLocalContentsRepo.getContentVersion()

                if (mContentVersion != null) {
                    val isInvalidAssetsContentVer = mContentVersion?.matches("[0-9]+(\\.[0-9]+)*".toRegex())?.not() ?: false
                    if (isInvalidAssetsContentVer) {
                        Logger.w(CLSS, "Content version in uiData is invalid")
                        mContentVersion = "0.0.0"
                    }
                } else {
                    Logger.w(CLSS, "Content version in uiData is invalid")
                    mContentVersion = "0.0.0"
                }
            }
        }
        return mContentVersion
    }

    /**
     * These lookups return null (or -1 for the time) when no model is available.
     */
    override fun getAccessoryName(serviceId: Int): String? {
        return if (isModelAvailable()) {
            if (mAccessoryInfoRepository != null) mAccessoryInfoRepository.getNameById(serviceId) else null
        } else null
    }

    override fun getAccessoryModelName(serviceId: Int): String? {
        return if (isModelAvailable()) {
            if (mAccessoryInfoRepository != null) mAccessoryInfoRepository.getDescriptionById(serviceId) else null
        } else null
    }

    override fun getResourceId(serviceId: Int, key: String?): String? {
        if (isModelAvailable()) {
            val result = if (mAccessoryInfoRepository != null) mAccessoryInfoRepository.getValueById(serviceId, key) else null
            Logger.i(CLSS, "getResourceId = $result")
            return result
        }
        return null
    }

    override fun getContentUpdatedTime(serviceId: Int): Long {
        return if (isModelAvailable()) {
            if (mAccessoryInfoRepository != null) mAccessoryInfoRepository.getTimestampById(serviceId) else -1
        } else -1
    }


    /**
     * Requires the 8192 supporting bit, an active download and a pending update. The
     * pending-update flag is the result.
     */
    override fun isAutoOpenAppMenuNeeded(): Boolean {
        if (BitFlagHelper.hasBit8192(mSupportingFeature)) {
            if (mLocalContentsRepo.isDownloading()) {
                val isNeeded = mLocalContentsRepo.hasPendingUpdate()
                Logger.e(CLSS, "isAutoOpenAppMenuNeeded = $isNeeded")
                return isNeeded
            }
        }

        return false
    }


    override fun isAutoOpenAppApplied(): Boolean {
        return BitFlagHelper.hasBit8192(mServiceFeature)
    }


    /**
     * Gives the label of the local repository's app package only while downloading with a pending
     * update, and null otherwise. The context is null when no view is attached.
     */
    override fun getAutoOpenAppName(): String? {
        var autoOpenMenu: String? = null
        if (mLocalContentsRepo.isDownloading() && mLocalContentsRepo.hasPendingUpdate()) {
            autoOpenMenu = mDeviceStateRepository.getPackageLabel(if (serviceInformationFragment == null) null else serviceInformationFragment!!.getViewContext(), mLocalContentsRepo.getAppPackage())
        }

        return autoOpenMenu
    }


    /**
     * The lookup uses the current service id and the view's context, which may be null.
     */
    override fun getSelectedAutoOpenAppName(): String? {
        var autoOpenMenu: String? = null
        if (mAccessoryInfoRepository != null) {
            autoOpenMenu = mAccessoryInfoRepository.getLocalizedName(if (serviceInformationFragment == null) null else serviceInformationFragment!!.getViewContext(), mServiceId)
        }

        return autoOpenMenu
    }

    override fun isStorageAvailable(): Boolean {
        return mDeviceStateRepository.isStorageAvailable()
    }


    /**
     * Reads the applied bits stored under the serial number. -1 without a model.
     */
    override fun getServiceFeature(serialNumber: String?): Long {
        return if (isModelAvailable()) {
            mAccessoryInfoRepository!!.getLongValue(serialNumber)
        } else -1
    }

    override fun getSupportingFeature(): Long {
        return mSupportingFeature
    }

    /**
     * Connected or unsupported devices read four bytes from the version file, giving "0000" on
     * IOException. Otherwise the stored string is used. For example, "0012" parses to 12 and is
     * returned unchanged, while "0000", a negative value or text that is not a number (null
     * included) becomes "0000".
     */
    override fun getFirmwareVersion(): String? {
        val DEFAULT_ACC_VERSION = "0000"

        if (mAccessoryInfoRepository == null) {
            return DEFAULT_ACC_VERSION
        }

        if (mAccessoryInfoRepository.isConnectedDevice(mServiceId) || !mAccessoryInfoRepository.isSupportedDevice(mServiceId)) {
            var fis: FileInputStream? = null

            try {
                fis = FileInputStream("/sys/class/sec/ccic/acc_device_version")
                // If fewer than four bytes are read, the rest stay zero and end up inside the
                // returned string.
                val acc = ByteArray(4)
                fis!!.read(acc)
                fis.close()
                fis = null
                Logger.d(CLSS, "Accessory firmware version is " + String(acc))

                return String(acc)
            } catch (e: IOException) {
                Logger.w(CLSS, "getFirmwareVersion, IOException = " + e.localizedMessage)
                if (fis != null) {
                    try {
                        fis!!.close()
                        fis = null
                    } catch (e1: IOException) {
                        Logger.w(CLSS, "getFirmwareVersion, close IOException = " + e1.localizedMessage)
                    }

                }
                Logger.d(CLSS, "return default firmware version")

                return DEFAULT_ACC_VERSION
            }

        } else {
            var accVer = mAccessoryInfoRepository.getStringValue(mSerialNumber)
            Logger.d(CLSS, "version : $accVer")

            try {
                if (Integer.parseInt(accVer) <= 0) {
                    accVer = DEFAULT_ACC_VERSION
                }
            } catch (e: NumberFormatException) {
                Logger.w(CLSS, "getFirmwareVersion numberFormatException. firmware version = $accVer")
                accVer = DEFAULT_ACC_VERSION
            }

            Logger.d(CLSS, "USB C type accessory firmware version is $accVer")

            return accVer
        }
    }

    override fun isFsInitialized(): Boolean {
        return mFsInitialized
    }

    override fun isMatchedAccessory(): Boolean {
        return mIsMatchedAccessory
    }

    /**
     * Returns null once onFragmentDestroyed has dropped the manager.
     */
    private fun getCurrentThemePkgName(): String? {
        return if (mContentsStateManager != null) mContentsStateManager!!.getCurrentThemePackage() else null
    }

    /**
     * Returns the empty string when no status list is stored. The shared ExpiryPostChecker must
     * get setServiceInfo before its formatted date is read, and getRegisteredTime resets the same
     * object.
     */
    override fun getExpiredTime(): String? {
        val regResultList = getResStatusList()
        var regExpiredTime: String? = ""
        if (regResultList != null) {
            mSvcExpirePostCheck.setServiceInfo(regResultList, mServiceId, mSerialNumber)
            regExpiredTime = mSvcExpirePostCheck.formattedExpiryDate
        } else {
            Logger.i(CLSS, "getExpiredTime dbResStatus is null")
        }
        return regExpiredTime
    }

    /**
     * Parses the stored JSON as a ResourceInfo and takes the first resource's status list, which
     * is null if the list is empty or missing. On a JsonParseException it retries as a
     * RegisterResponse. A failure in that second parse is not caught here.
     */
    private fun getResStatusList(): List<ResStatus>? {
        var result: List<ResStatus>? = null
        val dbResStatus = if (mAccessoryInfoRepository != null) mAccessoryInfoRepository.getTextValue(mSerialNumber) else null
        if (dbResStatus != null) {
            val gson = Gson()
            try {
                val resourceInfo = gson.fromJson(dbResStatus, ResourceInfo::class.java)
                result = resourceInfo.resources?.firstOrNull()?.resourceStatus
            } catch (e: JsonParseException) {
                Logger.v(CLSS, "JsonParseException. Try RepoRegisterRes")
                val registerResponse = gson.fromJson(dbResStatus, RegisterResponse::class.java)
                result = registerResponse.resourceStatus
            }

        }

        return result
    }


    override fun getRegisteredTime(): String? {
        val dbResStatus = getResStatusList()
        var regTime: String? = ""
        if (dbResStatus != null) {
            mSvcExpirePostCheck.setServiceInfo(dbResStatus, mServiceId, mSerialNumber)
            regTime = mSvcExpirePostCheck.formattedRegisteredDate
        } else {
            Logger.i(CLSS, "getRegisteredTime dbResStatus is null")
        }
        return regTime
    }

    /**
     * Sets the 4 bit in memory, then switches with animation, which also stores the OS version
     * name.
     */
    override fun applyTheme() {
        addServiceFeature(4L)
        switchTheme(true)
    }

    /**
     * With local contents, the theme group is keyed by the OS version name. Otherwise the
     * repository's themeData is used.
     */
    private fun getThemeList(): UiDataThemeGroup {
        val data: UiDataThemeGroup
        if (mLocalContentsRepo.hasLocalContents()) {
            data = mLocalContentsRepo.getUiDataByKey(mDeviceStateRepository.osVersionName)
        } else {
            data = mLocalContentsRepo.themeData
        }
        return data
    }

    private fun isSupportOnlyLegacyThemeAndNotUpdated(): Boolean {
        // True only on SDK 28 or newer, and only when the version built from the stored path value
        // is older than the OS version name.
        val isUpdateRequired = BuildVersionInfo.getSdkInt() >= 28 && Version(mAccessoryInfoRepository?.getPathById(mServiceId)).isOlderThan(Version(mDeviceStateRepository.osVersionName))
        Logger.i(CLSS, "isSupportOnlyLegacyThemeAndNotUpdated = $isUpdateRequired")
        return isUpdateRequired
    }

    override fun getThemeDescription(): String? {
        updateThemeInfo()
        return mThemeDescription
    }

    /**
     * Looks up the current theme package in the applicable list and takes its name. If several
     * entries match, the last one wins. With no current package or no match, the earlier
     * description and package are kept.
     */
    private fun updateThemeInfo() {
        val pkg = getCurrentThemePkgName()
        if (pkg != null) {
            val data = if (isSupportOnlyLegacyThemeAndNotUpdated()) mLocalContentsRepo.getSecondaryData() else getThemeList()
            if (data != null && data.themes.size > 0) {
                for (item in data.themes) {
                    if (item.pkgName == pkg) {
                        mThemeDescription = item.thName
                        mThemePkgName = pkg
                    }
                }
            }
        }
    }

    /**
     * Collects candidate packages, keeps those with a file of that name under the view's files
     * directory, and picks one. Example: downloaded [a, b], the DB holds "c", and the content key
     * is "b", so b is chosen. With none downloaded, the content key is returned and mThemePkgName
     * is left unchanged.
     */
    override fun getSelectedThemePkgName(): String? {
        val themeListFromRepository = ArrayList<String>()
        if (mLocalContentsRepo.hasLocalContents()) {
            val data = mLocalContentsRepo.getUiDataByKey(mDeviceStateRepository.osVersionName)
            if (data != null && data.themes.size > 0) {
                for (o in data.themes) {
                    themeListFromRepository.add(o.pkgName)
                }
            }
        } else {
            val legacyRedMagic = mLocalContentsRepo.contentId
            if (legacyRedMagic != null) {
                themeListFromRepository.add(legacyRedMagic)
            }
            val legacyThemeList = mLocalContentsRepo.contentList
            if (legacyThemeList != null) {
                themeListFromRepository.addAll(legacyThemeList)
            }
        }

        val downloadedThemeList = ArrayList<String>()
        if (!themeListFromRepository.isEmpty()) {
            for (pkg in themeListFromRepository) {
                // Without a view the path is null, and File(null, pkg) then checks pkg as a
                // relative path.
                val dataPath = serviceInformationFragment?.getViewContext()?.filesDir?.absolutePath
                if (File(dataPath, pkg).exists()) {
                    downloadedThemeList.add(pkg)
                }
            }
        }

        val state: ServiceInformationContract.ThemeContentState

        when (downloadedThemeList.size) {
            0 -> state = ServiceInformationContract.ThemeContentState.NO_THEME_DOWNLOADED

            1 -> {
                state = ServiceInformationContract.ThemeContentState.ONLY_ONE_THEME_DOWNLOADED
                mThemePkgName = downloadedThemeList[0]
            }

            else -> {
                state = ServiceInformationContract.ThemeContentState.TWO_OR_MORE_THEMES_DOWNLOADED
                /**
                 * Selected theme is determined with the following order.
                 * 1. selected value in DB
                 * 2. default theme for the region
                 * 3. first theme in repository
                 */
                val selectedPackageName = if (mAccessoryInfoRepository != null) mAccessoryInfoRepository.getTypeById(mServiceId) else null

                if (selectedPackageName != null && selectedPackageName.isNotEmpty() && downloadedThemeList.contains(selectedPackageName)) {
                    mThemePkgName = selectedPackageName
                } else if (mLocalContentsRepo.isContentValid()) {
                    val main = mLocalContentsRepo.getContentKey()
                    mThemePkgName = if (downloadedThemeList.contains(main)) {
                        main
                    } else {
                        downloadedThemeList[0]
                    }
                } else {
                    mThemePkgName = downloadedThemeList[0]
                }
            }
        }

        if (state === ServiceInformationContract.ThemeContentState.NO_THEME_DOWNLOADED) {
            return if (mLocalContentsRepo.isContentValid()) {
                mLocalContentsRepo.getContentKey()
            } else null
        }

        return mThemePkgName
    }

    /**
     * Reloads the view at once if it is added, and otherwise marks a reload for later.
     */
    override fun onServiceRemoved(`object`: Any?) {
        Logger.i(CLSS, "onServiceRemoved()")
        if (serviceInformationFragment != null) {
            if (serviceInformationFragment!!.isAdded()) {
                serviceInformationFragment!!.reloadView()
            } else {
                serviceInformationFragment!!.setReloadPending()
            }
        }
    }

    /**
     * A success with an added view reloads at once. A failure marks a pending reload and shows an
     * error. A success without an added view only marks the pending reload.
     */
    override fun onContentUpdateCompleted(isSuccess: Boolean) {
        Logger.i(CLSS, "onContentUpdateCompleted() result: $isSuccess")
        if (serviceInformationFragment != null) {
            if (serviceInformationFragment!!.isAdded() && isSuccess) {
                serviceInformationFragment!!.reloadView()
            } else if (!isSuccess) {
                serviceInformationFragment!!.setReloadPending()
                serviceInformationFragment!!.showErrorMessage()
            } else {
                serviceInformationFragment!!.setReloadPending()
            }
        }
    }

    /**
     * Returns a new AccessoryData carrying only a fixed service id.
     */
    override fun getSetupOngoingData(): Any =
        AccessoryData.AccessoryDataBuilder().setServiceId(16777215).build()

    /**
     * This presenter never reports a setup of its own. isSetupWizardRunning asks the mediator
     * instead.
     */
    override fun isSetupOngoing(): Boolean {
        return false
    }

    override fun onSetupWizardDestroyed() {
        Logger.d(CLSS, "onSetupWizardDestroyed")
        if (serviceInformationFragment != null && serviceInformationFragment!!.isAdded()) {
            serviceInformationFragment!!.reloadView()
        }
    }


    override fun onNewInstallRequested(accessoryData: Any) {
        //ServiceInformationFragment doesn't need this method.
    }


    /**
     * The recover type and status are ignored. It refreshes content state like updateContentsState
     * does, but skips the restore check, and only while the view is added.
     */
    override fun onRecoverCompleted(recoverType: Int, updateStatus: Int) {
        if (serviceInformationFragment != null && serviceInformationFragment!!.isAdded()) {
            if (serviceInformationFragment != null) {
                serviceInformationFragment!!.showProgressView()
            }
            if (mContentsStateManager != null) {
                mContentsStateManager!!.updateState()
            }
        }
    }

    /*
     * Contract members the screens do not drive step by step; each maps onto the presenter's
     * state and steps above.
     */
    private var mProcessing = false
    /**
     * Set through setRunning. isUpdateRunning also reports true while UpdateService runs, even
     * when this flag is off.
     */
    private var mUpdateRunning = false

    override fun isServiceAvailable(): Boolean = isModelAvailable()

    override fun isContentInstalled(): Boolean = isAnyFeatureApplied()

    override fun canRemoveService(): Boolean = mSettingRepository.isRegistered()

    override fun getServiceNameText(): String? = getAccessoryName(mServiceId)

    override fun getResourceText(): String? = getResourceId(mServiceId, mSerialNumber)

    override fun onRestoreClicked() {
        serviceInformationFragment?.showState(ServiceInformationContract.ServiceInformationState.RESTORE_THEME)
    }

    override fun isMasterSwitchOn(): Boolean = isActivatedAccessory()

    override fun isThemeSwitchOn(): Boolean = isThemeApplied()

    /**
     * For example, with network but with UpdateService running, no update is offered.
     */
    override fun isUpdateAvailable(): Boolean = hasNetwork() && !isUpdateRunning()

    override fun isRemoveAvailable(): Boolean = canRemoveService() && !isProcessing()

    override fun isDownloadAvailable(): Boolean = hasNetwork() && isStorageAvailable()

    /**
     * Erase needs everything remove needs (registration, no processing, no content manager) plus
     * no setup in progress.
     */
    override fun isEraseAvailable(): Boolean = isRemoveAvailable() && !isSetupWizardRunning()

    override fun isMemoryFull(): Boolean = !isStorageAvailable()

    override fun isSetupWizardRunning(): Boolean = mMediator != null && mMediator.isSetupOngoing()

    override fun isUpdateRunning(): Boolean = mUpdateRunning || mDeviceStateRepository.isServiceRunning(UpdateService::class.java.name)

    override fun isProcessing(): Boolean = mProcessing || (mMediator != null && mMediator.isContentMgrServiceRunning())

    override fun onEraseClick() = onDeleteServiceClicked()

    override fun onNetworkRetry() = onContentUpdateClicked()

    override fun onDialogDismiss() {
        serviceInformationFragment?.dismissDialog()
    }

    /**
     * Skips the registration and content-manager checks of onDeleteServiceClicked, but
     * deleteServiceInfo still checks network, running services and the setup wizard.
     */
    override fun onConfirmClick() = deleteServiceInfo(mServiceId, mSerialNumber)

    override fun onRefresh() = updateContentsState()

    override fun getStatusText(): String? = getExpiredTime()

    /**
     * The service period runs from the time the accessory was attached.
     */
    override fun getExpiryMillis(): Long = mAccessoryInfoRepository?.getTimestampValue(mSerialNumber) ?: -1

    override fun hasNetwork(): Boolean = mDeviceStateRepository.isNetworkAvailable()

    /**
     * Stays true until an update starts or setSyncTime or setRetryTime writes a time. The field
     * lives in the companion object, so this state is shared by every presenter in the process.
     */
    override fun isFirstRun(): Boolean = mLastUpdatedTime == 0L

    override fun setSyncTime(millis: Long) {
        mLastUpdatedTime = millis
    }

    /**
     * The next content update check is allowed one minute after the last one, so a retry time is
     * kept as a last-update time one minute before it.
     */
    override fun setRetryTime(millis: Long) {
        // For example, a retry time of 1,000,000 stores 940,000, and onContentUpdateClicked then
        // queries the server again only once the current time passes 1,000,000.
        mLastUpdatedTime = millis - 60000
    }

    override fun setEraseRequired(required: Boolean) {
        if (required) {
            onDeleteServiceClicked()
        }
    }

    override fun setDownloadRequired(required: Boolean) {
        if (required) {
            applyTheme()
        }
    }

    /**
     * Menus are disabled while processing and enabled again when it ends.
     */
    override fun setProcessing(on: Boolean) {
        mProcessing = on
        setMenuEnabled(!on)
    }

    override fun setRunning(on: Boolean) {
        mUpdateRunning = on
    }

    /**
     * Only turning visible has an effect, which is running the onResumed logic. Turning hidden
     * does nothing.
     */
    override fun setVisible(on: Boolean) {
        if (on) {
            onResumed()
        }
    }

    override fun setUpdateRequired(on: Boolean) {
        if (on) {
            onContentUpdateClicked()
        }
    }

    /**
     * The key is a serial number: the stored feature state of that accessory, -1 without a model.
     */
    override fun getStateValue(key: String?): Long = if (isModelAvailable()) mAccessoryInfoRepository!!.getLongValue(key) else -1

    /**
     * Both lookups pass straight to the database manager, with no model check.
     */
    override fun getCpUrlPolicy(serviceId: Int): String? = mDbManager.getCpUrlPolicy(serviceId)

    override fun getCpUrlTerms(serviceId: Int): String? = mDbManager.getCpUrlTerms(serviceId)

    /**
     * Changes the service id and reloads its supporting bits. The serial number and
     * mServiceFeature are left as they were.
     */
    override fun onServiceSelected(serviceId: Int) {
        mServiceId = serviceId
        updateSupportingFeature(serviceId)
    }

    companion object {
        private val CLSS = "ServiceInformationPresenter"
        /**
         * Shared by all presenter instances, so the one-minute hold-off in onContentUpdateClicked
         * also applies across screens.
         */
        private var mLastUpdatedTime: Long = 0
    }
}
