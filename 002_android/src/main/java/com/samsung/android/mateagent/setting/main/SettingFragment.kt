package com.samsung.android.mateagent.setting.main

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil
import com.samsung.android.mateagent.common.util.AppNameUtil
import com.samsung.android.mateagent.common.util.ToastUtil
import com.samsung.android.mateagent.common.util.WeatherUtil
import com.samsung.android.mateagent.setting.about.AboutFriendsActivity
import com.samsung.android.mateagent.setting.registered.AccessoryListActivity

/**
 * The smart accessory settings list (SettingMainActivity): registered accessories, the
 * quick-settings notification, Wi-Fi only, use current location, don't start accessory setup,
 * about and contact us. It is the view of SettingPresenter; the row named by the launching
 * settings-search action ("intent_action") is scrolled to and highlighted.
 */
class SettingFragment : PreferenceFragmentCompat(), SettingContract.View {

    private var presenter: SettingContract.Presenter? = null
    private var highlightAdapter: HighlightablePreferenceGroupAdapter? = null

    private var registeredPreference: Preference? = null
    private var notificationPanelPreference: SwitchPreferenceCompat? = null
    private var wifiOnlyPreference: SwitchPreferenceCompat? = null
    private var locationPreference: Preference? = null
    private var doNotStartSetupPreference: Preference? = null

    override fun showData(data: SettingContract.Presenter?) {
        presenter = data
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = preferenceManager.context
        val screen = preferenceManager.createPreferenceScreen(context)

        registeredPreference = Preference(context).apply {
            key = KEY_REGISTERED_ACCESSORIES
            title = getString(R.string.settings_registered_accessories)
            isVisible = (presenter?.getRegisteredAccessoryCount() ?: 0) > 0
            setOnPreferenceClickListener { presenter?.onSetupToggled(); true }
        }
        screen.addPreference(registeredPreference!!)

        notificationPanelPreference = SwitchPreferenceCompat(context).apply {
            key = KEY_SHOW_ON_NOTIFICATION_PANEL
            title = getString(R.string.settings_show_on_notification_panel)
            isChecked = SettingPreferenceUtil.isShowNotificationPanel()
            setOnPreferenceChangeListener { _, newValue -> presenter?.onNewIntent(newValue); true }
        }
        screen.addPreference(notificationPanelPreference!!)

        wifiOnlyPreference = SwitchPreferenceCompat(context).apply {
            key = KEY_WIFI_ONLY
            title = getString(R.string.settings_use_wifi_only)
            isChecked = SettingPreferenceUtil.isWifiOnly()
            setOnPreferenceChangeListener { _, newValue -> presenter?.onActivityResult(newValue); true }
        }
        screen.addPreference(wifiOnlyPreference!!)

        locationPreference = Preference(context).apply {
            key = KEY_USE_LOCATION
            title = getString(R.string.settings_use_current_location)
            setOnPreferenceClickListener {
                startActivity(WeatherUtil.createUseLocationIntent(requireContext(), true))
                true
            }
        }
        screen.addPreference(locationPreference!!)

        // Shown only while the presenter reports the setting as available (setDoNotStartSetup).
        doNotStartSetupPreference = Preference(context).apply {
            key = KEY_DO_NOT_START_SETUP
            title = getString(R.string.settings_dont_start_accessory_setup)
            isVisible = false
        }
        screen.addPreference(doNotStartSetupPreference!!)

        screen.addPreference(Preference(context).apply {
            key = KEY_ABOUT
            title = getString(R.string.settings_about_samsung_galaxy_friends, AppNameUtil.getAppName(context))
            setOnPreferenceClickListener { presenter?.onShowOnNotificationToggled(); true }
        })
        screen.addPreference(Preference(context).apply {
            key = KEY_CONTACT_US
            title = getString(R.string.contact_us)
            setOnPreferenceClickListener { presenter?.onContactClicked(); true }
        })

        preferenceScreen = screen
    }

    /**
     * The adapter that can highlight the row the settings search asked for.
     */
    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        val adapter = HighlightablePreferenceGroupAdapter(preferenceScreen, keyForAction(arguments?.getString("intent_action")), false)
        highlightAdapter = adapter
        return adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        highlightAdapter?.requestHighlight(view, listView, false)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
        locationPreference?.summary = getString(if (presenter?.isLocationEnabled() == true) R.string.switch_bar_on else R.string.switch_bar_off)
        if ((presenter?.getRegisteredAccessoryCount() ?: 0) > 0) {
            showAccessoryList()
        }
    }

    override fun onDestroy() {
        // The presenter's onStart detaches it from the mediator and the bus and drops this view.
        presenter?.onStart()
        super.onDestroy()
    }

    override fun showAccessoryList() {
        registeredPreference?.isVisible = true
    }

    /**
     * The app's notification settings of the system.
     */
    override fun showNotificationSettings() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
        startActivity(intent)
    }

    /**
     * The registered accessories, the ones whose setup has completed.
     */
    override fun showSetupScreen() {
        startActivity(Intent(requireContext(), AccessoryListActivity::class.java))
    }

    override fun showAboutScreen() {
        startActivity(Intent(requireContext(), AboutFriendsActivity::class.java))
    }

    override fun showContactScreen() {
        presenter?.onContactClicked()
    }

    override fun showWifiOnlyOption() {
        wifiOnlyPreference?.isVisible = true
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
        doNotStartSetupPreference?.isVisible = isEnabled
    }

    override fun finish() {
        activity?.finish()
    }

    /**
     * 0 means no message.
     */
    override fun showErrorMessage(stringResId: Int) {
        if (stringResId != 0 && context != null) {
            ToastUtil.show(requireContext(), stringResId)
        }
    }

    companion object {
        const val KEY_REGISTERED_ACCESSORIES = "registered_accessories"
        const val KEY_SHOW_ON_NOTIFICATION_PANEL = "show_on_notification_panel"
        const val KEY_WIFI_ONLY = "wifi_only"
        const val KEY_USE_LOCATION = "use_location"
        const val KEY_DO_NOT_START_SETUP = "do_not_start_setup"
        const val KEY_ABOUT = "about"
        const val KEY_CONTACT_US = "contact_us"

        /**
         * The row a settings-search action points at; the general settings action and any other
         * action point at none.
         */
        fun keyForAction(action: String?): String? = when (action) {
            "friends.action.intent.USE_LOCATION" -> KEY_USE_LOCATION
            "friends.action.intent.CONTACT_US" -> KEY_CONTACT_US
            "friends.action.intent.WIFI_ONLY" -> KEY_WIFI_ONLY
            "friends.action.intent.DO_NOT_START_SETUP" -> KEY_DO_NOT_START_SETUP
            "friends.action.intent.SHOW_ON_NOTIFICATION_PANEL" -> KEY_SHOW_ON_NOTIFICATION_PANEL
            else -> null
        }
    }
}
