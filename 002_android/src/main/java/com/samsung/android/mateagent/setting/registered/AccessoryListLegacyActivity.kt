/*
 * Shows the registered accessories and lets the user select some or all of them and erase them,
 * acting as the view half of the presenter built in onCreate. onCreate wires three repositories,
 * the adapter and a mode object into the presenter. The presenter then calls back through the
 * AccessoryListContract.View methods to switch the action bar between the plain title and a custom
 * manage-mode bar with an All checkbox and a counter. The delete menu item drives the flow: in
 * mode 0 it enters mode 1, and in mode 1 it opens a confirm dialog whose buttons reach onClick and
 * the presenter's eraseServices. Serials saved in onPause feed the list rebuilt in onResume, and
 * the bus registration and FsManager taken in onCreate are released in onDestroy.
 */
package com.samsung.android.mateagent.setting.registered

import android.app.ActionBar
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toolbar

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.bus.BusManager
import com.samsung.android.mateagent.common.legal.LegalAgreement
import com.samsung.android.mateagent.common.util.DeviceInfo2
import com.samsung.android.mateagent.common.util.ToastUtil
import com.samsung.android.mateagent.mediator.MediatorHub
import com.samsung.android.mateagent.setting.BaseLegacyActivity
import com.samsung.android.mateagent.setting.registered.adapter.AccessoryListAdapter
import com.samsung.android.mateagent.setting.registered.adapter.AccessoryListItem
import com.samsung.android.mateagent.setting.repository.AccessoryInfoRepository
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.mateagent.setting.repository.DeviceStateRepository
import com.samsung.android.mateagent.setting.repository.SettingDataInjection
import com.samsung.android.mateagent.setting.serviceinformation.ServiceInformationLegacyActivity
import com.samsung.android.mateagent.setup.remove.RemoveConfirmDialog
import com.samsung.android.mateagent.setup.remove.RemoveService
import com.samsung.android.mateagent.widgets.ErasingDialog
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.Logger2
import com.samsung.android.sdk.friends.FsListener
import com.samsung.android.sdk.friends.FsManager
import com.samsung.android.sdk.friends.fsl.FsAccessory

import java.text.NumberFormat
import java.util.ArrayList

/**
 * Accessory List activity
 */
class AccessoryListLegacyActivity : BaseLegacyActivity(), DialogInterface.OnClickListener,
    DialogInterface.OnDismissListener, AccessoryListContract.View {
    private var accessoryRecyclerView: RecyclerView? = null
    private var removeDialog: RemoveConfirmDialog? = null
    private var erasingDataDialog: ErasingDialog? = null
    /**
     * Custom action bar view inflated by setupManageModeActionBar; showRemoveError installs it as
     * the custom view and hideEditMode hides it again.
     */
    private var manageModeActionBarView: View? = null
    private var manageModeAllLayout: LinearLayout? = null
    private var manageModeAllCheckBox: CheckBox? = null
    private var manageModeCountText: TextView? = null
    private var presenter: AccessoryListContract.Presenter? = null
    private var adapter: AccessoryListAdapter? = null
    /**
     * Serial numbers captured in onPause and handed to the presenter in onResume so the list can
     * be rebuilt from them; null until the first pause.
     */
    private var savedSerialNumbers: ArrayList<String>? = null
    private var actionBar: ActionBar? = null
    private var mFsMgr: FsManager? = null
    /**
     * True while this activity is registered on BusManager; hideRemoveProgress checks it before
     * registering again and onDestroy unregisters only when it is set.
     */
    private var mIsFrsBusSubscribed = false

    /**
     * Whether the delete menu item may appear at all; setRefreshing writes it and
     * onPrepareOptionsMenu reads it.
     */
    enum class State {
        ERASE_ENABLED, ERASE_DISABLED
    }

    private var state =
        State.ERASE_ENABLED

    /**
     * Replaces the presenter reference, so all later calls from this activity go to the one given
     * here.
     */
    override fun showData(presenter: AccessoryListContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * True when a presenter is set; when it is not, the getter logs it and each caller finishes
     * the activity.
     */
    private val isValidPresenter: Boolean
        get() {
            val isValidPresenter = presenter != null
            if (!isValidPresenter) {
                Logger2.logVerbose(
                    TAG,
                    "Presenter is null"
                )
            }
            return isValidPresenter
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When isServiceRunning(this) is true, this activity and every activity below it in the
        // task are closed before any view is set.
        if (isServiceRunning(this)) {
            finishAffinity()
            return
        }

        val view = this
        val logger = Logger()
        val mediatorHub = MediatorHub.getInstance()

        val accessoryInfoJsonDataSource = SettingDataInjection.createInfoDataSource(this)
        val accessoryInfoRepository = AccessoryInfoRepository(accessoryInfoJsonDataSource)

        val accessorySettingJsonDataSource = SettingDataInjection.createSettingDataSource()
        val accessorySettingRepository =
            AccessorySettingRepository(accessorySettingJsonDataSource)

        val deviceStateJsonDataSource = SettingDataInjection.createDeviceStateDataSource(this)
        val deviceStateRepository = DeviceStateRepository(deviceStateJsonDataSource)

        val legalAgreement = LegalAgreement.getInstance()

        presenter = AccessoryListPresenter(
            view, logger, mediatorHub, accessoryInfoRepository,
            accessorySettingRepository, deviceStateRepository, legalAgreement
        )

        if (presenter!!.isLegalAccepted) {
            finish()
            return
        }
        actionBar = getActionBar()
        if (actionBar != null) {
            actionBar!!.setTitle(getString(R.string.settings_registered_accessories))
            actionBar!!.setHomeButtonEnabled(true)
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE)
        }

        setContentView(R.layout.layout_registered_accessories)

        adapter = AccessoryListAdapter()
        accessoryRecyclerView = findViewById(R.id.accessory_recyclerView)
        accessoryRecyclerView?.itemAnimator = DefaultItemAnimator()
        accessoryRecyclerView?.adapter = adapter
        // The adapter serves the presenter both as model and as view, so item data and row updates
        // go through the same object.
        if (presenter != null) presenter!!.setModel(adapter!!)
        if (presenter != null) presenter!!.setView(adapter!!)
        if (presenter != null) presenter!!.setAccessoryListMode(AccessoryListMode())

        // Inflated here so the All checkbox and the counter exist before the presenter first
        // switches to manage mode.
        setupManageModeActionBar(this)

        // The flag is set together with the registration so that onDestroy unregisters it and
        // hideRemoveProgress does not register a second time.
        BusManager.register(this)
        mIsFrsBusSubscribed = true
        // Of the FsManager callbacks only onAccessoryStateChanged acts; onInitialized and onError
        // are empty.
        mFsMgr = FsManager.create(applicationContext, object : FsListener<FsAccessory> {
            override fun onInitialized(list: List<FsAccessory>) {
            }

            override fun onAccessoryStateChanged(fsAccessory: FsAccessory, i: Int) {
                Logger2.logDebug(TAG, "onAccessoryStateChanged")
                // On state code 2, FinishActivityAffinityWithDelay is posted with a 100 ms delay;
                // when it runs it calls showEmpty, which closes the whole task.
                if (i == 2) {
                    Handler().postDelayed(
                        FinishActivityAffinityWithDelay(this@AccessoryListLegacyActivity),
                        100L
                    )
                }
            }

            override fun onError(i: Int) {
            }
        })

        // The presenter's onResume is called once here; the activity's own onResume still runs
        // after onCreate and loads the list.
        if (presenter != null) presenter!!.onResume()
    }

    /**
     * Inflated without a parent; the view joins the action bar only when showRemoveError passes it
     * to setCustomView.
     */
    private fun setupManageModeActionBar(context: Context) {
        manageModeActionBarView = LayoutInflater.from(context).inflate(
            R.layout.layout_registered_accessories_managemode_actionbar,
            null
        )

        manageModeAllLayout = manageModeActionBarView?.findViewById(R.id.managemode_all_layout)
        manageModeAllCheckBox = manageModeActionBarView?.findViewById(R.id.managemode_all_checkbox)
        manageModeCountText = manageModeActionBarView?.findViewById(R.id.managemode_all_count)

        // checkbox listener
        manageModeAllCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            presenter?.showRemoveResult(isChecked)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // In shop mode no menu is inflated, so no delete item exists; onPrepareOptionsMenu returns
        // early in the same mode before findItem would look for it.
        if (!DeviceInfo2.isShopMode(this)) {
            menuInflater.inflate(R.menu.setting_registered_accessories_menu, menu)
        }
        return true
    }

    /**
     * Runs again on every invalidateOptionsMenu, which the selection methods call after each
     * change, so delete tracks the current count.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (!isValidPresenter) {
            finish()
            return super.onPrepareOptionsMenu(menu)
        }

        if (DeviceInfo2.isShopMode(this)) {
            return super.onPrepareOptionsMenu(menu)
        }

        val delete = menu.findItem(R.id.delete)
        when (state) {
            State.ERASE_ENABLED -> {
                // count is null only when the presenter is null, and then delete stays visible.
                // Example: in mode 1, 0 selected hides delete while 3 selected shows it.
                val count = presenter?.getSelectedCount()

                if (presenter?.getMode() == 0) {
                    // always show delete menu item outside of manage mode
                    delete.isVisible = true
                } else {
                    // disable delete menu item if no service is checked
                    delete.isVisible = (count == null) || (count != 0)
                }
            }
            State.ERASE_DISABLED -> {
                // setRefreshing(false) hides delete in every mode.
                delete.isVisible = false
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (!isValidPresenter) {
            finish()
            return super.onOptionsItemSelected(item)
        }

        when (item.itemId) {
            android.R.id.home -> {
                setResult(RESULT_CANCELED)
                finish()
                return true
            }

            R.id.delete -> {
                // A local non-null copy for the rest of the branch; with no presenter the press is
                // consumed and nothing happens.
                val presenter = this.presenter ?: return true
                when (presenter.getMode()) {
                    // In mode 1 the press asks for confirmation, but only when the device state is
                    // not busy and at least one item is selected.
                    1 -> {
                        if (presenter.isDeviceStateBusy) {
                            return true
                        }

                        if (presenter.getSelectedCount() > 0) {
                            // Built with the All checkbox state at the moment of the press;
                            // onDismiss nulls the reference, so each confirmation creates a fresh
                            // dialog.
                            if (removeDialog == null) {
                                removeDialog = RemoveConfirmDialog(
                                    this, manageModeAllCheckBox!!.isChecked
                                )
                            }
                            if (removeDialog != null) {
                                // Both buttons are handled by onClick, and closing the dialog in
                                // any way reaches onDismiss.
                                removeDialog!!.setCancelButton(R.string.cancel, this)
                                removeDialog!!.setPositiveButton(R.string.remove, this)
                                removeDialog!!.setOnDismissListener(this)
                                removeDialog!!.show()
                            }
                        }
                    }

                    0 -> {
                        if (presenter.isDeviceStateBusy) return true
                        // showRemoveDialog runs before setMode(1), so the refreshView call inside
                        // it still sees mode 0; the next press of delete then asks for
                        // confirmation.
                        showRemoveDialog()
                        presenter.setMode(1)
                    }
                }
            }
        }

        // The delete branches, like any unhandled id, fall through to the superclass result; only
        // home returns true directly.
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(dialogInterface: DialogInterface, buttonId: Int) {
        when (buttonId) {
            // Both buttons pass the All checkbox state on to the presenter, null if the checkbox
            // was never inflated.
            DialogInterface.BUTTON_NEGATIVE -> presenter?.showEraseCancelMessage(manageModeAllCheckBox?.isChecked)
            // Erasing starts only if the selection is still non-empty when the positive button is
            // pressed.
            DialogInterface.BUTTON_POSITIVE -> if (presenter!!.getSelectedCount() > 0) {
                presenter!!.eraseServices(manageModeAllCheckBox?.isChecked)
            }
            else -> {
            }
        }
    }


    override fun onDismiss(dialogInterface: DialogInterface) {
        // Runs however the dialog closes, so the reference is cleared and the next confirmation
        // builds a new dialog.
        dismissRemoveDialog3()
    }

    private fun dismissRemoveDialog3() {
        // Does nothing when no dialog is held, which lets both onDismiss and onDestroy call it.
        if (removeDialog != null) {
            removeDialog!!.dismiss()
            removeDialog = null
        }
    }

    // View.
    override fun showEmpty() {
        // An empty list closes the whole task, not only this screen; the delayed FsManager
        // callback reaches this same path.
        Logger2.logVerbose(TAG, "finishAffinity")
        finishAffinity()
    }

    override fun hideEmpty() {
        // Closes and forgets the erasing progress dialog that showRemoveProgress opened; onDestroy
        // calls this too.
        if (erasingDataDialog != null) {
            erasingDataDialog!!.dismiss()
            erasingDataDialog = null
        }
    }

    override fun showItem(accessoryListItem: AccessoryListItem) {
        val intent = Intent()

        intent.putExtra("serviceId", accessoryListItem.type)
        intent.putExtra("serialNumber", accessoryListItem.serialNumber)
        intent.putExtra("serviceName", accessoryListItem.name)

        intent.setClass(applicationContext, ServiceInformationLegacyActivity::class.java)
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the detail screen and clears
        // the activities above it.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

        startActivity(intent)
    }

    override fun showEditMode() {
        // Hides the checkboxes only on rows currently attached to the RecyclerView, then restores
        // the normal action bar through hideEditMode.
        for (i in 0 until (accessoryRecyclerView?.childCount ?: 0)) {
            val mainContents = accessoryRecyclerView?.getChildAt(i)
            val checkBox = mainContents?.findViewById<CheckBox>(R.id.checkbox)
            checkBox?.visibility = View.GONE
        }

        hideEditMode()
        accessoryRecyclerView?.invalidate()
    }

    override fun hideEditMode() {
        if (manageModeActionBarView != null) {
            manageModeActionBarView?.visibility = View.GONE
            manageModeAllLayout?.visibility = View.GONE
            // Unchecking here keeps the listener attached, so if All was checked this calls
            // presenter.showRemoveResult(false), unlike setAllCheckedSilently.
            manageModeAllCheckBox?.isChecked = false
        }
        if (actionBar != null) {
            // Sets the same title and options as onCreate, replacing the DISPLAY_SHOW_CUSTOM that
            // showRemoveError set.
            actionBar!!.setTitle(getString(R.string.settings_registered_accessories))
            actionBar!!.setHomeButtonEnabled(true)
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE)
        }

        invalidateOptionsMenu()
    }

    override fun showRemoveDialog() {
        // Shows the checkboxes on the attached rows, switches the action bar to manage mode
        // through showRemoveError, then asks the presenter to refresh the rows.
        for (i in 0 until (accessoryRecyclerView?.childCount ?: 0)) {
            val mainContents = accessoryRecyclerView?.getChildAt(i)
            val checkBox = mainContents?.findViewById<CheckBox>(R.id.checkbox)
            checkBox?.visibility = View.VISIBLE
        }

        showRemoveError()
        accessoryRecyclerView?.invalidate()
        presenter?.refreshView()
    }

    override fun showItemMenu(view: View, serviceItem: AccessoryListItem) {
        // update CheckBox
        val checkBox = view.findViewById<CheckBox>(R.id.checkbox)
        // Syncs the changed row, the counter and the All checkbox, then rebuilds the menu so
        // delete follows the count.
        checkBox.isChecked = serviceItem.checked

        // update counter
        val count = presenter?.getSelectedCount()
        // The integer format groups digits by the default locale, e.g. 1234 selected shows as
        // "1,234" in an English locale.
        manageModeCountText?.text =
            NumberFormat.getIntegerInstance().format(count?.toLong()).toString()

        // update All checkbox isChecked
        if (presenter != null) {
            if (presenter!!.isAllSelected) {
                setAllCheckedSilently(true)
            } else {
                setAllCheckedSilently(false)
            }
        }
        // update All checkbox silently for select count is 0
        if ((count != null) && (count == 0)) {
            setAllCheckedSilently(false)
        }

        invalidateOptionsMenu()
    }

    private fun setAllCheckedSilently(isChecked: Boolean) {
        if (manageModeAllCheckBox != null) {
            // The listener is removed while the value is set, so this programmatic change does not
            // call showRemoveResult and loop back into the presenter; the listener put back
            // matches the one setupManageModeActionBar installs.
            manageModeAllCheckBox?.setOnCheckedChangeListener(null)
            manageModeAllCheckBox?.isChecked = isChecked
            manageModeAllCheckBox?.setOnCheckedChangeListener { _, nowChecked ->
                presenter?.showRemoveResult(nowChecked)
            }
        }
    }

    override fun setEditEnabled(isChecked: Boolean) {
        // set All checkbox isChecked
        manageModeAllCheckBox?.isChecked = isChecked

        // set isChecked each checkbox
        if (accessoryRecyclerView != null) {
            for (i in 0 until accessoryRecyclerView!!.childCount) {
                try {
                    val mainContents = accessoryRecyclerView!!.getChildAt(i)
                    val checkBox = mainContents?.findViewById<CheckBox>(R.id.checkbox)
                    if (checkBox != null) {
                        // Child i is paired with presenter item i; an index the presenter lacks
                        // throws IndexOutOfBoundsException, which is logged so that the remaining
                        // rows still update.
                        val item = presenter?.getItem(i)
                        val checked = item?.checked ?: false
                        checkBox.isChecked = checked
                    }
                } catch (e: IndexOutOfBoundsException) {
                    Logger2.logWarnNoFile(
                        TAG,
                        e.toString()
                    )
                }
            }
        }

        // update count
        if (manageModeCountText != null) {
            manageModeCountText?.text = NumberFormat
                .getIntegerInstance().format(presenter?.getSelectedCount()).toString()
        }

        invalidateOptionsMenu()
    }

    override fun dismissRemoveDialog() {
        if (removeDialog != null) {
            // cancel also dismisses the dialog, so onDismiss runs and clears removeDialog.
            removeDialog!!.cancel()
        }
    }

    override fun showRemoveProgress() {
        // One ErasingDialog is reused; neither an outside touch nor Back closes it, and it stays
        // up until hideEmpty runs.
        if (erasingDataDialog == null) {
            erasingDataDialog = ErasingDialog(this)
        }
        if (erasingDataDialog != null) {
            erasingDataDialog!!.setCanceledOnTouchOutside(false)
            erasingDataDialog!!.setText(getString(R.string.settings_erasing_data))
            erasingDataDialog!!.setOnKeyListener(ErasingDialogKeyListener.BACK_KEY_LISTENER)
            erasingDataDialog!!.show()
        }
    }

    override fun hideRemoveProgress() {
        // Collects serials and service types from the presenter and starts RemoveService with the
        // serials only; nothing starts when either list is empty.
        val arraySerialNo = ArrayList<String>()
        val arraySubServiceTp = ArrayList<Int>()

        if (presenter != null) {
            presenter!!.collectSerialsAndServices(arraySerialNo, arraySubServiceTp)
        }
        if (arraySerialNo.size > 0 && arraySubServiceTp.size > 0) {
            // Registers on the bus again only when no registration is held.
            if (!mIsFrsBusSubscribed) {
                BusManager.register(this)
                mIsFrsBusSubscribed = true
            }

            val intent = Intent(applicationContext, RemoveService::class.java)
            intent.putStringArrayListExtra(
                "arraySerialNo", arraySerialNo
            )

            // On Android 8.0 (API 26) and later the service is started with
            // startForegroundService, and it must then call startForeground itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
        }
    }

    override fun showRemoveError() {
        // Installs the manage-mode bar as the custom view, inflating it first if it is missing,
        // and shows the current selection count; DISPLAY_SHOW_CUSTOM alone drops the title and Up
        // options until hideEditMode sets them again.
        if (manageModeActionBarView == null) {
            setupManageModeActionBar(this)
        }
        manageModeActionBarView?.visibility = View.VISIBLE
        manageModeAllLayout?.visibility = View.VISIBLE
        manageModeCountText?.text =
            NumberFormat.getIntegerInstance().format(presenter?.getSelectedCount())
                .toString()

        actionBar?.setCustomView(
            manageModeActionBarView, ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT
            )
        )
        actionBar?.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        (manageModeActionBarView?.parent as Toolbar).setContentInsetsAbsolute(0, 0)

        invalidateOptionsMenu()
    }

    /**
     * Hands out the application context, not this activity, so whoever keeps it does not hold a
     * reference to the activity.
     */
    override fun getContext(): Context = applicationContext

    /**
     * Maps each contract index to a string resource id; an index without a case leaves resourceId
     * at 0, which getString(Int) rejects with Resources.NotFoundException.
     */
    override fun getString(idx: AccessoryListContract.StringResourceIndex): String {
        var resourceId = 0
        when (idx) {
            AccessoryListContract.StringResourceIndex.smart_cover -> resourceId =
                R.string.smart_cover

            AccessoryListContract.StringResourceIndex.smart_cradle -> resourceId =
                R.string.smart_cradle

            AccessoryListContract.StringResourceIndex.smart_tag -> resourceId = R.string.smart_tag
            AccessoryListContract.StringResourceIndex.smart_cable -> resourceId =
                R.string.smart_cable

            AccessoryListContract.StringResourceIndex.smart_charger -> resourceId =
                R.string.smart_charger

            AccessoryListContract.StringResourceIndex.smart_wireless_charger ->
                resourceId = R.string.smart_wireless_charger

            AccessoryListContract.StringResourceIndex.smart_headphones -> resourceId =
                R.string.smart_headphone

            AccessoryListContract.StringResourceIndex.smart_ble_watch_wireless_charger ->
                resourceId = R.string.smart_charger_for_watches

            AccessoryListContract.StringResourceIndex.smart_wireless_headphones ->
                resourceId = R.string.smart_wireless_headphones

            AccessoryListContract.StringResourceIndex.smart_accessory -> resourceId =
                R.string.smart_accessory

            AccessoryListContract.StringResourceIndex.settings_remove_service_fail ->
                resourceId =
                R.string.settings_remove_service_fail

            AccessoryListContract.StringResourceIndex.event_settings_cancel_erase_data ->
                resourceId =
                R.string.event_settings_cancel_erase_data
            AccessoryListContract.StringResourceIndex.event_settings_erase_data -> resourceId =
                R.string.event_settings_erase_data

            AccessoryListContract.StringResourceIndex.setupwizard_unknown_error_dlg_msg ->
                resourceId =
                R.string.setupwizard_unknown_error_dlg_msg

            AccessoryListContract.StringResourceIndex.settings_remove_service_no_network ->
                resourceId =
                R.string.settings_remove_service_no_network

            AccessoryListContract.StringResourceIndex.event_settings_cancel_erase_all_data ->
                resourceId =
                R.string.event_settings_cancel_erase_all_data

            AccessoryListContract.StringResourceIndex.event_settings_erase_all_data -> resourceId =
                R.string.event_settings_erase_all_data

            AccessoryListContract.StringResourceIndex.settings_smart_accessory_data_erased ->
                resourceId =
                R.string.settings_smart_accessory_data_erased

            AccessoryListContract.StringResourceIndex.screen_settings_registered_accessories ->
                resourceId =
                R.string.screen_settings_registered_accessories

            AccessoryListContract.StringResourceIndex.settings_default_theme_will_be_applied ->
                resourceId =
                R.string.settings_default_theme_will_be_applied

            AccessoryListContract.StringResourceIndex.event_settings_registered_accessory_service_name ->
                resourceId =
                R.string.event_settings_registered_accessory_service_name

            AccessoryListContract.StringResourceIndex.settings_processing_please_wait ->
                resourceId =
                R.string.settings_processing_please_wait

            AccessoryListContract.StringResourceIndex.settings_remove_service_setupwizard_is_running ->
                resourceId =
                R.string.settings_remove_service_setupwizard_is_running

            else -> {}
        }

        // Calls the Activity's Int overload, not this method.
        return getString(resourceId)
    }

    override fun showMessage(message: String) {
        ToastUtil.showToast(this, message)
    }

    override fun onResume() {
        Logger2.logVerbose(TAG, "onResume")
        super.onResume()
        // Rebuilds the list from the serials saved in the last onPause, which are null on the
        // first resume; a null list closes the task through showEmpty.
        val accessoryList = presenter?.getRegisteredAccessoryList(savedSerialNumbers)
        if (accessoryList == null) {
            showEmpty()
            return
        }
        adapter?.setItems(accessoryList)
        if (presenter != null) presenter!!.updateSelectionMode()
        if (manageModeAllCheckBox != null) {
            // Set with the listener attached, so if the value changes the presenter receives
            // showRemoveResult.
            manageModeAllCheckBox!!.isChecked = (if (presenter != null) presenter!!.isAllSelected else false)
        }
    }

    override fun onPause() {
        Logger2.logVerbose(TAG, "onPause")
        super.onPause()
        // One list is reused and cleared first, so serials from earlier pauses do not pile up; the
        // service-type list is discarded.
        if (savedSerialNumbers == null) {
            savedSerialNumbers = ArrayList()
        }
        if (savedSerialNumbers != null) {
            savedSerialNumbers!!.clear()
            // caluation data duplicate otherwhere, in hideRemoveProgress().
            if (presenter != null) {
                presenter!!.collectSerialsAndServices(savedSerialNumbers!!, ArrayList<Int>())
            }
        }
    }

    override fun onBackPressed() {
        Logger2.logVerbose(TAG, "onBackPressed")
        if (!isValidPresenter) {
            finish()
        } else if ((presenter == null) || (presenter!!.getMode() != 1)) {
            super.onBackPressed()
        } else {
            presenter!!.exitSelectionMode()
        }
    }

    override fun onDestroy() {
        Logger2.logVerbose(TAG, "onDestroy")
        // Releases what onCreate took: the presenter through its onPause, FsManager, both dialogs
        // and the bus registration, then calls releaseDuidChecker.
        super.onDestroy()
        if (presenter != null) presenter!!.onPause()
        if (mFsMgr != null) {
            mFsMgr!!.close()
        }
        mFsMgr = null
        dismissRemoveDialog3()
        hideEmpty()
        if (mIsFrsBusSubscribed) BusManager.unregister(this)
        releaseDuidChecker()
    }

    /**
     * Shown when erasing is asked for without a registered account: nothing can be removed on the
     * server then, so the reinstall prompt of the base activity is offered.
     */
    override fun showLoading() {
        showReinstallPopup()
    }

    override fun showReinstallPopup() {
        // Skipped while the activity is finishing, so the popup does not open on a closing window.
        if (!isFinishing) {
            super.showReinstallPopup()
        }
    }

    override fun setRefreshing(isEnable: Boolean) {
        // The stored state reaches the menu only at the next invalidateOptionsMenu.
        state = if (isEnable) State.ERASE_ENABLED else State.ERASE_DISABLED
    }

    companion object {
        private const val TAG = "AccessoryListActivity"
    }
}
