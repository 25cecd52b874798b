package com.samsung.android.mateagent.setting.serviceinformation

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.setting.content.WatchPackageListActivity
import com.samsung.android.mateagent.setup.recover.OnOffTrigger
import com.samsung.android.mateagent.setup.remove.RemoveService
import com.samsung.android.mateagent.widgets.ErasingDialog
import com.samsung.android.mateagent.widgets.SwitchBar
import com.samsung.android.matecommon.library.util.Logger

/**
 * The service information screen of one accessory service: the master switch (the activity's
 * switch bar), the theme, dynamic lock and auto-open-app switches, the watch content menus, the
 * content update and delete items, and the version and period of the service. It is the view of
 * ServiceInformationPresenter, which attaches itself through showData.
 */
class ServiceInformationFragment : PreferenceFragmentCompat(), ServiceInformationContract.View {

    @JvmField
    val TAG = "ServiceInformationFragment"

    var presenter: ServiceInformationContract.Presenter? = null
    var mDialog: Dialog? = null
    var mMasterSwitchBar: SwitchBar? = null
    var mThemeSwitchPreference: SwitchPreferenceCompat? = null
    var isAccessoryConnecting = false

    private var dynamicLockPreference: SwitchPreferenceCompat? = null
    private var autoOpenAppPreference: SwitchPreferenceCompat? = null
    private var themeMenuPreference: Preference? = null
    private var feature4096Preference: Preference? = null
    private var feature2048Preference: Preference? = null
    private var contentUpdatePreference: Preference? = null
    private var versionPreference: Preference? = null
    private var periodPreference: Preference? = null
    private var deletePreference: Preference? = null
    private var dialogHelper: ServiceInformationDialogOpenHelper? = null
    private var reloadPending = false
    private var notReady = false
    private var themePackageName: String? = null
    private var settingMasterSwitch = false

    val hostActivity: Activity?
        get() = activity

    override fun getServiceId(): Int = hostActivity?.intent?.getIntExtra("serviceId", 16777215) ?: 16777215

    override fun getSerialNumber(): String? = hostActivity?.intent?.getStringExtra("serialNumber")

    override fun showData(data: ServiceInformationContract.Presenter?) {
        presenter = data
        if (data == null && isAdded) {
            // Without the service data there is nothing to show; the dialog closes the screen.
            showNoServicesDialog()
        }
    }

    override fun getViewContext(): android.content.Context? = context

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = preferenceManager.context
        val screen = preferenceManager.createPreferenceScreen(context)

        val contents = PreferenceCategory(context).apply { title = getString(R.string.settings_smart_accessory_settings) }
        screen.addPreference(contents)
        mThemeSwitchPreference = SwitchPreferenceCompat(context).apply {
            key = "theme"
            title = getString(R.string.apply_theme)
            setOnPreferenceChangeListener { _, newValue -> onThemeSwitchClicked(newValue as Boolean) }
        }
        contents.addPreference(mThemeSwitchPreference!!)
        themeMenuPreference = Preference(context).apply {
            key = "theme_menu"
            title = getString(R.string.change)
            setOnPreferenceClickListener { presenter?.onSubMenuClicked(); true }
        }
        contents.addPreference(themeMenuPreference!!)
        dynamicLockPreference = SwitchPreferenceCompat(context).apply {
            key = "dynamic_lock"
            title = getString(R.string.advanced_feature)
            setOnPreferenceChangeListener { _, newValue -> presenter?.onDynamicLockSwitchChanged(newValue as Boolean); false }
        }
        contents.addPreference(dynamicLockPreference!!)
        autoOpenAppPreference = SwitchPreferenceCompat(context).apply { key = "auto_open_app" }
        autoOpenAppPreference!!.onPreferenceChangeListener =
            AutoOpenAppPreferenceChangeListener(autoOpenAppPreference!!, this, mMasterSwitchBar?.isChecked ?: false)
        contents.addPreference(autoOpenAppPreference!!)
        feature4096Preference = Preference(context).apply {
            key = "feature_4096"
            title = getString(R.string.settings_watch_face)
            setOnPreferenceClickListener { presenter?.onDetailMenuClicked(); true }
        }
        contents.addPreference(feature4096Preference!!)
        feature2048Preference = Preference(context).apply {
            key = "feature_2048"
            title = getString(R.string.accessories)
            setOnPreferenceClickListener { presenter?.onExtraMenuClicked(); true }
        }
        contents.addPreference(feature2048Preference!!)

        val info = PreferenceCategory(context).apply { title = getString(R.string.settings_registered_accessories) }
        screen.addPreference(info)
        contentUpdatePreference = Preference(context).apply {
            key = "content_update"
            title = getString(R.string.settings_smart_accessory_content_updated)
            setOnPreferenceClickListener { presenter?.onContentUpdateClicked(); true }
        }
        info.addPreference(contentUpdatePreference!!)
        versionPreference = Preference(context).apply { key = "version"; isSelectable = false }
        info.addPreference(versionPreference!!)
        periodPreference = Preference(context).apply { key = "period"; isSelectable = false }
        info.addPreference(periodPreference!!)
        deletePreference = Preference(context).apply {
            key = "delete"
            title = getString(R.string.event_settings_erase_data)
            setOnPreferenceClickListener { presenter?.onDeleteServiceClicked(); true }
        }
        info.addPreference(deletePreference!!)

        preferenceScreen = screen
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialogHelper = ServiceInformationDialogOpenHelper(this)
        mMasterSwitchBar = hostActivity?.findViewById(R.id.switch_bar)
        mMasterSwitchBar?.getSwitch()?.setOnCheckedChangeListener { _, isChecked ->
            // Only a change the user made goes to the presenter, not one setMasterSwitchChecked
            // makes.
            if (!settingMasterSwitch) {
                presenter?.onMasterSwitchChanged(isChecked)
            }
        }
        val currentPresenter = presenter
        if (currentPresenter == null) {
            showNoServicesDialog()
            return
        }
        currentPresenter.initServiceInfo()
        currentPresenter.initServiceFeature()
        currentPresenter.initContentsState()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResumed()
        if (reloadPending) {
            reloadPending = false
            reloadView()
        }
    }

    override fun onDestroy() {
        presenter?.onFragmentDestroyed()
        super.onDestroy()
    }

    /**
     * Turning the theme on asks before applying it, turning it off asks before removing it; the
     * switch itself follows only once the presenter has carried the change out.
     */
    private fun onThemeSwitchClicked(checked: Boolean): Boolean {
        val context = context ?: return false
        val builder = AlertDialog.Builder(context)
        val helper = dialogHelper ?: ServiceInformationDialogOpenHelper(this)
        if (checked) {
            builder.setMessage(presenter?.getThemeDescription() ?: getString(R.string.apply_theme))
                .setPositiveButton(R.string.apply_theme, ApplyThemePositiveListener(helper))
                .setNegativeButton(android.R.string.cancel, ApplyThemeNegativeListener(helper))
                .setOnCancelListener(ApplyThemeCancelListener(helper))
                .setOnDismissListener(ApplyThemeDismissListener(helper))
        } else {
            builder.setMessage(R.string.settings_default_theme_will_be_applied)
                .setPositiveButton(android.R.string.ok, RemoveThemePositiveListener(helper))
                .setNegativeButton(android.R.string.cancel, RemoveThemeNegativeListener(helper))
                .setOnCancelListener(RemoveThemeCancelListener(helper))
                .setOnDismissListener(RemoveThemeDismissListener(helper))
        }
        mDialog = builder.show()
        return false
    }

    fun onPositiveButtonClicked(dialogId: Int, dialog: DialogInterface) {
        Logger.debug(TAG, "onPositiveButtonClicked($dialogId)")
        when (dialogId) {
            DIALOG_ID_NO_SERVICES -> hostActivity?.finish()
            DIALOG_ID_APPLY_THEME -> presenter?.applyTheme()
            DIALOG_ID_REMOVE_THEME -> {
                presenter?.removeServiceFeature(4L)
                presenter?.onThemeSwitchChanged(false)
                presenter?.switchTheme(false)
            }
        }
    }

    fun onDialogCanceled(dialogId: Int, dialog: DialogInterface) {
        Logger.debug(TAG, "onDialogCanceled($dialogId)")
        when (dialogId) {
            DIALOG_ID_APPLY_THEME -> RevertThemeSwitchRunnable(this, true).run()
            DIALOG_ID_REMOVE_THEME -> RevertThemeSwitchRunnable(this, false).run()
        }
    }

    fun onDialogDismissed(dialogId: Int, dialog: DialogInterface) {
        mDialog = null
        if (dialogId == DIALOG_ID_NO_SERVICES) {
            hostActivity?.finish()
        }
    }

    private fun showNoServicesDialog() {
        val context = context ?: return
        val helper = dialogHelper ?: ServiceInformationDialogOpenHelper(this)
        dismissDialog()
        mDialog = AlertDialog.Builder(context)
            .setMessage(R.string.setupwizard_expired_no_content_description)
            .setPositiveButton(android.R.string.ok, NoServicesPositiveListener(helper))
            .setOnDismissListener(NoServicesDismissListener(helper))
            .show()
    }

    /**
     * Turns all contents of the accessory on or off (the master switch), through the on/off
     * service.
     */
    override fun applyAllContents(isApply: Boolean) {
        val context = context ?: return
        val features = presenter?.getServiceFeature(getSerialNumber()) ?: 0L
        OnOffTrigger.startOnOff(context, getSerialNumber(), features, isApply, presenter?.getSelectedThemePkgName())
        setMasterSwitchChecked(isApply)
    }

    /**
     * Whether this screen's accessory is among the ones the friends service reports.
     */
    fun toContents(accessories: List<com.samsung.android.sdk.friends.fsl.FsAccessory?>?): Boolean {
        return accessories?.any { it != null && it.serialNumber == getSerialNumber() } ?: false
    }

    fun prepareRegisteredService() {
        notReady = false
        presenter?.setMatchedAccessory(true)
    }

    fun markAccessoryUnmatched() {
        presenter?.setMatchedAccessory(false)
    }

    fun loadService(serviceId: Int) {
        presenter?.updateSupportingFeature(serviceId)
        presenter?.initDetailedFeatureList()
    }

    fun initView() {
        initView(getServiceId())
    }

    fun updateAccessoryState() {
        isAccessoryConnecting = false
        presenter?.updateContentsState()
    }

    fun showAccessoryStatus() {
        if (isAdded) {
            reloadView()
        }
    }

    override fun initView(serviceId: Int) {
        val p = presenter ?: return
        if (!isAdded) {
            return
        }
        notReady = false
        hideProgressView()
        mMasterSwitchBar?.show()
        setMasterSwitchChecked(p.isAnyFeatureApplied())
        mThemeSwitchPreference?.isChecked = p.isThemeApplied()
        mThemeSwitchPreference?.summary = p.getThemeDescription()
        dynamicLockPreference?.isVisible = !p.isDynamicLockUnsupported()
        dynamicLockPreference?.isChecked = p.isDynamicLockApplied()
        autoOpenAppPreference?.isVisible = p.isAutoOpenAppMenuNeeded()
        autoOpenAppPreference?.title = p.getAutoOpenAppName()
        autoOpenAppPreference?.summary = p.getSelectedAutoOpenAppName()
        autoOpenAppPreference?.isChecked = p.isAutoOpenAppApplied()
        versionPreference?.title = p.getAccessoryModelName(serviceId) ?: p.getAccessoryName(serviceId)
        versionPreference?.summary = if (p.isFirmwareVersionMenuNeeded()) p.getFirmwareVersion() else p.getContentVersion(serviceId)
        periodPreference?.title = p.getRegisteredTime()
        periodPreference?.summary = p.getExpiredTime()
        setMenuEnabled(p.isSupportingFeatureAvailable() && (mMasterSwitchBar?.isChecked ?: true))
    }

    override fun reloadView() {
        if (isAdded) {
            initView(getServiceId())
        } else {
            setReloadPending()
        }
    }

    override fun releaseView() {
        dismissDialog()
        mMasterSwitchBar?.getSwitch()?.setOnCheckedChangeListener(null)
        mMasterSwitchBar = null
    }

    override fun setReloadPending() {
        reloadPending = true
    }

    override fun finish() {
        hostActivity?.finish()
    }

    override fun clearFeatureList() {
        themeMenuPreference?.isVisible = false
        feature4096Preference?.isVisible = false
        feature2048Preference?.isVisible = false
    }

    override fun setThemeMenuVisible(visible: Boolean) {
        mThemeSwitchPreference?.isVisible = visible
        themeMenuPreference?.isVisible = visible
    }

    override fun setFeature4096MenuVisible(visible: Boolean) {
        feature4096Preference?.isVisible = visible
    }

    override fun setFeature2048MenuVisible(visible: Boolean) {
        feature2048Preference?.isVisible = visible
    }

    override fun setMenuEnabled(enabled: Boolean) {
        mThemeSwitchPreference?.isEnabled = enabled
        themeMenuPreference?.isEnabled = enabled
        dynamicLockPreference?.isEnabled = enabled
        autoOpenAppPreference?.isEnabled = enabled
        feature4096Preference?.isEnabled = enabled
        feature2048Preference?.isEnabled = enabled
    }

    override fun setThemeSwitchChecked(checked: Boolean) {
        mThemeSwitchPreference?.isChecked = checked
    }

    override fun setDynamicLockSwitchChecked(checked: Boolean) {
        dynamicLockPreference?.isChecked = checked
    }

    override fun setOptionSwitchChecked(checked: Boolean) {
        autoOpenAppPreference?.isChecked = checked
    }

    override fun setMasterSwitchChecked(on: Boolean) {
        settingMasterSwitch = true
        mMasterSwitchBar?.setChecked(on)
        settingMasterSwitch = false
        setMenuEnabled(on)
    }

    override fun refreshThemeMenu() {
        mThemeSwitchPreference?.summary = presenter?.getThemeDescription()
    }

    override fun refreshOptionsMenu() {
        hostActivity?.invalidateOptionsMenu()
    }

    /**
     * Applies (or, with animate false, takes off) the accessory's theme through the on/off
     * service.
     */
    override fun switchTheme(animate: Boolean, themePackageName: String?) {
        val context = context ?: return
        this.themePackageName = themePackageName
        OnOffTrigger.startOnOff(context, getSerialNumber(), 4L, animate, themePackageName)
    }

    override fun showNotReadyView() {
        notReady = true
        setMenuEnabled(false)
        showProgressView()
    }

    override fun showSubMenu() {
        val context = context ?: return
        val helper = dialogHelper ?: ServiceInformationDialogOpenHelper(this)
        mDialog = AlertDialog.Builder(context)
            .setTitle(R.string.apply_theme)
            .setMessage(presenter?.getThemeDescription())
            .setPositiveButton(R.string.apply_theme, ApplyThemePositiveListener(helper))
            .setNegativeButton(android.R.string.cancel, CancelClickListener)
            .setOnDismissListener(ApplyThemeDismissListener(helper))
            .show()
    }

    override fun showDetailMenu() {
        startWatchPackageList(0)
    }

    override fun showExtraMenu() {
        startWatchPackageList(1)
    }

    private fun startWatchPackageList(type: Int) {
        val context = context ?: return
        startActivity(Intent(context, WatchPackageListActivity::class.java).putExtra("WATCH_PACKAGE_TYPE", type))
    }

    override fun showAutoUpdateNotice() {
        toast(R.string.settings_cant_update_content_desc)
    }

    override fun showMasterSwitchDialog(isChecked: Boolean, isSupportTheme: Boolean, isOtherAccActivated: Boolean) {
        val context = context ?: return
        val name = hostActivity?.intent?.getStringExtra("serviceName") ?: ""
        dismissDialog()
        mDialog = AlertDialog.Builder(context)
            .setMessage(getString(if (isChecked) R.string.apply_content else R.string.turning_off_content, name))
            .setPositiveButton(android.R.string.ok, ApplyAllPositiveListener(this, isChecked, isSupportTheme, isOtherAccActivated))
            .setNegativeButton(android.R.string.cancel, CancelClickListener)
            .setOnCancelListener(ApplyAllCancelListener(this, isChecked, isSupportTheme, isOtherAccActivated))
            .setOnDismissListener(ApplyAllDismissListener(this, isChecked, isSupportTheme, isOtherAccActivated))
            .show()
    }

    override fun showMemoryFullDialog(invokedMenuOfMemoryFull: ServiceInformationContract.InvokedMenuOfMemoryFull) {
        val context = context ?: return
        dismissDialog()
        mDialog = AlertDialog.Builder(context)
            .setMessage(R.string.alert_not_enough_space_in_storage_text)
            .setPositiveButton(android.R.string.ok, DismissClickListener)
            .setOnDismissListener(MemoryFullDismissListener(this, invokedMenuOfMemoryFull))
            .show()
    }

    override fun showMemoryFullDialog() {
        showMemoryFullDialog(ServiceInformationContract.InvokedMenuOfMemoryFull.THEME_MENU)
    }

    override fun hideMemoryFullDialog() {
        dismissDialog()
    }

    override fun connectWatch(connectAction: Int) {
        // 0: the watch is not connected yet, 1: it is, and its content can be set up.
        if (connectAction == 0) {
            showState(ServiceInformationContract.ServiceInformationState.CONNECT_WATCH)
        } else {
            showDetailMenu()
        }
    }

    /**
     * Erases the accessory's data through RemoveService; the presenter hears the result.
     */
    override fun removeService(serialNumber: String?) {
        val context = context ?: return
        if (serialNumber == null) {
            return
        }
        val intent = Intent(context, RemoveService::class.java)
        intent.putStringArrayListExtra("arraySerialNo", arrayListOf(serialNumber))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    override fun showState(state: ServiceInformationContract.ServiceInformationState) {
        Logger.debug(TAG, "showState($state)")
        when (state) {
            ServiceInformationContract.ServiceInformationState.CONTENT_UPDATE_SUCCESS -> toast(R.string.settings_smart_accessory_content_updated)
            ServiceInformationContract.ServiceInformationState.CONTENT_UPDATE_FAILED -> toast(R.string.settings_content_update_fail_desc)
            ServiceInformationContract.ServiceInformationState.CONTENT_UPDATE_LATEST_VERSION -> toast(R.string.settings_about_galaxy_version_updated)
            ServiceInformationContract.ServiceInformationState.NO_NETWORK -> toast(R.string.no_network_connection_found)
            ServiceInformationContract.ServiceInformationState.NO_NETWORK_CONNECTION -> showWifiNotAvailableDialog()
            ServiceInformationContract.ServiceInformationState.UNKNOWN_ERROR -> toast(R.string.setupwizard_unknown_error_dlg_msg)
            ServiceInformationContract.ServiceInformationState.REMOVE_SERVICE_SUCCESS -> {
                dismissDialog()
                toast(R.string.settings_smart_accessory_data_erased)
                finish()
            }
            ServiceInformationContract.ServiceInformationState.REMOVE_SERVICE_FAILED -> {
                dismissDialog()
                toast(R.string.settings_remove_service_fail)
            }
            ServiceInformationContract.ServiceInformationState.RESTORE_THEME -> showRestoreView()
            ServiceInformationContract.ServiceInformationState.DIALOG_PROCESSING,
            ServiceInformationContract.ServiceInformationState.DIALOG_DOWNLOADING,
            ServiceInformationContract.ServiceInformationState.DIALOG_ERASING_DATA -> showDialog(state)
            ServiceInformationContract.ServiceInformationState.PROCESSING_WAIT,
            ServiceInformationContract.ServiceInformationState.UPDATE_SERVICE_RUNNING -> toast(R.string.settings_processing_please_wait)
            ServiceInformationContract.ServiceInformationState.CONNECT_WATCH -> toast(R.string.settings_connect_watch)
            ServiceInformationContract.ServiceInformationState.WATCH_FACE_APPLIED ->
                toast(getString(R.string.settings_content_applied_to_your_watch, getString(R.string.settings_watch_face)))
            ServiceInformationContract.ServiceInformationState.SETUPWIZARD_RUNNING -> toast(R.string.settings_remove_service_setupwizard_is_running)
        }
    }

    /**
     * The progress dialogs (processing, downloading, erasing data); back does not close them.
     */
    override fun showDialog(state: ServiceInformationContract.ServiceInformationState) {
        val context = context ?: return
        dismissDialog()
        val dialog = ErasingDialog(context)
        dialog.setText(
            when (state) {
                ServiceInformationContract.ServiceInformationState.DIALOG_DOWNLOADING -> getString(R.string.setupwizard_loading_downloading_content)
                ServiceInformationContract.ServiceInformationState.DIALOG_PROCESSING -> getString(R.string.settings_processing_please_wait)
                else -> getString(R.string.settings_erasing_data)
            }
        )
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener(BackKeyListener)
        dialog.show()
        mDialog = dialog
    }

    private fun showWifiNotAvailableDialog() {
        val context = context ?: return
        dismissDialog()
        mDialog = AlertDialog.Builder(context)
            .setMessage(R.string.setupwizard_wifi_not_available_dlg_msg)
            .setPositiveButton(R.string.event_settings_settings, WifiPositiveClickListener(this))
            .setNegativeButton(android.R.string.cancel, WifiNegativeClickListener(this))
            .setOnDismissListener(WifiDismissListener(this))
            .show()
    }

    override fun dismissDialog() {
        mDialog?.dismiss()
        mDialog = null
    }

    override fun showProgressView() {
        mMasterSwitchBar?.isEnabled = false
        contentUpdatePreference?.isEnabled = false
    }

    override fun hideProgressView() {
        mMasterSwitchBar?.isEnabled = true
        contentUpdatePreference?.isEnabled = true
    }

    override fun showRestoreView() {
        val context = context ?: return
        dismissDialog()
        val helper = dialogHelper ?: ServiceInformationDialogOpenHelper(this)
        mDialog = AlertDialog.Builder(context)
            .setMessage(R.string.settings_default_theme_will_be_applied)
            .setPositiveButton(R.string.apply_theme, ApplyThemePositiveListener(helper))
            .setNegativeButton(android.R.string.cancel, CancelClickListener)
            .setOnDismissListener(ApplyThemeDismissListener(helper))
            .show()
    }

    override fun showSetupOngoing() {
        setContentUpdateMenuEnabled(false)
        toast(R.string.noti_setup_is_in_progress)
    }

    override fun showErrorMessage() {
        toast(R.string.setupwizard_unknown_error_dlg_msg)
    }

    override fun setContentUpdateMenuEnabled(on: Boolean) {
        contentUpdatePreference?.isEnabled = on
    }

    fun clearWifiDialog() {
        dismissDialog()
    }

    private fun toast(resId: Int) {
        toast(getString(resId))
    }

    private fun toast(text: String) {
        val context = context ?: return
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    // The remaining View calls map onto the pieces above.

    override fun showNoNetworkDialog() = showState(ServiceInformationContract.ServiceInformationState.NO_NETWORK_CONNECTION)

    override fun showRemoveServiceSuccess() = showState(ServiceInformationContract.ServiceInformationState.REMOVE_SERVICE_SUCCESS)

    override fun showRemoveServiceFailed() = showState(ServiceInformationContract.ServiceInformationState.REMOVE_SERVICE_FAILED)

    override fun showDownloadingDialog() = showDialog(ServiceInformationContract.ServiceInformationState.DIALOG_DOWNLOADING)

    override fun showErasingDataDialog() = showDialog(ServiceInformationContract.ServiceInformationState.DIALOG_ERASING_DATA)

    override fun showUpdateRunning() = showState(ServiceInformationContract.ServiceInformationState.UPDATE_SERVICE_RUNNING)

    override fun isWatchConnected(): Boolean = !isAccessoryConnecting && presenter?.isMatchedAccessory() == true

    override fun showConnectWatch() = connectWatch(0)

    override fun showWatchFaceApplied() = showState(ServiceInformationContract.ServiceInformationState.WATCH_FACE_APPLIED)

    override fun updateMenuText(erase: Boolean, themeName: String?) {
        deletePreference?.title = getString(if (erase) R.string.event_settings_erase_all_data else R.string.event_settings_erase_data)
        mThemeSwitchPreference?.summary = themeName
    }

    override fun updateSwitches(masterOn: Boolean, themeVisible: Boolean, themeOn: Boolean) {
        setMasterSwitchChecked(masterOn)
        setThemeMenuVisible(themeVisible)
        setThemeSwitchChecked(themeOn)
    }

    override fun setMasterSwitchEnabled(on: Boolean) {
        mMasterSwitchBar?.getSwitch()?.isEnabled = on
    }

    override fun setThemeSwitchEnabled(on: Boolean) {
        mThemeSwitchPreference?.isEnabled = on
    }

    override fun setServiceName(name: String?) {
        mMasterSwitchBar?.setSessionDescription(name)
    }

    override fun setStatusVisible(visible: Boolean) {
        periodPreference?.isVisible = visible
    }

    override fun setRemoveEnabled(required: Boolean) {
        deletePreference?.isEnabled = required
    }

    override fun setEraseEnabled(required: Boolean) {
        deletePreference?.isVisible = required
    }

    override fun setDownloadEnabled(on: Boolean) {
        feature4096Preference?.isEnabled = on
        feature2048Preference?.isEnabled = on
    }

    override fun setVisible(on: Boolean) {
        preferenceScreen?.isEnabled = on
    }

    override fun setServiceVersion(versionId: Int) {
        versionPreference?.setSummary(versionId)
    }

    override fun setServiceStatus(statusId: Int) {
        periodPreference?.setSummary(statusId)
    }

    companion object {
        private const val DIALOG_ID_NO_SERVICES = 100
        private const val DIALOG_ID_APPLY_THEME = 101
        private const val DIALOG_ID_REMOVE_THEME = 102
    }
}
