/*
 * Shows an about screen: the app version, update status, legal documents, open-source licenses and
 * a permissions entry, with one button that offers either update or retry. The activity builds an
 * AboutFriendsPresenter from repositories, a SelfUpdater and the QuickSettingsManager singleton,
 * binds it to the layout, and then serves as that presenter's view. When the presenter calls
 * methods such as showUpdateButton or showNetworkError, they write into the presenter's own
 * fields, which the bound layout reads, so control runs out to the activity and data comes back to
 * the presenter. Lifecycle callbacks start, resume and destroy the presenter, while an FsManager
 * opened in onCreate watches accessory state until onDestroy closes it.
 */
package com.samsung.android.mateagent.setting.about

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.DataBindingUtil

import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.binding.AboutBindingBase
import com.samsung.android.mateagent.common.legal.LegalAgreement
import com.samsung.android.mateagent.common.util.ToastUtil
import com.samsung.android.mateagent.common.util.WindowUtil
import com.samsung.android.mateagent.common.util.AppLauncher
import com.samsung.android.mateagent.common.util.PermissionUtil
import com.samsung.android.mateagent.appupdate.SelfUpdater
import com.samsung.android.mateagent.appupdate.UpdateServiceFactory
import com.samsung.android.mateagent.setting.SettingActivity
import com.samsung.android.mateagent.setting.about.AboutFriendsContract.StringResourceIndex
import com.samsung.android.mateagent.setting.permission.SettingPermissionActivity
import com.samsung.android.mateagent.setting.quicksettings.QuickSettingsManager
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.mateagent.setting.repository.DeviceStateRepository
import com.samsung.android.mateagent.setting.repository.SettingDataInjection
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.Logger2
import com.samsung.android.matecommon.library.util.PackageUtil
import com.samsung.android.matecommon.library.util.SimUtil
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetTnPHistory
import com.samsung.android.sdk.friends.FsListener
import com.samsung.android.sdk.friends.FsManager
import com.samsung.android.sdk.friends.fsl.FsAccessory

import java.util.ArrayList

class AboutFriendsActivity : AppCompatActivity(), AboutFriendsContract.View {
    /**
     * Stays null until onCreate builds it. Every view callback goes through a null-safe call or a
     * null check, so a callback that arrives with no presenter does nothing.
     */
    private var presenter: AboutFriendsPresenter? = null
    /**
     * Owned by this activity: it is created in onCreate and closed and cleared in onDestroy.
     */
    private var mFsMgr: FsManager? = null

    /**
     * Set while the permission-settings dialog is on screen and cleared by that dialog's dismiss
     * listener, so repeated permission results open only one dialog.
     */
    private var mCustomPermissionDialogShowing = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger2.info(TAG, "onCreate()")

        // The presenter must exist before the binding receives it below. It is handed this
        // activity as its view, so its later calls land in the show and get methods of this class.
        presenter = AboutFriendsPresenter(this,
            Logger(),
            DeviceStateRepository(SettingDataInjection.createDeviceStateDataSource(this)),
            AccessorySettingRepository(SettingDataInjection.createSettingDataSource()),
            SelfUpdater(this, UpdateServiceFactory.create(this)),
            QuickSettingsManager.getInstance())

        // After this line the layout reads the presenter's fields, so the set calls made in the
        // view methods change what is shown.
        val binding = DataBindingUtil.setContentView<AboutBindingBase>(this, R.layout.about_galaxy_friends)
        binding.setPresenter(presenter)
        WindowUtil.enableCutoutMode(window)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP)
            val background = ColorDrawable(getColor(R.color.about_friends_background_color))
            actionbar.setBackgroundDrawable(background)
        }

        // onInitialized and onError only log; onAccessoryStateChanged is the only callback that
        // changes the screen.
        mFsMgr = FsManager.create(applicationContext, object : FsListener<FsAccessory> {
            override fun onAccessoryStateChanged(accessory: FsAccessory, state: Int) {
                accessory as FsAccessory
                Logger2.debug(TAG, "onAccessoryStateChanged " + state)
                // On this accessory state the whole task is closed shortly afterwards
                if (state == 2) {
                    // The no-argument Handler uses the looper of the thread running this callback.
                    // finishAffinity runs from a post 100 ms later rather than directly inside the
                    // callback.
                    val handler = Handler()
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            finishAffinity()
                        }
                    }, 100)
                }
            }

            override fun onInitialized(accessoryList: List<FsAccessory>) {
                Logger2.debug(TAG, "onInitialized " + accessoryList.size)
            }

            override fun onError(errorState: Int) {
                Logger2.error(TAG, "onError " + errorState)
            }
        })
        // start runs last, once the binding, the action bar and the FsManager are ready.
        if (presenter != null) {
            presenter!!.start()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()

        Logger2.info(TAG, "onDestroy()")
        // The field is set to null right after close, so it never holds a closed manager.
        if (mFsMgr != null) mFsMgr!!.close()
        mFsMgr = null

        // The presenter is destroyed after the FsManager is closed, so no accessory callback can
        // start a new finish after teardown.
        if (presenter != null) {
            presenter!!.destroy()
        }
        window.setBackgroundDrawable(null)
    }

    /**
     * resume also runs right after onCreate, and again each time the screen comes back to the
     * foreground.
     */
    public override fun onResume() {
        super.onResume()

        Logger2.info(TAG, "onResume()")
        if (presenter != null) {
            presenter!!.resume()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 1 is handled; results for any other code are ignored.
        when (requestCode) {
            1 -> {
                val deniedPermissions = ArrayList<String>()

                // The loop stops at the shorter of the two arrays. For example, with permissions
                // [A, B] and results [granted, denied], where B's rationale check returns false,
                // only B is collected.
                for (i in permissions.indices) {
                    if (i >= grantResults.size) {
                        break
                    }

                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // The user also pressed "Don't ask again".
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            deniedPermissions.add(permissions[i])
                        }
                    }
                }

                // The dialog opens only for permissions that were denied and whose rationale check
                // returns false. If a denied permission can still show a rationale, it does not
                // trigger the dialog.
                if (deniedPermissions.size > 0) {
                    if (!mCustomPermissionDialogShowing) {
                        PermissionUtil.showPermissionSettingsDialog(this, deniedPermissions,
                            object : DialogInterface.OnDismissListener {
                                override fun onDismiss(dialog: DialogInterface) {
                                    mCustomPermissionDialogShowing = false
                                }
                            })
                        mCustomPermissionDialogShowing = true
                    }
                }
            }

            else -> {
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.about_friends_menu, menu)

        // The appInfo icon is wrapped and tinted, and the result replaces the original icon on the
        // item.
        val item = menu.findItem(R.id.appInfo)
        if (null != item) {
            var preIcon = item.icon
            var iconIcon: Drawable = DrawableCompat.wrap(preIcon)
            DrawableCompat.setTint(iconIcon, getColor(R.color.about_app_info_icon_color))
            item.icon = iconIcon
        }
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId

        when (id) {
            // The Up arrow goes to the presenter rather than straight to finish, so the presenter
            // decides what happens.
            android.R.id.home -> {
                if (null != presenter) {
                    presenter!!.onUpButtonClicked()
                }
                return true
            }
            R.id.appInfo -> {
                openAppInfo()
                return true
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Maps each StringResourceIndex constant to the string resource of the same name, so the
     * presenter can ask for text by enum.
     */
    override fun getStringResource(index: StringResourceIndex): String {
        var resourceId = -1
        when (index) {
            StringResourceIndex.settings_about_galaxy_version -> resourceId = R.string.settings_about_galaxy_version

            StringResourceIndex.no_network_connection_found -> resourceId = R.string.no_network_connection_found

            StringResourceIndex.settings_about_galaxy_version_error_network -> resourceId = R.string.settings_about_galaxy_version_error_network

            StringResourceIndex.settings_about_galaxy_version_not_updated -> resourceId = R.string.settings_about_galaxy_version_not_updated

            StringResourceIndex.settings_about_galaxy_version_updated -> resourceId = R.string.settings_about_galaxy_version_updated

            StringResourceIndex.screen_settings_about_update -> resourceId = R.string.screen_settings_about_update

            StringResourceIndex.update -> resourceId = R.string.update

            StringResourceIndex.retry -> resourceId = R.string.retry

            StringResourceIndex.event_settings_about_update_app_info -> resourceId = R.string.event_settings_about_update_app_info

            StringResourceIndex.event_settings_about_update_terms_and_conditions -> resourceId = R.string.event_settings_about_update_terms_and_conditions

            StringResourceIndex.event_settings_about_update_privacy_policy -> resourceId = R.string.event_settings_about_update_privacy_policy

            StringResourceIndex.event_settings_about_update_retry -> resourceId = R.string.event_settings_about_update_retry

            StringResourceIndex.event_settings_about_update_update -> resourceId = R.string.event_settings_about_update_update

            StringResourceIndex.event_settings_about_update_up_button -> resourceId = R.string.event_settings_about_update_up_button

            StringResourceIndex.event_settings_settings -> resourceId = R.string.event_settings_settings

            StringResourceIndex.event_settings_cancel -> resourceId = R.string.event_settings_cancel
        }
        return getString(resourceId)
    }

    override fun showTermsAndConditions() {
        LegalAgreement.getInstance()
        LegalAgreement.openLegalWebView(this, getString(R.string.term_and_conditions), EnfUrl.getTermsUrl(this))
    }

    override fun showPrivacyPolicy(rp: RepoGetTnPHistory?) {
        // Only the "KOR" country code, matched without regard to case, opens the history view.
        // Every other code opens the plain web view with the default privacy-policy URL.
        if (SimUtil.getCountryCodeForPp(this).equals("KOR", ignoreCase = true)) {
            var url: String
            var appendDate = ""
            // With no history the default URL is used and the date stays empty. Otherwise the
            // first PP entry supplies both the version for the URL and the date, so the history
            // needs at least one entry.
            if (rp == null) {
                url = EnfUrl.getPrivatePolicyUrl(this)
            }
            else {
                url = EnfUrl.getPrivatePolicyUrlFor(this, rp.getPP()[0].getVersion())
                appendDate = rp.getPP()[0].getDate()
            }
            LegalAgreement.getInstance()
            LegalAgreement.openLegalHistory(this, getString(R.string.privacy_policy), url, appendDate, rp)
        }

        else {
            LegalAgreement.getInstance()
            LegalAgreement.openLegalWebView(this, getString(R.string.privacy_policy), EnfUrl.getPrivatePolicyUrl(this))
        }
    }

    override fun showOpenSourceLicenses() {
        LegalAgreement.getInstance()
        // The licenses come from a text file bundled in the app's assets, so no network is used.
        LegalAgreement.openLegalWebView(this, getString(R.string.open_source_licenses),
            "file:///android_asset/OpenSourceAnnouncement.txt")
    }

    override fun showMessage(msg: String) {
        ToastUtil.show(this, msg)
    }



    /**
     * The positive button passes control to the presenter's onSettingsClicked. The negative button
     * has no listener, so it only dismisses the dialog.
     */
    override fun createWifiOnlyDialog() {
        val wifiDialog = AlertDialog.Builder(this)
        wifiDialog.setTitle(getString(R.string.setupwizard_sw_update_failed))
        wifiDialog.setMessage(getString(R.string.settings_cant_update_content_desc))
        wifiDialog.setPositiveButton(R.string.settings,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, i: Int) {
                    if(null != presenter) {
                        presenter!!.onSettingsClicked()
                    }
                }
            })
        wifiDialog.setNegativeButton(R.string.cancel, null)
        val wifiAlarm = wifiDialog.create()
        wifiAlarm.show()
    }

    override fun openSettingActivity() {
        val intent = Intent()
        intent.setClass(applicationContext, SettingActivity::class.java)
        // With FLAG_ACTIVITY_SINGLE_TOP, if SettingActivity is already on top of the task it is
        // reused instead of being started again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    override fun openAppInfo() {
        val intentAppInfo = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package:" URI opens the system app-details screen for this app's own package.
        val uri = Uri.parse("package:" + getPackageName())
        intentAppInfo.data = uri
        startActivity(intentAppInfo)
    }

    override fun launchUpdateSettings() {
        AppLauncher.launchUpdateSettings(this)
    }

    override fun getSubTextColor(): Int {
        return getColor(R.color.about_friends_sub_text_color)
    }

    override fun getUpdateRetryColor(): Int {
        return getColor(R.color.settings_about_update_version_retry_color)
    }

    override fun finishScreen() {
        finish()
    }
    override fun showPermissions() {
        Logger2.debug(TAG, "showPermissions()")
        val intent = Intent()
        intent.setClass(this, SettingPermissionActivity::class.java)
        startActivity(intent)
    }

    override fun requestUpdate() {
        // The request is passed back to the presenter's update-button handler, so the update flow
        // starts in one place whether a request comes from the view or the button.
        presenter?.onUpdateButtonClicked()
    }

    override fun showRetryButton() {
        // The retry and update states use the same button fields and differ only in the label set
        // here.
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
     * Hides the button and shows the up-to-date text in the status line.
     */
    override fun showUpdateNotRequired() {
        presenter?.statusText?.set(getString(R.string.settings_about_galaxy_version_updated))
        presenter?.buttonVisible?.set(false)
    }

    /**
     * Read from the installed package of this app through PackageUtil, not from a constant.
     */
    override fun getAppVersionCode(): Int = PackageUtil.getVersionCode(this, packageName)

    /**
     * 1 while a newer agent is offered, 0 otherwise.
     */
    override fun getUpdateStatus(): Int = if (QuickSettingsManager.getInstance().isNewVersionAvailable) 1 else 0

    override fun showVersion(data: String) {
        presenter?.versionText?.set(data)
    }

    override fun showNetworkError() {
        // Also switches the status color to the retry color, which getUpdateRetryColor returns.
        presenter?.statusText?.set(getString(R.string.settings_about_galaxy_version_error_network))
        presenter?.statusColor?.set(getUpdateRetryColor())
    }

    companion object {

        private const val TAG = "AboutFriendsActivity"
    }

}
