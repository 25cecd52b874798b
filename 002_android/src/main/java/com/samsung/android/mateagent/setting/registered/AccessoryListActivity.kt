package com.samsung.android.mateagent.setting.registered

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.e.b
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.bus.BusManager
import com.samsung.android.mateagent.common.legal.LegalAgreement
import com.samsung.android.mateagent.common.util.DeviceInfo2
import com.samsung.android.mateagent.common.util.ToastUtil
import com.samsung.android.mateagent.mediator.MediatorHub
import com.samsung.android.mateagent.setting.BaseActivity
import com.samsung.android.mateagent.setting.RoundedDecoration
import com.samsung.android.mateagent.setting.registered.adapter.AccessoryListAdapter
import com.samsung.android.mateagent.setting.registered.adapter.AccessoryListItem
import com.samsung.android.mateagent.setting.repository.AccessoryInfoRepository
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.mateagent.setting.repository.DeviceStateRepository
import com.samsung.android.mateagent.setting.repository.SettingDataInjection
import com.samsung.android.mateagent.setting.serviceinformation.ServiceInformationActivity
import com.samsung.android.mateagent.setup.remove.RemoveConfirmDialog
import com.samsung.android.mateagent.setup.remove.RemoveService
import com.samsung.android.mateagent.widgets.ErasingDialog
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.Logger2
import com.samsung.android.sdk.friends.FsListener
import com.samsung.android.sdk.friends.FsManager
import com.samsung.android.sdk.friends.fsl.FsAccessory
import java.text.NumberFormat

/**
 * The registered accessories list from Android P on (AccessoryListLegacyActivity before): the
 * AppCompat screen with rounded list rows. A tap opens the service information of the accessory,
 * a long tap or the delete item enters selection mode, and the confirmed selection is erased by
 * RemoveService. The presenter owns the list mode and the checked state.
 */
class AccessoryListActivity : BaseActivity(), DialogInterface.OnClickListener,
    DialogInterface.OnDismissListener, AccessoryListContract.View {

    private var accessoryRecyclerView: RecyclerView? = null
    private var removeDialog: RemoveConfirmDialog? = null
    private var erasingDataDialog: ErasingDialog? = null
    private var manageModeActionBarView: View? = null
    private var manageModeAllCheckBox: CheckBox? = null
    private var manageModeCountText: TextView? = null
    private var presenter: AccessoryListContract.Presenter? = null
    private var adapter: AccessoryListAdapter? = null
    private var savedSerialNumbers: ArrayList<String>? = null
    private var mFsMgr: FsManager? = null
    private var mIsFrsBusSubscribed = false

    /** Set by setRefreshing: the delete item is offered only while erasing is possible. */
    private var eraseEnabled = true

    override fun showData(presenter: AccessoryListContract.Presenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // While an on/off or removal service runs, the whole task is closed.
        if (isServiceRunning(this)) {
            finishAffinity()
            return
        }

        presenter = AccessoryListPresenter(
            this, Logger(), MediatorHub.getInstance(),
            AccessoryInfoRepository(SettingDataInjection.createInfoDataSource(this)),
            AccessorySettingRepository(SettingDataInjection.createSettingDataSource()),
            DeviceStateRepository(SettingDataInjection.createDeviceStateDataSource(this)),
            LegalAgreement.getInstance()
        )
        if (presenter!!.isLegalAccepted) {
            finish()
            return
        }

        supportActionBar?.let {
            it.title = getString(R.string.settings_registered_accessories)
            it.setDisplayHomeAsUpEnabled(true)
            it.displayOptions = ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE
        }

        setContentView(R.layout.layout_registered_accessories)

        adapter = AccessoryListAdapter()
        accessoryRecyclerView = findViewById(R.id.accessory_recyclerView)
        accessoryRecyclerView?.layoutManager = LinearLayoutManager(this)
        accessoryRecyclerView?.itemAnimator = DefaultItemAnimator()
        accessoryRecyclerView?.adapter = adapter
        addRoundedCorners()
        presenter?.setModel(adapter!!)
        presenter?.setView(adapter!!)
        presenter?.setAccessoryListMode(AccessoryListMode())

        setupManageModeActionBar(this)

        BusManager.register(this)
        mIsFrsBusSubscribed = true
        mFsMgr = FsManager.create(applicationContext, object : FsListener<FsAccessory> {
            override fun onInitialized(list: List<FsAccessory>) {
            }

            override fun onAccessoryStateChanged(fsAccessory: FsAccessory, state: Int) {
                Logger2.logDebug(TAG, "onAccessoryStateChanged")
                // State 2 closes the task 100 ms later, as on the legacy screen.
                if (state == 2) {
                    Handler().postDelayed({ showEmpty() }, 100L)
                }
            }

            override fun onError(error: Int) {
            }
        })

        // Pairs with presenter.onPause in onDestroy.
        presenter?.onResume()
    }

    /**
     * Rows round their corners as the adapter marks them (first, last or single row), in the
     * colour of what lies behind the list.
     */
    private fun addRoundedCorners() {
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.roundedCornerColor, typedValue, true)
        val cornerColor = if (typedValue.resourceId > 0) getColor(typedValue.resourceId) else Color.TRANSPARENT
        val itemRounder = b(this)
        itemRounder.c(15, cornerColor)
        // As on the watch package list, the list's top edge is rounded once more over the rows.
        val edgeRounder = b(this, true)
        edgeRounder.c(3, cornerColor)
        edgeRounder.h(3)
        accessoryRecyclerView?.addItemDecoration(RoundedDecoration(itemRounder, edgeRounder))
    }

    private fun setupManageModeActionBar(context: Context) {
        manageModeActionBarView = LayoutInflater.from(context).inflate(
            R.layout.layout_registered_accessories_managemode_actionbar, null)
        manageModeAllCheckBox = manageModeActionBarView?.findViewById(R.id.managemode_all_checkbox)
        manageModeCountText = manageModeActionBarView?.findViewById(R.id.managemode_all_count)
        manageModeAllCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            presenter?.showRemoveResult(isChecked)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (!DeviceInfo2.isShopMode(this)) {
            menuInflater.inflate(R.menu.setting_registered_accessories_menu, menu)
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val delete = menu.findItem(R.id.delete)
        if (delete != null) {
            // Outside selection mode the item is always offered; in selection mode only with at
            // least one checked row.
            delete.isVisible = eraseEnabled &&
                (presenter?.getMode() != 1 || (presenter?.getSelectedCount() ?: 0) > 0)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val presenter = this.presenter ?: return super.onOptionsItemSelected(item)
        when (item.itemId) {
            android.R.id.home -> {
                setResult(RESULT_CANCELED)
                finish()
                return true
            }

            R.id.delete -> {
                if (presenter.isDeviceStateBusy) {
                    return true
                }
                // The first press enters selection mode; a later one asks for confirmation.
                if (presenter.getMode() == 1) {
                    if (presenter.getSelectedCount() > 0) {
                        if (removeDialog == null) {
                            removeDialog = RemoveConfirmDialog(this, manageModeAllCheckBox?.isChecked ?: false)
                        }
                        removeDialog?.setCancelButton(R.string.cancel, this)
                        removeDialog?.setPositiveButton(R.string.remove, this)
                        removeDialog?.setOnDismissListener(this)
                        removeDialog?.show()
                    }
                } else {
                    showRemoveDialog()
                    presenter.setMode(1)
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(dialogInterface: DialogInterface, buttonId: Int) {
        when (buttonId) {
            DialogInterface.BUTTON_NEGATIVE -> presenter?.showEraseCancelMessage(manageModeAllCheckBox?.isChecked)
            DialogInterface.BUTTON_POSITIVE -> if ((presenter?.getSelectedCount() ?: 0) > 0) {
                presenter?.eraseServices(manageModeAllCheckBox?.isChecked)
            }
        }
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        removeDialog = null
    }

    override fun getContext(): Context = applicationContext

    /**
     * Shown when erasing is asked for without a registered account: nothing can be removed on the
     * server then, so the reinstall prompt of the base activity is offered.
     */
    override fun showLoading() {
        showReinstallPopup()
    }

    /**
     * Nothing is left to list: the whole task closes.
     */
    override fun showEmpty() {
        finishAffinity()
    }

    override fun hideEmpty() {
        erasingDataDialog?.dismiss()
        erasingDataDialog = null
    }

    /**
     * Leaves selection mode: the checkboxes and the selection bar go.
     */
    override fun showEditMode() {
        setRowCheckBoxesVisible(false)
        hideEditMode()
    }

    override fun hideEditMode() {
        manageModeAllCheckBox?.isChecked = false
        supportActionBar?.let {
            it.title = getString(R.string.settings_registered_accessories)
            it.displayOptions = ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE
        }
        invalidateOptionsMenu()
    }

    /**
     * Enters selection mode: every row shows its checkbox and the selection bar replaces the
     * title.
     */
    override fun showRemoveDialog() {
        setRowCheckBoxesVisible(true)
        showRemoveError()
        presenter?.refreshView()
    }

    override fun dismissRemoveDialog() {
        removeDialog?.cancel()
    }

    override fun showRemoveProgress() {
        if (erasingDataDialog == null) {
            erasingDataDialog = ErasingDialog(this)
        }
        erasingDataDialog?.setCanceledOnTouchOutside(false)
        erasingDataDialog?.setText(getString(R.string.settings_erasing_data))
        erasingDataDialog?.setOnKeyListener(ErasingDialogKeyListener.BACK_KEY_LISTENER)
        erasingDataDialog?.show()
    }

    /**
     * Hands the checked accessories to RemoveService; hideEmpty closes the progress once the
     * service reports back.
     */
    override fun hideRemoveProgress() {
        val serialNumbers = ArrayList<String>()
        val serviceTypes = ArrayList<Int>()
        presenter?.collectSerialsAndServices(serialNumbers, serviceTypes)
        if (serialNumbers.isEmpty() || serviceTypes.isEmpty()) {
            return
        }
        if (!mIsFrsBusSubscribed) {
            BusManager.register(this)
            mIsFrsBusSubscribed = true
        }
        val intent = Intent(applicationContext, RemoveService::class.java)
        intent.putStringArrayListExtra("arraySerialNo", serialNumbers)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    /**
     * Shows the selection bar (the "all" checkbox and the count) in place of the title.
     */
    override fun showRemoveError() {
        if (manageModeActionBarView == null) {
            setupManageModeActionBar(this)
        }
        updateSelectedCount()
        supportActionBar?.let {
            it.setCustomView(manageModeActionBarView, ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT))
            it.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        }
        invalidateOptionsMenu()
    }

    override fun getString(indexId: AccessoryListContract.StringResourceIndex): String {
        // Each constant names its string, except the two product names kept under other names.
        val resourceId = when (indexId) {
            AccessoryListContract.StringResourceIndex.smart_headphones -> R.string.smart_headphone
            AccessoryListContract.StringResourceIndex.smart_ble_watch_wireless_charger -> R.string.smart_charger_for_watches
            else -> resources.getIdentifier(indexId.name, "string", packageName)
        }
        return getString(resourceId)
    }

    override fun showItemMenu(v: View, item: AccessoryListItem) {
        v.findViewById<CheckBox>(R.id.checkbox)?.isChecked = item.checked
        updateSelectedCount()
        setAllCheckedSilently(presenter?.isAllSelected == true && (presenter?.getSelectedCount() ?: 0) > 0)
        invalidateOptionsMenu()
    }

    override fun showItem(item: AccessoryListItem) {
        val intent = Intent(applicationContext, ServiceInformationActivity::class.java)
        intent.putExtra("serviceId", item.type)
        intent.putExtra("serialNumber", item.serialNumber)
        intent.putExtra("serviceName", item.name)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun showMessage(message: String) {
        ToastUtil.showToast(this, message)
    }

    /**
     * Follows the "all" checkbox: every visible row takes the checked state of its item.
     */
    override fun setEditEnabled(enabled: Boolean) {
        setAllCheckedSilently(enabled)
        val recyclerView = accessoryRecyclerView ?: return
        for (i in 0 until recyclerView.childCount) {
            val position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i))
            if (position != RecyclerView.NO_POSITION) {
                recyclerView.getChildAt(i).findViewById<CheckBox>(R.id.checkbox)?.isChecked =
                    presenter?.getItem(position)?.checked ?: false
            }
        }
        updateSelectedCount()
        invalidateOptionsMenu()
    }

    override fun setRefreshing(refreshing: Boolean) {
        eraseEnabled = refreshing
        invalidateOptionsMenu()
    }

    private fun setRowCheckBoxesVisible(visible: Boolean) {
        val recyclerView = accessoryRecyclerView ?: return
        for (i in 0 until recyclerView.childCount) {
            recyclerView.getChildAt(i).findViewById<CheckBox>(R.id.checkbox)?.visibility =
                if (visible) View.VISIBLE else View.GONE
        }
        recyclerView.invalidate()
    }

    private fun updateSelectedCount() {
        manageModeCountText?.text = NumberFormat.getIntegerInstance().format(presenter?.getSelectedCount() ?: 0)
    }

    /**
     * Changes the "all" checkbox without feeding the change back to the presenter.
     */
    private fun setAllCheckedSilently(isChecked: Boolean) {
        manageModeAllCheckBox?.setOnCheckedChangeListener(null)
        manageModeAllCheckBox?.isChecked = isChecked
        manageModeAllCheckBox?.setOnCheckedChangeListener { _, nowChecked ->
            presenter?.showRemoveResult(nowChecked)
        }
    }

    override fun onResume() {
        super.onResume()
        // The serials checked before the pause come back checked.
        val accessoryList = presenter?.getRegisteredAccessoryList(savedSerialNumbers)
        if (accessoryList == null) {
            showEmpty()
            return
        }
        adapter?.setItems(accessoryList.toMutableList())
        presenter?.updateSelectionMode()
        setAllCheckedSilently(presenter?.isAllSelected == true && (presenter?.getSelectedCount() ?: 0) > 0)
        if (!isFinishing) {
            showReinstallPopup()
        }
    }

    override fun onPause() {
        super.onPause()
        val serials = savedSerialNumbers ?: ArrayList<String>().also { savedSerialNumbers = it }
        serials.clear()
        presenter?.collectSerialsAndServices(serials, ArrayList())
    }

    override fun onBackPressed() {
        if (presenter?.getMode() == 1) {
            presenter?.exitSelectionMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onPause()
        mFsMgr?.close()
        mFsMgr = null
        removeDialog?.dismiss()
        removeDialog = null
        hideEmpty()
        if (mIsFrsBusSubscribed) {
            BusManager.unregister(this)
        }
        releaseDuidChecker()
    }

    companion object {
        private const val TAG = "AccessoryListActivity"
    }
}
