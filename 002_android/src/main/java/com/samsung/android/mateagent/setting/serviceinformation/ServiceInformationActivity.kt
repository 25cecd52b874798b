/*
 * Shows the information screen for one accessory service, identified by a service id, serial
 * number and name taken from the launching intent or restored from saved state. onCreate and
 * onNewIntent both check these three values and finish on bad input, then either call init or
 * request the runtime permissions; onRequestPermissionsResult calls init once every requested
 * permission is granted. init builds the layout, the repositories and a contents manager, creates
 * a ServiceInformationPresenter, attaches it to a new ServiceInformationFragment and adds that
 * fragment to main_content. The three identifying fields are written back in onSaveInstanceState
 * so a recreated instance reads them again.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.app.ActivityCompat
import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.common.activation.ActivationFacade
import com.samsung.android.mateagent.common.legal.LegalAgreement
import com.samsung.android.mateagent.common.settings.SettingPreferenceKeys
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents
import com.samsung.android.mateagent.common.util.PermissionUtil
import com.samsung.android.mateagent.common.util.build.BuildVersionInfo
import com.samsung.android.mateagent.dbaccess.DbManagerProvider
import com.samsung.android.mateagent.mediator.MediatorHub
import com.samsung.android.mateagent.model.beans.AccessoryData
import com.samsung.android.mateagent.model.flags.BitFlagHelper
import com.samsung.android.mateagent.setting.BaseActivity
import com.samsung.android.mateagent.setting.content.ContentsStateManager
import com.samsung.android.mateagent.setting.repository.AccessoryInfoRepository
import com.samsung.android.mateagent.setting.repository.AccessoryLocalContentsRepository
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.mateagent.setting.repository.DeviceStateRepository
import com.samsung.android.mateagent.setting.repository.SettingDataInjection
import com.samsung.android.mateagent.setup.expiry.ExpiryPostChecker
import com.samsung.android.mateagent.setup.update.UpdateService
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl
import com.samsung.android.mateagent.widgets.SwitchBar
import com.samsung.android.matecommon.data.EmptyHolder
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.PackageUtil
import java.util.ArrayList

class ServiceInformationActivity : BaseActivity() {
    /**
     * Set in init, so it stays null while permissions are still pending.
     */
    var switchBar: SwitchBar? = null

    /**
     * Overwritten by onCreate and onNewIntent; the value 16777215, used when the extra is missing,
     * makes the activity finish.
     */
    var mServiceId: Int = 0
    /**
     * Serial number and name may be null only until the precheck, which finishes the activity if
     * either is missing.
     */
    var mSerialNumber: String? = null
    var mServiceName: String? = null

    private val mLogUtil: Logger
    /**
     * Replaced on each init call; onNewIntent removes the previous fragment before init adds a new
     * one.
     */
    private var fragment: ServiceInformationFragment? = null
    private var actionBar: ActionBar? = null
    /**
     * Created in init and disposed in onDestroy; it stays null if init never ran, which onDestroy
     * checks.
     */
    private var authContents: UiDataAuthContents? = null
    /**
     * True while the permission-settings dialog is showing; it keeps onResume from requesting
     * again and onRequestPermissionsResult from opening a second dialog.
     */
    private var mCustomPermissionDialogShowing = false


    init {
        this.mLogUtil = Logger()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger.d("ServiceInformationActivity", "onCreate()")

        // If either service check reports running, finishAffinity closes the whole task before any
        // state is read, and init never runs.
        val isUpdateServiceRunning = PackageUtil.isServiceRunning(this, UpdateService::class.java.name)
        if (isServiceRunning(this) ||
            isUpdateServiceRunning
        ) {
            Logger.d(
                "ServiceInformationActivity", "onCreate, isUpdateServiceRunning = " +
                        isUpdateServiceRunning
            )

            finishAffinity()
            return
        }

        // Saved state takes priority over the intent, so a recreated activity keeps the values
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            Logger.d("ServiceInformationActivity", "Restore mode")

            this.mServiceId = savedInstanceState.getInt("keyServiceId")
            this.mSerialNumber = savedInstanceState.getString("keySerialNumber")
            this.mServiceName = savedInstanceState.getString("keyServiceName")
        } else {
            Logger.d("ServiceInformationActivity", "This activity is first launched")

            // Without an intent the fields keep their initial values, so the serial number and
            // name are null and the precheck finishes the activity.
            val receivedIntent = intent
            if (receivedIntent != null) {
                // Example: an intent holding only serialNumber and serviceName yields 16777215
                // here, and the precheck below finishes the activity.
                this.mServiceId = receivedIntent.getIntExtra(
                    "serviceId",
                    16777215
                )
                this.mSerialNumber = receivedIntent.getStringExtra("serialNumber")
                this.mServiceName = receivedIntent.getStringExtra("serviceName")
            }
        }

        // precheck
        if (this.mServiceId == 16777215 || this.mSerialNumber == null || this.mServiceName == null) {
            Logger.f("ServiceInformationActivity", "onCreate() - invalid information")
            finish()
            return
        }

        // Request code 0 here; onRequestPermissionsResult does not branch on the code, so this
        // request leads to init the same way as the one from onResume.
        if (this.arePermissionsGranted()) {
            this.init()
        } else {
            ActivityCompat.requestPermissions(
                this,
                ServiceInformationActivity.REQUIRED_PERMISSIONS,
                0
            )
        }
    }


    /**
     * Checks every entry of REQUIRED_PERMISSIONS; used before init and on each onResume.
     */
    private fun arePermissionsGranted(): Boolean {
        Logger.d("ServiceInformationActivity", "isPermissionsGranted")

        return PermissionUtil.hasPermissions(this, ServiceInformationActivity.Companion.REQUIRED_PERMISSIONS)
    }

    /**
     * Must run only after the id, serial number and name pass the check and the permissions are
     * granted. It can run more than once, because onNewIntent and onRequestPermissionsResult call
     * it too, and each call sets the content view and creates a new fragment and presenter.
     */
    private fun init() {
        Logger.d("ServiceInformationActivity", "init()")

        // The content view is set first so the findViewById calls below find this layout's switch
        // bar, title and dividers.
        this.setContentView(R.layout.layout_setting_service_info)
        val legalMgr = LegalAgreement.getInstance()
        // The legal update screen is launched only when the terms are not agreed, no new legal
        // version is pending and an accessory is attached. Its request code is 0, so
        // onActivityResult does not finish on its
        // result.
        if (!LegalAgreement.isLegalAgreed() &&
            !LegalAgreement.isNewLegalVersion() &&
            legalMgr.hasAttachedAccessory(this.applicationContext)
        ) {
            val legalAgreementIntent = legalMgr.createUpdateLegalIntent(this.applicationContext)
            this.startActivityForResult(legalAgreementIntent, 0)
        }

        this.switchBar = findViewById<SwitchBar?>(R.id.switch_bar)
        if (this.switchBar != null) {
            this.switchBar!!.setSessionDescription(this.mServiceName)
        }

        val switchBarDivider: View? = this.findViewById<View?>(R.id.switch_bar_divider)
        // Both dividers are hidden through non-null assertions, so the layout must contain
        // switch_bar_divider and description_divider or init throws.
        switchBarDivider!!.setVisibility(View.GONE)

        val tv = this.findViewById<TextView>(R.id.title)
        // The title is the description string with the service name as its format argument.
        tv.setText(
            this@ServiceInformationActivity.getString(R.string.settings_service_information_description,
                this.mServiceName)
        )

        val descriptionDivider: View? = this.findViewById<View?>(R.id.description_divider)
        descriptionDivider!!.setVisibility(View.GONE)

        // Home-as-up is enabled so that onOptionsItemSelected receives android.R.id.home.
        this.actionBar = this.supportActionBar
        if (this.actionBar != null) {
            this.actionBar!!.setTitle(this.mServiceName)
            this.actionBar!!.setDisplayHomeAsUpEnabled(true)
            this.actionBar!!.setDisplayOptions(12)
        }

        this.fragment = ServiceInformationFragment()
        // The contents manager, the local contents repository and the presenter share these
        // Logger, PreferenceStoreImpl, database manager, BitFlagHelper and BuildVersionInfo
        // instances.
        val logger = Logger()
        val preferenceStore = PreferenceStoreImpl()
        val dbManager = DbManagerProvider.getDbManager(this)
        // Unlike the other collaborators, authContents is kept in a field so onDestroy can dispose
        // it.
        this.authContents = UiDataAuthContents(this, this.mServiceId, null, logger, preferenceStore)
        val bitFlagHelper = BitFlagHelper()
        val buildVersionInfo = BuildVersionInfo()
        // The contents manager is bound to this service through an AccessoryData built with only
        // the service id and serial number.
        val contentsStateManager = ContentsStateManager(this.applicationContext,
            AccessoryData.AccessoryDataBuilder().setServiceId(this.mServiceId)
                .setSerialNumber(mSerialNumber)
                .build(),
            logger,
            dbManager,
            this.authContents,
            EmptyHolder(),
            ActivationFacade(),
            SettingPreferenceKeys(),
            bitFlagHelper,
            buildVersionInfo)
        val mediatorHub = MediatorHub.getInstance()
        val mExpiryPostChecker = ExpiryPostChecker(this)

        val mAccessoryInfoRepository =
            AccessoryInfoRepository(SettingDataInjection.createInfoDataSource(this))
        val mAccessorySettingRepository =
            AccessorySettingRepository(SettingDataInjection.createSettingDataSource())
        val mDeviceStateRepository =
            DeviceStateRepository(SettingDataInjection.createDeviceStateDataSource(this))

        val mAccessoryLocalContentsRepository =
            AccessoryLocalContentsRepository(SettingDataInjection.createLocalContentsDataSource(this.mServiceId,
                logger,
                preferenceStore))

        // The presenter receives every collaborator built above; attachView links it to the new
        // fragment before the fragment is added.
        val presenterLogic = ServiceInformationPresenter(mediatorHub,
            logger,
            contentsStateManager,
            dbManager,
            bitFlagHelper,
            buildVersionInfo,
            mExpiryPostChecker,
            mAccessoryInfoRepository,
            mAccessorySettingRepository,
            mDeviceStateRepository,
            mAccessoryLocalContentsRepository)
        presenterLogic.attachView(fragment)

        // Copying the field into a local lets the null check smart-cast it for the transaction.
        val fragment = this.fragment
        if (fragment != null) {
            // The fragment is added, not replaced, into main_content; onNewIntent removes the old
            // one before calling init so the new one does not stack on it.
            this.supportFragmentManager
                .beginTransaction()
                .add(R.id.main_content, fragment as androidx.fragment.app.Fragment)
                .commit()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Empty result arrays are ignored, so no dialog, finish or init follows.
        if (permissions.size <= 0 || grantResults.isEmpty()) {
            return
        }
        val deniedPermissions = ArrayList<String?>()

        var allGranted = true
        Logger.d("ServiceInformationActivity", "onRequestPermissionsResult()")
        Logger.d(
            "ServiceInformationActivity", " - requestCode = " + requestCode
        )
        Logger.d(
            "ServiceInformationActivity", " - permissions = " + permissions.contentToString()
        )
        Logger.d(
            "ServiceInformationActivity", " - grantResults = " + grantResults.contentToString()
        )
        // Loops over the shorter of the two arrays. A denied permission whose rationale should not
        // be shown is collected for the settings dialog, and one whose rationale should be shown
        // finishes the activity. Example: phone state granted, storage read denied with rationale
        // false and storage write denied with rationale true gives one collected entry, one finish
        // call and no init.
        for (i in 0..<minOf(permissions.size, grantResults.size)) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false

                if (!this.shouldShowRequestPermissionRationale(permissions[i])) {
                    deniedPermissions.add(permissions[i])
                } else {
                    this.finish()
                }
            }
        }

        // The settings dialog is opened at most once; its dismiss clears the flag and finishes the
        // activity.
        if (deniedPermissions.size > 0) {
            if (!mCustomPermissionDialogShowing) {
                PermissionUtil.showPermissionSettingsDialog(this,
                    deniedPermissions, DialogInterface.OnDismissListener { dialogInterface ->
                        mCustomPermissionDialogShowing = false
                        this@ServiceInformationActivity.finish()
                    })
                mCustomPermissionDialogShowing = true
            }
        }
        // init runs only if every checked entry was granted; any denial skips it, whether or not
        // it was collected.
        if (allGranted) {
            this.init()
        }
    }


    /**
     * Finishes only when request code 10 comes back with a result other than RESULT_OK; all other
     * results are left to super.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 && resultCode != Activity.RESULT_OK) {
            this.finish()
        }
    }

    /**
     * The up button sets RESULT_CANCELED before finishing, so a caller that expects a result sees
     * a cancel; other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var consumed: Boolean = false
        if (item.getItemId() == android.R.id.home) {
            this.setResult(Activity.RESULT_CANCELED)
            this.finish()
            consumed = true
        } else {
            consumed = super.onOptionsItemSelected(item)
        }

        return consumed
    }

    override fun onBackPressed() {
        if (this.actionBar != null) {
            this.actionBar!!.setTitle(this.mServiceName)
        }

        super.onBackPressed()
    }

    /**
     * authContents is disposed only if init created it, while releaseDuidChecker is called in
     * every case.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d("ServiceInformationActivity", "onDestroy()")

        if (this.authContents != null) {
            this.authContents!!.dispose()
        }
        releaseDuidChecker()
    }

    override fun onResume() {
        super.onResume()
        Logger.d("ServiceInformationActivity", "onResume()")

        // Missing permissions are requested again with code 10 unless the settings dialog is
        // already showing; otherwise the reinstall popup check runs for the current service id,
        // but only while the activity is not finishing.
        if (this.arePermissionsGranted() == false &&
            mCustomPermissionDialogShowing == false
        ) {
            ActivityCompat.requestPermissions(
                this,
                ServiceInformationActivity.REQUIRED_PERMISSIONS,
                10
            )
        } else if (!this.isFinishing) {
            this.displayReinstallPopup(this.mServiceId)
        }
    }

    /**
     * A new intent overwrites all three fields before they are checked, so a bad intent finishes
     * the activity even if the previous service was valid.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.e("ServiceInformationActivity", "onNewIntent()")

        this.mServiceId = intent.getIntExtra("serviceId", 16777215)
        this.mSerialNumber = intent.getStringExtra("serialNumber")
        this.mServiceName = intent.getStringExtra("serviceName")

        if (this.mServiceId == 16777215 || this.mSerialNumber == null || this.mServiceName == null) {
            Logger.f("ServiceInformationActivity", "onNewIntent invalid information")
            finish()
            return
        }

        if (this.arePermissionsGranted()) {
            // With permissions granted, the old fragment is removed in its own transaction, and
            // init then builds and adds a fresh one for the new service.
            val oldFragment = this.fragment
            if (oldFragment != null) {
                this.supportFragmentManager
                    .beginTransaction()
                    .remove(oldFragment as androidx.fragment.app.Fragment)
                    .commit()
            }

            this.init()
        } else {
            // Without permissions, the screen is rebuilt only when onRequestPermissionsResult
            // later calls init.
            ActivityCompat.requestPermissions(
                this,
                ServiceInformationActivity.REQUIRED_PERMISSIONS,
                0
            )
        }
    }

    /**
     * Stores the three values under the keys that onCreate reads in restore mode, so the two sets
     * of keys must match.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        Logger.d("ServiceInformationActivity", "onSaveInstanceState()")
        outState.putInt("keyServiceId", this.mServiceId)
        outState.putString("keySerialNumber", this.mSerialNumber)
        outState.putString("keyServiceName", this.mServiceName)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * These are requested together; arePermissionsGranted checks the same entries, and a
         * denial of any one keeps init from running.
         */
        private val REQUIRED_PERMISSIONS: Array<String> = arrayOf<String>(
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
    }
}
