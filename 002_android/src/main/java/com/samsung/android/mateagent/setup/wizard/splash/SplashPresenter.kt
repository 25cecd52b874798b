/*
 * Drives the setup wizard's splash screen as a data-bound presenter. start() runs four
 * prerequisite checks in order and stops at the first one that is met; otherwise it arms a
 * 30-second timeout and starts a version request. If that request succeeds, the presenter fetches
 * download info and offers an app update through an installer. If it fails, the presenter either
 * hands off to the B2B process block or requests setup data, whose callback moves on, shows an
 * abnormal state or maps an error code to a failure state. The current SplashState, the paused and
 * detached flags and the timer are shared by all these paths, and resume() and destroy2() use
 * restoreState to pick up where the flow stopped.
 */
package com.samsung.android.mateagent.setup.wizard.splash

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.databinding.BaseObservable

import com.samsung.android.mateagent.b2b.B2BResult
import com.samsung.android.mateagent.b2b.B2BAccessoryManager
import com.samsung.android.mateagent.common.util.build.BuildVersionHolder
import com.samsung.android.mateagent.common.notification.NotificationType
import com.samsung.android.mateagent.common.util.FormatUtil
import com.samsung.android.mateagent.model.beans.AccessoryData
import com.samsung.android.mateagent.model.beans.AccessoryData.InternalState
import com.samsung.android.mateagent.setup.datasource.AccountService
import com.samsung.android.mateagent.setup.datasource.NetworkChecker
import com.samsung.android.mateagent.setup.datasource.WifiChecker
import com.samsung.android.mateagent.setup.cloudinit.InitDataCallback
import com.samsung.android.mateagent.setup.wizard.SetupCompleteControl
import com.samsung.android.mateagent.setup.wizard.SetupWizard
import com.samsung.android.mateagent.setup.wizard.splash.Splash.SplashState
import com.samsung.android.mateagent.util.context.AppContextHolder
import com.samsung.android.mateagent.bus.BusManager
import com.samsung.android.mateagent.appupdate.AppUpdater
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.SecurityUtils
import com.samsung.android.matecommon.library.util.StringUtil
import com.samsung.android.matecommon.data.MateData
import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult
import com.samsung.android.matecommon.model.logic.services.appupdate.AppVersionResponse
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetPolicy
import com.samsung.android.mateagent.setup.datasource.model.ServiceState
import com.samsung.android.mateagent.setup.datasource.model.InitDataState

import io.reactivex.functions.Consumer as RxConsumer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.function.Consumer

/**
 * The init block registers this presenter with the view before anything else, so the view must
 * accept setPresenter while it is being built. updateChecker handles the version and download-info
 * requests, and installerManager handles the installer's presence, version code and install,
 * although both are AppUpdater.
 */
class SplashPresenter(
    @JvmField val view: Splash.View,
    val mAccessoryData: AccessoryData,
    var setupControl: SetupCompleteControl,
    private val setupDataSource: NetworkChecker,
    private val authRepository: AccountService,
    private val accessoryRepository: WifiChecker,
    @JvmField val updateChecker: AppUpdater,
    private val installerManager: AppUpdater,
    private val mLogUtil: Logger,
    private val appHelper: BuildVersionHolder
) : BaseObservable(), Splash.Presenter {

    /**
     * run() compares against this by identity, so an expiry from a task that was cancelled or
     * replaced does nothing once posted.
     */
    private var timerTask: SplashTimerTask? = null
    /**
     * A new Timer is created on each startTimer call, and cancelTimer cancels, purges and clears
     * it.
     */
    private var timer: Timer? = null
    /**
     * This is the last value passed to setState and stays null until start() runs. pause, setBusy,
     * restoreState, postMove and the setup-data callback all branch on it.
     */
    @JvmField
    var state: SplashState? = null
    /**
     * Set by pause() and cleared by resume(). While it is true, postMove and setBusy do nothing.
     */
    private var isPaused: Boolean = false
    /**
     * Set by refresh() and cleared by destroy2(). While it is true, reset() and postMove refuse to
     * act.
     */
    private var isDetached: Boolean = false
    /**
     * Filled only when the download info reports an update, then handed to view.startInstaller.
     */
    private var softwareInfo: AppUpdateResult? = null
    /**
     * True from checkNewVersion until the version result arrives or a failure screen is shown.
     */
    @JvmField
    var loading: Boolean = false
    @JvmField
    var title: String? = null
    @JvmField
    var maxHeight: Int = 0
    @JvmField
    var maxWidth: Int = 0
    @JvmField
    var textColor: Int = 0
    @JvmField
    var backgroundColor: Int = 0
    /**
     * True only when the accessory's setup state supplied an image path and a background color.
     * isVersionChecking returns it.
     */
    private var hasCustomSplash: Boolean = false
    @JvmField
    var logo: Bitmap? = null
    /** 스플래시 화면에 표시할 URL */
    @JvmField
    var mUrl: String
    /**
     * Holds the highest B2B progress percentage reported so far, which onProcessResult only ever
     * raises.
     */
    @JvmField
    var progress: Int = 0
    /** 설치 프로그램 실행 후 복귀를 기다리는지 여부 */
    @JvmField
    var waitingForInstaller: Boolean = false
    /** Set once the splash closed the wizard (B2B hand-off done); no notification follows then. */
    @JvmField
    var splashDismissed: Boolean = false
    /**
     * Copied from cpName when setup data arrives, but only if the service type in that data parses
     * as an integer.
     */
    internal var serviceUrl: String? = null

    /**
     * A single prerequisite check. start() asks each processor in turn and calls execute only on
     * the first whose isConditionMet returns true.
     */
    interface ConditionProcessor {
        fun isConditionMet(): Boolean
        fun execute()
    }


    inner class RetailCondition : ConditionProcessor {
        override fun isConditionMet(): Boolean {
            // Met when setting C is off and the serial code character is '5', compared by code
            // point. For example, code '5' with C off gives the ACCESSORY_TYPE_RETAIL failure.
            val isAccessoryTypeC: Boolean = accessoryRepository.isSettingEnabledC()
            val isRetailAccessory: Boolean =
                InternalState.getSerialCode(mAccessoryData.internalState).toInt() == '5'.toInt()
            return !isAccessoryTypeC && isRetailAccessory
        }

        override fun execute() {
            showFailure(SplashState.ACCESSORY_TYPE_RETAIL)
        }
    }


    inner class AuthenticationCondition : ConditionProcessor {
        override fun isConditionMet(): Boolean {
            // Met when no policy is required but the accessory already has registered services.
            val isB2B: Boolean = authRepository.isPolicyRequired()
            val isH: Boolean = accessoryRepository.hasRegisteredServices()
            return !isB2B && isH
        }

        override fun execute() {
            showFailure(SplashState.SETUP_WITH_INVALID_AUTH)
        }
    }


    inner class NoNetworkCondition : ConditionProcessor {
        override fun isConditionMet(): Boolean {
            // Met whenever the model is not available, which shows NO_NETWORK.
            return !setupDataSource.isModelAvailable()
        }

        override fun execute() {
            showFailure(SplashState.NO_NETWORK)
        }
    }

    inner class WifiCondition : ConditionProcessor {
        override fun isConditionMet(): Boolean {
            // Met whenever setup is required. startUpdate repeats this same check before
            // installing.
            return accessoryRepository.isSetupRequired()
        }

        override fun execute() {
            showFailure(SplashState.WIFI_ONLY)
        }
    }


    init {
        this.view.setPresenter(this)
        waitingForInstaller = false

        // The custom splash is used only if the setup state and both of its splash values are
        // non-null. Otherwise the view's default logo and color are used.
        if (InternalState.getSetupState(mAccessoryData.internalState) != null
            && InternalState.getSetupState(mAccessoryData.internalState).getSplashImagePath() != null
            && InternalState.getSetupState(mAccessoryData.internalState).getSplashBackgroundColor() != null
        ) {
            Logger.verbose(TAG, "Cp Splash")
            hasCustomSplash = true
            // BitmapFactory.decodeFile returns null when the file cannot be decoded, in which case
            // logo is bound as null.
            logo = BitmapFactory.decodeFile(
                InternalState.getSetupState(mAccessoryData.internalState).getSplashImagePath()
            )
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, which
            // would abort construction. The same color is used for both the progress text and the
            // background.
            val prColorInt: Int = Color.parseColor(
                InternalState.getSetupState(mAccessoryData.internalState).getSplashBackgroundColor()
            )
            this.view.setProgressTextColor(prColorInt)
            setBackgroundImage(logo)
            setBackgroundColor(Color.parseColor(InternalState.getSetupState(mAccessoryData.internalState).getSplashBackgroundColor()))
        } else {
            Logger.verbose(TAG, "Default Splash")
            hasCustomSplash = false
            setBackgroundImage(this.view.createLogoBitmap())
            this.view.setProgressTextColor(-0x1)
            setBackgroundColor(this.view.backgroundColor)
        }

        //Check URL data
        mUrl = when (InternalState.getServiceId2(mAccessoryData.internalState)) {
            // Two specific service ids each get their own page, and every other id gets the
            // default page.
            26778124 -> "https://event.example/292/Start_LEDCoverBlack"
            26778135 -> "https://event.example/292/Start_LEDCoverWhite"
            else -> "https://event.example/292/Start_Others"
        }
        // Notified after mUrl is assigned, so the binding reads the chosen URL.
        notifyPropertyChanged(36)

        Logger.debug(TAG, "Splash sate")
        Logger.debug(
            TAG, " - force update: " + InternalState.isEnabled(mAccessoryData.internalState)
        )
    }

    /**
     * Every run, including one through reset(), first sets SW_CHECK_NEED, so restoreState reruns
     * the whole start for that state.
     */
    override fun start() {
        Logger.debug(TAG, "start()")

        // 1st step: Check premerequisite status and short-cut everything.
        setState(SplashState.SW_CHECK_NEED)
        // The list order sets the priority. A retail accessory reports the retail failure even if
        // the network is also down.
        val conditionChecker = mutableListOf(
            RetailCondition(),
            AuthenticationCondition(),
            NoNetworkCondition(),
            WifiCondition()
        )

        for (condition in conditionChecker) {
            if (condition.isConditionMet()) {
                condition.execute()
                conditionChecker.clear()
                return
            }
        }
        // The timer is armed before the version check, so a check or setup-data request that never
        // answers ends in error 707 after 30 seconds.
        startTimer(30000)
        checkNewVersion()
        conditionChecker.clear()
    }

    /**
     * Keeps only weak references, so a pending Timer does not keep the presenter alive. run()
     * executes on the Timer thread and posts the error to the main looper.
     */
    internal class SplashTimerTask(presenter: SplashPresenter, logUtil: Logger) :
        TimerTask() {
        private val mPresenter: WeakReference<SplashPresenter>
        private val mContext: WeakReference<Logger>
        override fun run() {
            val logUtil =
                mContext.get()
            Logger.verbose(TAG, "SplashTimerTask expired")
            val presenter = mPresenter.get()
            if (presenter != null) {
                Handler(Looper.getMainLooper()).post {
                    // Example: the timer fires, cancelTimer then clears timerTask and start()
                    // makes a new one. The old post finds a different task and does not raise 707.
                    if (presenter.timerTask === this@SplashTimerTask) {
                        presenter.handleError(707)
                    }
                }
            }
        }

        init {
            mPresenter = WeakReference(presenter)
            mContext = WeakReference(logUtil)
        }
    }

    /**
     * Refused while detached. The old timer is cancelled before start() arms a new one, so only
     * one timeout stays pending.
     */
    override fun reset() {
        Logger.debug(TAG, "retry()")
        if (isDetached) {
            Logger.warn(TAG, " - detached")
            return
        }
        view.startSetup()
        cancelTimer()
        start()
    }

    /**
     * Acts only after a pause(). When the installer was launched, it shows the update screen again
     * rather than restoring the previous state.
     */
    override fun resume() {
        Logger.debug(TAG, "resume()")
        if (!isPaused) {
            Logger.warn(TAG, "resume() mIsPaused: %s", isPaused)
            return
        }
        isPaused = false

        if (waitingForInstaller) {
            showUpdateAvailable()
            waitingForInstaller = false
        } else {
            restoreState(state)
        }
    }

    override fun pause() {
        Logger.debug(TAG, "pause()")
        // The timer is cancelled only in SW_READY_TO_UPDATE. In any other state the timeout keeps
        // running while the screen is paused.
        if (state == SplashState.SW_READY_TO_UPDATE) {
            cancelTimer()
        }
        isPaused = true
    }

    /**
     * Counterpart of refresh(). It acts only if the presenter is detached, then resumes the flow
     * from the saved state.
     */
    override fun destroy2() {
        Logger.verbose(TAG, "attached() " + state)
        if (!isDetached) {
            Logger.warn(TAG, "attached() mIsDetached: %s", isDetached)
            return
        }
        isDetached = false
        restoreState(state)
    }

    /**
     * Stops the timeout and marks the presenter detached. Nothing restarts until destroy2() is
     * called.
     */
    override fun refresh() {
        Logger.debug(TAG, "detached()")
        cancelTimer()
        isDetached = true
    }

    /**
     * Restarts only when Wi-Fi-only mode turns off while the WIFI_ONLY failure is on screen and
     * the screen is not paused.
     */
    override fun setBusy(isWifiOnly: Boolean) {
        Logger.verbose(TAG, "onWifiOnlyStateChanged: %s", isWifiOnly)
        if (!isWifiOnly && state == SplashState.WIFI_ONLY && !isPaused) {
            reset()
        }
    }

    /**
     * The success callback always passes true to handleCheckVersionResult and the error callback
     * passes false. The response content itself is never inspected.
     */
    private fun checkNewVersion() {
        Logger.debug(TAG, "checkNewVersion()")
        setState(SplashState.SW_CHECK_ONGOING)
        setCheckingVersion(true)
        updateChecker.requestUpdate(
            RxConsumer { hasUpdate: AppVersionResponse? ->
                onCheckVersionDone(
                    hasUpdate
                )
            },
            RxConsumer { throwable: Throwable? ->
                onCheckVersionFailed(
                    throwable
                )
            })
    }

    private fun onCheckVersionDone(hasUpdate: AppVersionResponse?) {
        handleCheckVersionResult(true)
    }

    private fun onCheckVersionFailed(throwable: Throwable?) {
        handleCheckVersionResult(false)
    }

    // 중단된 상태에서 다시 돌아왔을 때 이전 상태에 맞게 진행을 이어간다.
    private fun restoreState(state: SplashState?) {
        // A null state means start() never ran, so there is nothing to resume.
        if (state == null) {
            return
        }
        when (state) {
            // Network or content failures rerun the timer and version check without the
            // prerequisite checks. SW_CHECK_NEED and WIFI_ONLY rerun all of start(). READY_TO_MOVE
            // retries a move that postMove skipped while paused or detached. Every other state is
            // left as it is.
            SplashState.NO_NETWORK, SplashState.CONTENT_DOWNLOAD_FAILED -> {
                view.startSetup()
                startTimer(30000)
                checkNewVersion()
            }
            SplashState.SW_CHECK_NEED, SplashState.WIFI_ONLY -> reset()
            SplashState.READY_TO_MOVE -> postMove()
            else -> {
            }
        }
    }

    /**
     * True leads to the self-update path. False leads to the B2B or setup-data path, or to
     * SW_UPDATE_NOT_AVAILABLE for unknown service types.
     */
    private fun handleCheckVersionResult(isAvailable: Boolean) {
        Logger.info(TAG, "handleCheckVersionResult() isAvailable $isAvailable")
        setCheckingVersion(false)
        if (isAvailable) {
            // Self-update Step 1: 다운로드 URL을 요청한다.
            setState(SplashState.SW_FETCHING)
            updateChecker.requestDownloadInfo(
                RxConsumer { repoDownload: AppUpdateResult? ->
                    onSoftwareInfoFetched(
                        repoDownload
                    )
                },
                RxConsumer { throwable: Throwable? -> onFetchFailed(throwable) }
            )
        } else {
            // A service type outside the known type and range stops here with the
            // update-not-available screen.
            if (!MateData.isKnownTypeAndRange(mAccessoryData.serviceType)) {
                showUpdateNotAvailable()
                return
            }
            val b2BAccessoryManager = B2BAccessoryManager(
                AppContextHolder.getContext(), mLogUtil
            )
            // Either the id range check or the special-device check is enough to take the B2B
            // path.
            val isAccTypeB2B: Boolean = MateData.isInRange58To207(
                InternalState.getServiceId2(mAccessoryData.internalState)
            )
            val isPartnerSpecialCase: Boolean = b2BAccessoryManager.isFold234Device(
                InternalState.getServiceId2(mAccessoryData.internalState)
            )

            Logger.warn(
                TAG, "isAccTypeB2B = $isAccTypeB2B, " +
                        "isPartnerSpecialCase = $isPartnerSpecialCase"
            )

            // In the B2B path, the process block reports progress and its end through
            // onProcessResult.
            // The timer is cancelled and the normal setup-data request is skipped.
            if (isAccTypeB2B || isPartnerSpecialCase) {
                setState(SplashState.B2B_ACCESSORY_PROCESSING)
                cancelTimer()
                // Built from the service type, service id and serial number, then hex-encoded both
                // for the log and for the process block.
                val friendsUri: ByteArray = MateData.buildData(
                    mAccessoryData.serviceType,
                    InternalState.getServiceId2(mAccessoryData.internalState),
                    InternalState.getSerialNumber2(mAccessoryData.internalState)
                )
                Logger.warn(
                    TAG,
                    "friendsUri = " + Logger.abbreviateString(StringUtil.bytesToHex(friendsUri))
                )
                // Runs in GlobalScope, so it is not cancelled with this presenter.
                // ProcessAsyncBlock returns a block that is invoked inside the coroutine, and
                // every result comes back through onProcessResult.
                GlobalScope.launch { b2BAccessoryManager.ProcessAsyncBlock(
                    StringUtil.bytesToHex(friendsUri),
                    SecurityUtils.getCountryIso(),
                    Consumer { processResult: Int -> onProcessResult(processResult) }
                )() }
                return
            }
            Logger.debug(TAG, "requestSetupData()")
            val callback: InitDataCallback = object : InitDataCallback {
                override fun onDataReceived(state: ServiceState) {
                    // After the timeout has fired, late data is dropped so the UI_TIME_OUT screen
                    // stays.
                    if (this@SplashPresenter.state == SplashState.UI_TIME_OUT) {
                        return
                    }
                    // Assumes an InitDataState is delivered; any other ServiceState subtype throws
                    // ClassCastException.
                    val cstate = state as InitDataState
                    Logger.info(TAG, "handleCompleted() $cstate")
                    val message: String? = cstate.text
                    // These two texts apply only when the app is unavailable. They map to 652 and
                    // 653, which handleError both shows as NOT_SUPPORTED_MODEL.
                    if (!cstate.isAppAvailable && message != null && message == "NOT SUPPORTED MODEL") {
                        handleError(652)
                        return
                    }
                    if (!cstate.isAppAvailable && message != null && message == "NOT SUPPORTED APP BY COUNTRY POLICY") {
                        handleError(653)
                        return
                    }
                    try {
                        // The service type is parsed through its string form. If it is not
                        // numeric, the warning is logged, serviceUrl and the override stay
                        // unchanged, and setup still moves on.
                        val serviceType: Int =
                            Integer.parseInt(java.lang.String.valueOf(cstate.serviceType))
                        serviceUrl = cstate.cpName
                        // Example: the accessory reports type 3 and the server returns 5, so
                        // setupControl gets 5. Equal values leave the override untouched.
                        if (serviceType != mAccessoryData.serviceType) {
                            setupControl.serviceTypeOverride = serviceType
                        }
                    } catch (e: NumberFormatException) {
                        Logger.warn(TAG, e.toString())
                    }
                    // The state must be READY_TO_MOVE before postMove, because postMove checks it.
                    // If the screen is paused or detached, the move waits for restoreState.
                    setState(SplashState.READY_TO_MOVE)
                    BusManager.post(cstate)
                    cancelTimer()
                    postMove()
                }

                // The checks run in priority order, so forced update comes before a missing portal
                // version. If none applies, the timer is still cancelled and nothing else happens.
                override fun onNoUiRequired(state: ServiceState) {
                    val cstate = state as InitDataState
                    Logger.debug(TAG, "handleAbnormalState() $cstate")
                    cancelTimer()
                    if (cstate.isForceUpdateRequired) {
                        showUpdateNotAvailable()
                    } else if (cstate.portalVersion == null) {
                        showFailure(SplashState.SERVICE_INVALID)
                    } else if (cstate.isServiceExpired) {
                        showFailure(SplashState.SERVICE_EXPIRED)
                    } else if (cstate.isAccessoryExpired) {
                        showFailure(SplashState.ACCESSORY_EXPIRED)
                    } else if (!cstate.isServiceActivated) {
                        showFailure(SplashState.SERVICE_INVALID)
                    }
                }

                // The long reason is narrowed to an Int and mapped like any other error code.
                override fun onFailure(reason: Long) {
                    handleError(reason.toInt())
                }
            }
            val repoGetPolicy: RepoGetPolicy? = InternalState.getPolicy(
                mAccessoryData.internalState
            )
            val serviceId: Int = InternalState.getServiceId2(mAccessoryData.internalState)
            val serialNumber2: String? = InternalState.getSerialNumber2(mAccessoryData.internalState)
            // With no stored policy, the account info is fetched; otherwise the policy is
            // requested. Both report to the same callback.
            if (repoGetPolicy == null) {
                setupDataSource.fetchAccountInfo(serviceId, serialNumber2, callback)
            } else {
                setupDataSource.requestPolicy(serviceId, serialNumber2, repoGetPolicy, callback)
            }
        }
    }

    private fun onSoftwareInfoFetched(repoDownload: AppUpdateResult?) {
        // A null result only logs. The state stays SW_FETCHING and the timeout is still armed.
        if (repoDownload == null) {
            Logger.warn(TAG, "wrong repoDownload")
            return
        }
        if (repoDownload.isAvailable) {
            Logger.verbose(TAG, "Update available")
            softwareInfo = repoDownload
            showUpdateAvailable()
        } else if (repoDownload.resultCode == 703) {
            showFailureCode(
                SplashState.SW_DOWNLOADING_FAILED_LOW_MEMORY,
                703
            )
        } else {
            showFailureCode(
                SplashState.SW_FETCH_FAILED_NO_NETWORK, repoDownload.resultCode
            )
        }
    }

    private fun onFetchFailed(throwable: Throwable?) {
        Logger.debug(TAG, "fetchSoftwareInfo() fail ")
    }

    /**
     * 1. Start installer.
     * 2. Restore user's task after installer upgraded.
     * 3. Restart setup after finishing installer.
     */
    fun startUpdate() {
        // The view is cast to android.app.Fragment, which throws ClassCastException if it is not
        // one.
        Logger.debug(TAG, "startSoftwareUpdate() " + (view as android.app.Fragment).isResumed)

        // Step 0: Recheck waring
        if (accessoryRepository.isSetupRequired()) {
            showFailure(SplashState.WIFI_ONLY)
            return
        }

        // Step 1: Install installer apk if needed.
        val installedVersionCode: Int = installerManager.getVersionCode()
        Logger.info(TAG, " - installedVersionCode : %d", installedVersionCode)
        Logger.info(TAG, " - embeddedVersionCode : %d", 104500000)
        // The installed installer is used only when its version code is at least 104500000. For
        // example, 104400000 falls through to the space check and a fresh install.
        if (installerManager.isInstalled() && 104500000 <= installedVersionCode) {
            startInstaller()
        } else if (isInstallerFileValid()) {
            setState(SplashState.SW_INSTALL_INSTALLER)
            installerManager.installApp("") { result: Boolean? -> onInstallerInstalled(result) }
        } else {
            showFailureCode(
                SplashState.SW_DOWNLOADING_FAILED_LOW_MEMORY,
                703
            )
        }
    }

    private fun onInstallerInstalled(result: Boolean?) {
        Logger.verbose(TAG, "Install installer result: %s", result)
        // The install result is not checked here. After one second, startInstaller re-checks
        // isInstalled and shows update-not-available if it is still missing.
        Handler().postDelayed({ this.startInstallerDelayed() }, 1000
        )
    }

    private fun startInstallerDelayed() {
        startInstaller()
    }




    /**
     * Valid when FormatUtil reports free space for twice the file's length.
     */
    private fun isInstallerFileValid(): Boolean =
        FormatUtil.hasAvailableSpace2(File("com.samsung.android.friendsinstaller.apk").length() * 2)


    private fun startInstaller() {
        if (installerManager.isInstalled()) {
            // Step 2: Open apk page.
            Logger.verbose(TAG, "startInstaller()")
            setState(SplashState.SW_UPDATING_WITH_INSTALLER)
            // Set before launching, so the next resume() shows the update screen again instead of
            // restoring the state.
            waitingForInstaller = true
            accessoryRepository.setSoftwareUpdateSource()
            view.startInstaller(softwareInfo, mAccessoryData)
        } else {
            Logger.warn(TAG, "startInstaller() called without installer")
            showUpdateNotAvailable()
        }
    }

    internal fun showUpdateNotAvailable() {
        // The timer is cancelled first so a late 707 cannot replace this screen.
        cancelTimer()
        setState(SplashState.SW_UPDATE_NOT_AVAILABLE)
        setDescription(view.getStateMessage(SplashState.SW_UPDATE_NOT_AVAILABLE))
    }

    private fun showUpdateAvailable() {
        cancelTimer()
        setState(SplashState.SW_READY_TO_UPDATE)
        // state is non-null here because setState assigned it on the line above.
        setDescription(view.getStateMessage(state!!))
        view.setWizardState(SetupWizard.State.SW_UPDATE_AVAILABLE)
        view.showHeadUpNotification(NotificationType.SW_UPDATE_AVAILABLE)
    }

    /**
     * Every code cancels the timer first. For example, 623 maps to SERVICE_EXPIRED, 5 falls to
     * CONTENT_DOWNLOAD_FAILED, and -1 depends on whether the model is available.
     */
    internal fun handleError(reason: Int) {
        Logger.debug(TAG, "handleError() " + reason)
        cancelTimer()
        when (reason) {
            -1 -> {
                if (setupDataSource.isModelAvailable()) {
                    showFailureCode(SplashState.CONTENT_DOWNLOAD_FAILED, reason)
                } else {
                    showFailure(SplashState.NO_NETWORK)
                }
            }
            0, 1, 2, 3 -> showFailureCode(SplashState.NO_NETWORK, reason)
            650 -> showFailureCode(SplashState.SERVICE_INVALID, reason)
            623, 630 -> showFailureCode(
                SplashState.SERVICE_EXPIRED, reason
            )
            652 -> showFailureCode(
                SplashState.NOT_SUPPORTED_MODEL, reason
            )
            653 -> showFailureCode(
                SplashState.NOT_SUPPORTED_MODEL, reason
            )
            703 -> showFailureCode(
                SplashState.SW_DOWNLOADING_FAILED_LOW_MEMORY, reason
            )
            707 -> {
                // UI_TIME_OUT is set before the view call so that onDataReceived already drops any
                // late data.
                setState(SplashState.UI_TIME_OUT)
                showFailureCode(SplashState.UI_TIME_OUT, reason)
            }
            else -> showFailureCode(SplashState.CONTENT_DOWNLOAD_FAILED, reason)
        }
    }

    /**
     * Results other than done or the four failures are treated as progress percentages. Only
     * rising values in 1..100 are kept, so 30 then 20 leaves progress at 30, and duplicates
     * are ignored.
     */
    private fun onProcessResult(result: Int) {
        Logger.warn(TAG, "processListener result = " + result)

        if (result == B2BResult.B2B_RESULT_PROCESS_DONE.value) {
            // Set before closing the screen, so that whatever reads it sees the hand-off as done.
            splashDismissed = true
            view.closeScreen()
        } else if (result == B2BResult.B2B_RESULT_GET_URL_FAILED.value || result == B2BResult.B2B_RESULT_DOWNLOAD_FAILED.value || result == B2BResult.B2B_RESULT_PKG_VALIDATION_FAILED.value || result == B2BResult.B2B_RESULT_INSTALL_FAILED.value) {
            showFailure(SplashState.B2B_PROCESS_FAILED)
        } else if (result > progress && result > 0 && result <= 100) {
            progress = result
            notifyPropertyChanged(22)
        }
    }

    /**
     * Moves at most once, because the state becomes MOVE and a second call fails the READY_TO_MOVE
     * check.
     */
    internal fun postMove() {
        if (state == SplashState.READY_TO_MOVE && !isPaused && !isDetached) {
            Logger.verbose(TAG, "postMove()")
            setState(SplashState.MOVE)
            view.hideProgressAndMove()
        }
    }

    /**
     * Each setter stores its value and then notifies its own binding id, so the bound layout reads
     * the new value.
     */
    override fun setLogoHeight(height: Int) {
        this.maxHeight = height
        notifyPropertyChanged(16)
    }

    override fun setLogoWidth(width: Int) {
        this.maxWidth = width
        notifyPropertyChanged(17)
    }

    private fun setBackgroundColor(backgroundColor: Int) {
        this.backgroundColor = backgroundColor
        notifyPropertyChanged(3)
    }

    override fun setTextColor(textColor: Int) {
        this.textColor = textColor
        notifyPropertyChanged(24)
    }

    private fun setBackgroundImage(bitmap: Bitmap?) {
        logo = bitmap
        notifyPropertyChanged(26)
    }

    private fun setCheckingVersion(isChecking: Boolean) {
        this.loading = isChecking
        notifyPropertyChanged(19)
    }

    /**
     * Every state change goes through here so that bindings observing the state are notified.
     */
    internal fun setState(state: SplashState) {
        Logger.verbose(TAG, "SplashState: $state")
        this.state = state
        notifyPropertyChanged(27)
    }

    /**
     * Returns whether the custom splash from the setup state is in use.
     */
    override fun isVersionChecking(): Boolean {
        return hasCustomSplash
    }

    /**
     * Reports the value of setting A from the accessory repository.
     */
    override fun isJapaneseLocale(): Boolean {
        return accessoryRepository.isSettingEnabledA()
    }

    private fun setDescription(description: String?) {
        Logger.verbose(TAG, "Description: $description")
        this.title = description
        notifyPropertyChanged(25)
    }

    /**
     * Each call schedules one run of a new SplashTimerTask after 30,000 ms on a new Timer and
     * overwrites both fields. reset() cancels first so that only one timeout stays pending.
     */
    private fun startTimer(timeoutTime: Int) {
        Logger.debug(TAG, "startTimer()")
        timerTask = SplashTimerTask(this, mLogUtil)
        timer = Timer()
        timer!!.schedule(
            timerTask,
            30000L
        )
    }

    /**
     * Can be called repeatedly. Clearing timerTask also makes any expiry already posted to the
     * main thread fail its identity check.
     */
    fun cancelTimer() {
        Logger.debug(TAG, "cancelTimer()")

        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
        }
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
            timer = null
        }
    }

    /**
     * A null state is ignored. The view is updated before the state is stored, and the loading
     * flag is cleared.
     */
    private fun showFailureCode(state: SplashState?, errorCode: Int) {
        if (state == null) {
            return
        }
        Logger.verbose(TAG, "showBehaviourFailed() %s %d", state.name, errorCode)
        view.showStateWithProgress(state, errorCode)
        setState(state)
        setCheckingVersion(false)
    }

    /**
     * Same as showFailureCode but without an error code.
     */
    internal fun showFailure(state: SplashState?) {
        if (state == null) {
            return
        }
        Logger.verbose(TAG, "showBehaviourFailed() %s", state.name)
        if (view == null) {
            Logger.warn(TAG, "view is null")
            return
        }
        view.showState(state)
        setState(state)
        setCheckingVersion(false)
    }

    /**
     * Only logs load errors and finished pages and otherwise keeps the default WebViewClient
     * behaviour.
     */
    internal class Client : WebViewClient() {
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            Logger.debug(TAG, "onReceivedError")
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            Logger.debug(TAG, "onPageFinished")
        }
    }

    companion object {
        private val TAG: String = SplashPresenter::class.java.getSimpleName()

        @JvmStatic
        fun setWebViewClient(view: WebView, client: WebViewClient) {
            view.setWebViewClient(client)
        }

        @JvmStatic
        fun setLogo(view: ImageView, bitmap: Bitmap) {
            view.setImageBitmap(bitmap)
        }

        @JvmStatic
        fun loadUrl(webView: WebView, url: String) {
            Logger.debug(TAG, "loadUrl : $url")
            // JavaScript is enabled and a default WebChromeClient is installed before the URL is
            // loaded.
            webView.getSettings().setJavaScriptEnabled(true)
            webView.setWebChromeClient(WebChromeClient())
            webView.loadUrl(url)
        }

        @JvmStatic
        fun getWebViewClient(): WebViewClient {
            return Client()
        }
    }
}
