/*
 * Hosts the main settings screen on the support ActionBar. onCreate closes the screen in safe
 * mode, or sends the user to the legal update screen when an agreement is pending. Otherwise it
 * sets up the action bar, builds a SettingFragment and a SettingPresenter wired to repositories
 * and helpers, and adds the fragment to main_content. After recreation the restored fragment is
 * looked up first, so it is not added twice. A result with request code 0 repeats the setup.
 * Tapping the action bar seven times opens TestMainActivity.
 */
package com.samsung.android.mateagent.setting.main

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import com.samsung.android.appinstall.SafeModeHelper
import com.samsung.android.appinstall.WindowManagerGlobalHelper
import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.common.legal.LegalAgreement
import com.samsung.android.mateagent.common.util.PermissionChecker
import com.samsung.android.mateagent.common.util.ToastUtil
import com.samsung.android.mateagent.mediator.MediatorHub
import com.samsung.android.mateagent.setting.BaseActivity
import com.samsung.android.mateagent.setting.ContactUsInject
import com.samsung.android.mateagent.setting.quicksettings.QuickSettingsManager
import com.samsung.android.mateagent.setting.repository.AccessoryInfoRepository
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.mateagent.setting.repository.SettingDataInjection
import com.samsung.android.mateagent.testmode.TestMainActivity
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.Logger2

/**
 * The setting main activity.
 */

class SettingMainActivity : BaseActivity() {
    /**
     * Taps left before the test screen opens; it starts at 7 and goes back to 7 each time the test
     * screen is launched.
     */
    private var tapCount = 7

    private var presenter: SettingPresenter? = null
    private var fragment: SettingFragment? = null

    companion object {
        private const val TAG = "SettingActivity"
    }

    /**
     * Creates each piece only when it is still null, so onCreate and onActivityResult can both
     * call it without replacing an existing fragment or presenter.
     */
    private fun initFragmentAndPresenter() {
        if (fragment == null) {
            fragment = SettingFragment()
        }
        if (presenter == null) {
            val mediatorHub = MediatorHub.getInstance()
            // The fragment also serves as the presenter's view; this unchecked cast throws
            // ClassCastException if the fragment does not implement SettingContract.View.
            val view: SettingContract.View = fragment as SettingContract.View
            val dataSource = SettingDataInjection.createInfoDataSource(this)
            val infoRepo = AccessoryInfoRepository(dataSource)
            val settingDataSource = SettingDataInjection.createSettingDataSource()
            val settingRepo = AccessorySettingRepository(settingDataSource)
            val logger = Logger()
            val settingManager = QuickSettingsManager.getInstance()
            val contactUsInject = ContactUsInject()
            val permissionChecker = PermissionChecker()
            val safeModeHelper = SafeModeHelper()
            presenter = SettingPresenter(mediatorHub, view, infoRepo, settingRepo, logger, settingManager, contactUsInject, permissionChecker, safeModeHelper)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_setting_main)
        // Checked before anything else, so in safe mode no fragment or presenter is ever created.
        if (WindowManagerGlobalHelper.isSafeMode()) {
            Logger2.logVerbose(TAG, "onCreate isSafeModeEnabled true")
            ToastUtil.showToastFromResource(this, R.string.settings_safe_mode_not_available_dialog)
            finish()
            return
        }
        val legalAgreement = LegalAgreement.getInstance()
        // All three conditions must hold to redirect; for example, an unagreed legal state with a
        // new legal version pending goes on into settings.
        if (!LegalAgreement.isLegalAgreed() && !LegalAgreement.isNewLegalVersion() && legalAgreement.hasAttachedAccessory(this.applicationContext)) {
            Logger2.logWarnNoFile(TAG, "Legal is not agreed")
            startActivity(LegalAgreement.getInstance().createUpdateLegalIntent(this))
            finish()
            return
        }
        val actionBar = supportActionBar
        actionBar?.title = getString(R.string.settings_smart_accessory_settings)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        if (actionBar != null) {
            // Assigning displayOptions replaces the whole flag set, leaving only the title and the
            // up arrow.
            actionBar.displayOptions = ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_HOME_AS_UP
        }
        if (savedInstanceState != null) {
            // Reuses the fragment the fragment manager restored; if none is found, the result is
            // null and initFragmentAndPresenter creates a fresh one.
            fragment = supportFragmentManager.findFragmentById(R.id.main_content) as? SettingFragment
        }
        initFragmentAndPresenter()
        val intent = intent
        val action = intent.action
        if (action != null) {
            val arguments = Bundle()
            // Hands the launching intent's action to the fragment under the key "intent_action";
            // with no action, the fragment's arguments are left untouched.
            arguments.putString("intent_action", action)
            fragment?.arguments = arguments
        }
        // Adds the fragment only when it is not yet attached, so a restored fragment is not added
        // a second time.
        fragment?.takeIf { !it.isAdded }?.let {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.main_content, it).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Logger2.logVerbose(TAG, "addClickListenerToStartTestMainActivity()")
        val actionBarView = findViewById<View>(R.id.action_bar)
        // Without the action bar view the hidden test-screen entry is simply absent; the menu is
        // still created normally.
        if (actionBarView == null) {
            Logger2.logVerbose(TAG, "Can't set onClickListener because the View in ActionBar is null")
        } else {
            actionBarView.setOnClickListener {
                --tapCount
                // Trace: seven taps take the count from 7 to 0, which opens TestMainActivity and
                // restores 7; the count also starts over at 7 whenever the activity is recreated.
                if (tapCount <= 0) {
                    tapCount = 7
                    startActivity(Intent(this, TestMainActivity::class.java))
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) { // Back button pressed
            // The up arrow goes through the presenter; if the presenter is null nothing happens,
            // but the event is still reported as handled.
            presenter?.finishView()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger2.logVerbose(TAG, "onActivityResult :: $requestCode$resultCode")

        when(requestCode) {
            // Only request code 0 is handled; it repeats the fragment and presenter setup, and any
            // other code is ignored.
            0 -> {
                    initFragmentAndPresenter()
                    fragment?.takeIf { !it.isAdded }?.let {
                        supportFragmentManager
                            .beginTransaction()
                            .add(R.id.main_content, it).commit()
                    }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        window.setBackgroundDrawable(null)
        releaseDuidChecker()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while the activity is finishing, so the popup is not shown over a screen that is
        // closing.
        if (!isFinishing) { showReinstallPopup() }
    }
}
