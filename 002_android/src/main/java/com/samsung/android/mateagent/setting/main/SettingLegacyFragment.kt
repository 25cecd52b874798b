package com.samsung.android.mateagent.setting.main

import android.content.Intent
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.SwitchPreference
import android.provider.Settings
import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil
import com.samsung.android.mateagent.common.util.AppNameUtil
import com.samsung.android.mateagent.common.util.ToastUtil
import com.samsung.android.mateagent.common.util.WeatherUtil
import com.samsung.android.mateagent.setting.about.AboutFriendsLegacyActivity
import com.samsung.android.mateagent.setting.registered.AccessoryListLegacyActivity

/**
 * The smart accessory settings list on the framework preference screen used before Android P
 * (SettingMainLegacyActivity): the same rows as SettingFragment, opening the legacy screens. It is
 * the view of SettingPresenter.
 */
@Suppress("DEPRECATION")
class SettingLegacyFragment : PreferenceFragment(), SettingContract.View {

    private var presenter: SettingContract.Presenter? = null

    private var registeredPreference: Preference? = null
    private var notificationPanelPreference: SwitchPreference? = null
    private var wifiOnlyPreference: SwitchPreference? = null
    private var locationPreference: Preference? = null
    private var doNotStartSetupPreference: Preference? = null

    override fun showData(data: SettingContract.Presenter?) {
        presenter = data
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = activity
        val screen = preferenceManager.createPreferenceScreen(context)

        // The framework screen has no per-row visibility: rows that are not offered yet are kept
        // out and added by the presenter's calls.
        registeredPreference = Preference(context).apply {
            key = SettingFragment.KEY_REGISTERED_ACCESSORIES
            title = getString(R.string.settings_registered_accessories)
            setOnPreferenceClickListener { presenter?.onSetupToggled(); true }
        }
        notificationPanelPreference = SwitchPreference(context).apply {
            key = SettingFragment.KEY_SHOW_ON_NOTIFICATION_PANEL
            title = getString(R.string.settings_show_on_notification_panel)
            isChecked = SettingPreferenceUtil.isShowNotificationPanel()
            setOnPreferenceChangeListener { _, newValue -> presenter?.onNewIntent(newValue); true }
        }
        wifiOnlyPreference = SwitchPreference(context).apply {
            key = SettingFragment.KEY_WIFI_ONLY
            title = getString(R.string.settings_use_wifi_only)
            isChecked = SettingPreferenceUtil.isWifiOnly()
            setOnPreferenceChangeListener { _, newValue -> presenter?.onActivityResult(newValue); true }
        }
        locationPreference = Preference(context).apply {
            key = SettingFragment.KEY_USE_LOCATION
            title = getString(R.string.settings_use_current_location)
            setOnPreferenceClickListener {
                startActivity(WeatherUtil.createUseLocationIntent(activity, true))
                true
            }
        }
        doNotStartSetupPreference = Preference(context).apply {
            key = SettingFragment.KEY_DO_NOT_START_SETUP
            title = getString(R.string.settings_dont_start_accessory_setup)
        }

        screen.addPreference(notificationPanelPreference)
        screen.addPreference(wifiOnlyPreference)
        screen.addPreference(locationPreference)
        screen.addPreference(Preference(context).apply {
            key = SettingFragment.KEY_ABOUT
            title = getString(R.string.settings_about_samsung_galaxy_friends, AppNameUtil.getAppName(context))
            setOnPreferenceClickListener { presenter?.onShowOnNotificationToggled(); true }
        })
        screen.addPreference(Preference(context).apply {
            key = SettingFragment.KEY_CONTACT_US
            title = getString(R.string.contact_us)
            setOnPreferenceClickListener { presenter?.onContactClicked(); true }
        })
        preferenceScreen = screen
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
        setLocationPermissionState(presenter?.isLocationEnabled() == true)
        if ((presenter?.getRegisteredAccessoryCount() ?: 0) > 0) {
            showAccessoryList()
        }
    }

    override fun onDestroy() {
        // The presenter's onStart detaches it from the mediator and the bus and drops this view.
        presenter?.onStart()
        super.onDestroy()
    }

    /**
     * Adds the registered accessories row at the top, once.
     */
    override fun showAccessoryList() {
        val screen = preferenceScreen ?: return
        val row = registeredPreference ?: return
        if (screen.findPreference(row.key) == null) {
            row.order = 0
            screen.addPreference(row)
        }
    }

    override fun showNotificationSettings() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        startActivity(intent)
    }

    /**
     * The registered accessories, the ones whose setup has completed.
     */
    override fun showSetupScreen() {
        startActivity(Intent(activity, AccessoryListLegacyActivity::class.java))
    }

    override fun showAboutScreen() {
        startActivity(Intent(activity, AboutFriendsLegacyActivity::class.java))
    }

    override fun showContactScreen() {
        presenter?.onContactClicked()
    }

    override fun showWifiOnlyOption() {
        val screen = preferenceScreen ?: return
        val row = wifiOnlyPreference ?: return
        if (screen.findPreference(row.key) == null) {
            screen.addPreference(row)
        }
    }

    override fun setShowOnNotificationPanel(isVisible: Boolean) {
        notificationPanelPreference?.isChecked = isVisible
    }

    /**
     * Called after a settings change; the row shows the stored location setting, which is what
     * the user can turn on or off there.
     */
    override fun setLocationPermissionState(isAllowed: Boolean) {
        locationPreference?.summary = getString(if (presenter?.isLocationEnabled() == true) R.string.switch_bar_on else R.string.switch_bar_off)
    }

    override fun setDoNotStartSetup(isEnabled: Boolean) {
        val screen = preferenceScreen ?: return
        val row = doNotStartSetupPreference ?: return
        if (isEnabled && screen.findPreference(row.key) == null) {
            screen.addPreference(row)
        } else if (!isEnabled) {
            screen.removePreference(row)
        }
    }

    override fun finish() {
        activity?.finish()
    }

    /**
     * 0 means no message.
     */
    override fun showErrorMessage(stringResId: Int) {
        if (stringResId != 0 && activity != null) {
            ToastUtil.show(activity, stringResId)
        }
    }
}
