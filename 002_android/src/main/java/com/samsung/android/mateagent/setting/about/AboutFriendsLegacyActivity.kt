/*
 * Shows the app's about screen in an older layout and acts as the passive view for
 * AboutFriendsPresenter. onCreate builds the presenter from device-state, accessory-setting,
 * self-update and quick-settings sources, binds it into the layout and then starts it, and
 * onResume and onDestroy pass the lifecycle on to it. The presenter calls back through the
 * contract methods to fetch strings, colors and version data and to open legal pages, app info,
 * permission or setting screens. It also calls back to set the observable fields it owns, which
 * the binding draws. An FsManager listener, set up alongside, finishes the affinity stack shortly
 * after an accessory state change to 2 and is closed in onDestroy.
 */
package com.samsung.android.mateagent.setting.about

import android.app.ActionBar
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.appupdate.SelfUpdater
import com.samsung.android.mateagent.appupdate.UpdateServiceFactory
import com.samsung.android.mateagent.binding.AboutGalaxyFriendsLegacyBinding
import com.samsung.android.mateagent.common.legal.LegalAgreement
import com.samsung.android.mateagent.common.util.AppLauncher
import com.samsung.android.mateagent.common.util.AppNameUtil
import com.samsung.android.mateagent.common.util.PermissionUtil
import com.samsung.android.mateagent.common.util.ToastUtil
import com.samsung.android.mateagent.setting.SettingActivity
import com.samsung.android.mateagent.setting.permission.SettingPermissionActivity
import com.samsung.android.mateagent.setting.quicksettings.QuickSettingsManager
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.mateagent.setting.repository.DeviceStateRepository
import com.samsung.android.mateagent.setting.repository.SettingDataInjection
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.Logger as LogUtil
import com.samsung.android.matecommon.library.util.PackageUtil
import com.samsung.android.matecommon.library.util.SimUtil
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetTnPHistory
import com.samsung.android.sdk.friends.FsListener
import com.samsung.android.sdk.friends.FsManager
import com.samsung.android.sdk.friends.fsl.FsAccessory

class AboutFriendsLegacyActivity : Activity(), AboutFriendsContract.View {

    /**
     * Set once in onCreate. The ?. calls elsewhere do nothing when it is absent, but the Settings
     * button in createWifiOnlyDialog uses !! and expects it to exist.
     */
    private var presenter: AboutFriendsPresenter? = null
    /**
     * Prevents a second permission-settings dialog from stacking on the first: it turns true right
     * after the dialog is shown and false again in that dialog's dismiss listener.
     */
    private var mCustomPermissionDialogShowing: Boolean = false
    /**
     * Opened in onCreate and closed and nulled in onDestroy, so its listener stops at the end of
     * the screen's life.
     */
    private var mFsMgr: FsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.info(TAG, "onCreate()")
        // The presenter must exist before the binding, because setPresenter hands it to the
        // layout, and start() waits until the end of onCreate.
        presenter = AboutFriendsPresenter(this, Logger(),
                DeviceStateRepository(SettingDataInjection.createDeviceStateDataSource(this)),
                AccessorySettingRepository(SettingDataInjection.createSettingDataSource()),
                SelfUpdater(this, UpdateServiceFactory.create(this)),
                QuickSettingsManager.getInstance()
        )

        /*
         * Initialize Data Binding
         */
        val binding: AboutGalaxyFriendsLegacyBinding = DataBindingUtil.setContentView(this, R.layout.about_galaxy_friends_legacy)
        // From here on, layout expressions read the presenter's observable fields and handlers, so
        // each later set() on those fields redraws the bound views.
        binding.setPresenter(presenter)
        /*
         * Initialize ActionBar
         */
        val actionBar = actionBar
        actionBar?.let {
            // The title string takes the app name from AppNameUtil as its format argument.
            actionBar.title = getString(R.string.settings_about_samsung_galaxy_friends, AppNameUtil.getAppName(this))
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            // setDisplayOptions replaces the whole option mask, leaving only the title and
            // up-arrow bits set.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_HOME_AS_UP)
        }

        // Below API 28 the three link texts are underlined by OR-ing UNDERLINE_TEXT_FLAG into
        // their current paint flags, which keeps any flags already set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            binding.menuTitle.paintFlags = binding.menuTitle.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            binding.linkTwo.paintFlags = binding.linkTwo.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            binding.linkThree.paintFlags = binding.linkThree.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        // Built with applicationContext rather than the activity. Of the callbacks, only a state
        // change does more than log.
        mFsMgr = FsManager.create(applicationContext, object : FsListener<FsAccessory> {
            override fun onAccessoryStateChanged(accessory: FsAccessory, state: Int) {
                LogUtil.debug(TAG, "onAccessoryStateChanged $state")
                // state 2: the accessory went away, so close this task shortly after
                if (state == 2) {
                    // The 100 ms delay runs finishAffinity on the Looper of the thread that
                    // delivered the callback, not inside the callback itself.
                    val handler = Handler()
                    handler.postDelayed({
                        finishAffinity()
                    }, 100)
                }
            }

            override fun onInitialized(accessoryList: List<FsAccessory>) {
                LogUtil.debug(TAG, "onInitialized " + accessoryList.size)
            }

            override fun onError(errinfo: Int) {
                LogUtil.error(TAG, "onError $errinfo")
            }
        })

        // Started last, so the presenter begins with the binding, action bar and accessory
        // listener already in place.
        presenter?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.info(TAG, "onDestroy()")
        // The manager is closed before the presenter is destroyed, and the field is cleared so
        // that later ?. calls on it do nothing.
        mFsMgr?.close()
        mFsMgr = null
        presenter?.destroy()
        // Drops the window's reference to its background drawable.
        window.setBackgroundDrawable(null)
    }

    override fun onResume() {
        super.onResume()
        LogUtil.info(TAG, "onResume()")
        // Runs on every return to the foreground, for example after coming back from the
        // app-details or update-settings screens opened here.
        presenter?.resume()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        // Only REQ_PERMISSION (1) is handled; any other request code is ignored.
        when (requestCode) {
            REQ_PERMISSION -> {
                val deniedPermissions = ArrayList<String>()
                var i = 0
                // Walks both arrays only up to the shorter length. A permission is collected when
                // it was not granted and shouldShowRequestPermissionRationale returns false: for
                // [A, B] with results [GRANTED, DENIED] and no rationale for B, the list is [B].
                while (i < permissions.size && i < grantResults.size) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                            && !shouldShowRequestPermissionRationale(permissions[i])) {
                        deniedPermissions.add(permissions[i])
                    }
                    i++
                }

                // The settings dialog appears only when something was collected and no such dialog
                // is already showing.
                if (deniedPermissions.size > 0 && !mCustomPermissionDialogShowing) {
                    PermissionUtil.showPermissionSettingsDialog(this, deniedPermissions, DialogInterface.OnDismissListener {
                        mCustomPermissionDialogShowing = false
                    })
                    mCustomPermissionDialogShowing = true
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow is handed to the presenter, and returning true stops the default
            // handling.
            android.R.id.home -> {
                presenter?.onUpButtonClicked()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Translates each contract enum value to the string resource of the same name, so the
     * presenter works with enum values instead of Android resource IDs.
     */
    override fun getStringResource(stringIndex: AboutFriendsContract.StringResourceIndex): String {
        var resId = -1

        when (stringIndex) {
            AboutFriendsContract.StringResourceIndex.settings_about_galaxy_version
                -> resId = R.string.settings_about_galaxy_version

            AboutFriendsContract.StringResourceIndex.no_network_connection_found
                -> resId = R.string.no_network_connection_found

            AboutFriendsContract.StringResourceIndex.screen_settings_about_update
                -> resId = R.string.screen_settings_about_update

            AboutFriendsContract.StringResourceIndex.retry
                -> resId = R.string.retry

            AboutFriendsContract.StringResourceIndex.update
                -> resId = R.string.update

            AboutFriendsContract.StringResourceIndex.event_settings_about_update_retry
                -> resId = R.string.event_settings_about_update_retry

            AboutFriendsContract.StringResourceIndex.event_settings_about_update_update
                -> resId = R.string.event_settings_about_update_update

            AboutFriendsContract.StringResourceIndex.event_settings_about_update_app_info
                -> resId = R.string.event_settings_about_update_app_info

            AboutFriendsContract.StringResourceIndex.settings_about_galaxy_version_updated
                -> resId = R.string.settings_about_galaxy_version_updated

            AboutFriendsContract.StringResourceIndex.settings_about_galaxy_version_not_updated
                -> resId = R.string.settings_about_galaxy_version_not_updated

            AboutFriendsContract.StringResourceIndex.event_settings_about_update_privacy_policy
                -> resId = R.string.event_settings_about_update_privacy_policy

            AboutFriendsContract.StringResourceIndex.settings_about_galaxy_version_error_network
                -> resId = R.string.settings_about_galaxy_version_error_network

            AboutFriendsContract.StringResourceIndex.event_settings_about_update_terms_and_conditions
                -> resId = R.string.event_settings_about_update_terms_and_conditions

            AboutFriendsContract.StringResourceIndex.event_settings_about_update_up_button
                -> resId = R.string.event_settings_about_update_up_button

            AboutFriendsContract.StringResourceIndex.event_settings_settings
                -> resId = R.string.event_settings_settings

            AboutFriendsContract.StringResourceIndex.event_settings_cancel
                -> resId = R.string.event_settings_cancel
        }
        return getString(resId)
    }

    override fun openAppInfo() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package:" scheme plus this app's own package name opens this app's page in system
        // app settings.
        intent.data = Uri.parse("package:" + packageName)
        startActivity(intent)
    }

    override fun showTermsAndConditions() {
        // getInstance() is called and its result discarded before the static openLegal calls, here
        // and in the other legal methods.
        LegalAgreement.getInstance()
        LegalAgreement.openLegalWebView(this, getString(R.string.term_and_conditions), EnfUrl.getTermsUrl(this))
    }

    override fun showPermissions() {
        LogUtil.debug(TAG, "showPermissions()")
        val intent = Intent()
        intent.setClass(this, SettingPermissionActivity::class.java)
        startActivity(intent)
    }

    override fun showPrivacyPolicy(privacyResponseRepo: RepoGetTnPHistory?) {
        // The comparison ignores case, so "kor" also takes the history path. Any other country
        // code falls through to the plain web view with the default policy URL.
        if (SimUtil.getCountryCodeForPp(this).equals(
                        "KOR", ignoreCase = true)) {
            val url: String
            val lastPolicyUrl: String
            // Without a repo, the default policy URL is used with an empty last-policy string.
            // With one, both the versioned URL and the date come from the first pp entry.
            if (privacyResponseRepo == null) {
                url = EnfUrl.getPrivatePolicyUrl(this)
                lastPolicyUrl = ""
            } else {
                url = EnfUrl.getPrivatePolicyUrlFor(this, privacyResponseRepo.pp[0].version)
                lastPolicyUrl = privacyResponseRepo.pp[0].date
            }
            LegalAgreement.getInstance()
            LegalAgreement.openLegalHistory(this, getString(R.string.privacy_policy), url, lastPolicyUrl, privacyResponseRepo)
            return
        }

        LegalAgreement.getInstance()
        LegalAgreement.openLegalWebView(this,
                getString(R.string.privacy_policy),
                EnfUrl.getPrivatePolicyUrl(this))
    }

    override fun showOpenSourceLicenses() {
        LegalAgreement.getInstance()
        LegalAgreement.openLegalWebView(this,
                getString(R.string.open_source_licenses),
                "file:///android_asset/OpenSourceAnnouncement.txt")
    }

    override fun launchUpdateSettings() {
        AppLauncher.launchUpdateSettings(this)
    }

    override fun getSubTextColor(): Int {
        val theme = theme
        // Reads the theme's textColorSecondary. getColor(0, 0) yields 0 if the attribute is not
        // resolved, and recycle releases the TypedArray.
        val ta = theme.obtainStyledAttributes(
                intArrayOf(android.R.attr.textColorSecondary))
        val textColorSecondary = ta.getColor(0, 0)
        ta.recycle()
        return textColorSecondary
    }

    override fun getUpdateRetryColor(): Int {
        return getColor(R.color.settings_about_update_version_retry_color)
    }

    override fun createWifiOnlyDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.setupwizard_sw_update_failed))
        builder.setMessage(getString(R.string.settings_cant_update_content_desc))
        // Settings goes back to the presenter through onSettingsClicked. Cancel has no listener,
        // so it only closes the dialog.
        builder.setPositiveButton(R.string.settings
        ) { _, _ -> presenter!!.onSettingsClicked() }
        builder.setNegativeButton(R.string.cancel, null)
        val dialog = builder.create()
        dialog.show()
    }

    override fun showMessage(msg: String) {
        ToastUtil.show(this, msg)
    }

    override fun finishScreen() {
        finish()
    }

    override fun openSettingActivity() {
        val intent = Intent()
        intent.setClass(applicationContext, SettingActivity::class.java)
        // SINGLE_TOP reuses a SettingActivity that is already on top of the task instead of
        // stacking a new one.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    override fun requestUpdate() {
        presenter?.onUpdateButtonClicked()
    }

    /**
     * Shares buttonText and buttonVisible with showUpdateButton and showUpdateNotRequired, so
     * whichever of them runs last decides the button.
     */
    override fun showRetryButton() {
        presenter?.buttonText?.set(getString(R.string.retry))
        presenter?.buttonVisible?.set(true)
    }

    /**
     * The status line gives way while a check runs; hideProgress brings it back.
     */
    override fun showProgress() {
        presenter?.progressVisible?.set(false)
    }

    override fun hideProgress() {
        presenter?.progressVisible?.set(true)
    }

    override fun showUpdateButton() {
        presenter?.buttonText?.set(getString(R.string.update))
        presenter?.buttonVisible?.set(true)
    }

    /**
     * Hides the button and replaces the status line, but leaves statusColor as it was, including a
     * retry color set by showNetworkError.
     */
    override fun showUpdateNotRequired() {
        presenter?.statusText?.set(getString(R.string.settings_about_galaxy_version_updated))
        presenter?.buttonVisible?.set(false)
    }

    /**
     * Version code of this app's own package, read through PackageUtil.
     */
    override fun getAppVersionCode(): Int = PackageUtil.getVersionCode(this, packageName)

    /**
     * 1 while a newer agent is offered, 0 otherwise.
     */
    override fun getUpdateStatus(): Int = if (QuickSettingsManager.getInstance().isNewVersionAvailable) 1 else 0

    override fun showVersion(data: String) {
        presenter?.versionText?.set(data)
    }

    /**
     * Sets the status text and turns it to the retry color, but leaves the button state unchanged.
     */
    override fun showNetworkError() {
        presenter?.statusText?.set(getString(R.string.settings_about_galaxy_version_error_network))
        presenter?.statusColor?.set(getUpdateRetryColor())
    }

    companion object {

        /**
         * Log lines from this class appear under this tag, not under the class name.
         */
        private val TAG = "AboutFriendsActivity"

        private val REQ_PERMISSION = 1
    }


}
