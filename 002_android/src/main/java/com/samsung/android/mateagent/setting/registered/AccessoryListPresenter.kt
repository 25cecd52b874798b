/*
 * Presents the list of registered accessories and drives its normal and selection modes. Records
 * from the info repository become list items with a category label, numbered duplicate names and
 * newest-connection-first order. The adapter model and adapter view arrive through setModel and
 * setView, after which item clicks and long clicks come back here. A shared AccessoryListMode
 * object holds the mode (0 normal, 1 selection) and is pushed to the adapter model when set
 * through setMode or setAccessoryListMode. Removing selected entries is gated by registration,
 * network, running services and an open setup wizard, and onResume and onPause must be paired so
 * the bus and mediator registrations are undone.
 */
package com.samsung.android.mateagent.setting.registered

import android.view.View
import com.samsung.android.mateagent.bus.BusManager
import com.samsung.android.mateagent.common.legal.LegalAgreement
import com.samsung.android.mateagent.mediator.MediatorHub
import com.samsung.android.mateagent.mediator.RecoverMediator
import com.samsung.android.mateagent.mediator.SetupMediator
import com.samsung.android.mateagent.setting.registered.AccessoryListContract.StringResourceIndex
import com.samsung.android.mateagent.setting.registered.adapter.AccessoryListAdapterContract
import com.samsung.android.mateagent.setting.registered.adapter.AccessoryListItem
import com.samsung.android.mateagent.setting.registered.clicklistener.OnItemClickListener
import com.samsung.android.mateagent.setting.registered.clicklistener.OnItemLongClickListener
import com.samsung.android.mateagent.setting.repository.AccessoryInfoRepository
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.mateagent.setting.repository.DeviceStateRepository
import com.samsung.android.mateagent.setup.update.UpdateService
import com.samsung.android.mateagent.setup.wizard.SetupTrigger
import com.samsung.android.mateagent.setup.wizard.SetupWizardActivity
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.PackageUtil

class AccessoryListPresenter(
        private val mView: AccessoryListContract.View,
        private val mLogUtil: Logger,
        private val mMediator: MediatorHub?,
        private val mInfoRepository: AccessoryInfoRepository,
        private val mSettingRepository: AccessorySettingRepository,
        private val mStateRepository: DeviceStateRepository,
        private val mLegalMgr: LegalAgreement
) : SetupMediator,
    AccessoryListContract.Presenter,
    RecoverMediator,
    OnItemClickListener,
    OnItemLongClickListener {

    private var adapterModel: AccessoryListAdapterContract.Model? = null
    private var adapterView: AccessoryListAdapterContract.View? = null
    /**
     * Shared mode holder; while it is null, getMode reports 0 and setMode changes nothing but
     * still passes null to the adapter model.
     */
    private var accessoryListMode : AccessoryListMode? = null

    /**
     * Runs after the properties above are initialised, so the view receives this presenter while
     * adapterModel and adapterView are still null.
     */
    init {
        mView.showData(this)
    }

    override fun isLegalAccepted(): Boolean {
        // True only when LegalAgreement reports not agreed, reports no new version, and the
        // injected manager reports an attached accessory for the view's context.
        return !LegalAgreement.isLegalAgreed() && !LegalAgreement.isNewLegalVersion() && mLegalMgr.hasAttachedAccessory(mView.getContext())
    }

    override fun onResume() {
        // Each resume starts in normal mode; this writes the shared mode object directly, so the
        // adapter model is not told of the change here.
        accessoryListMode?.mode = 0
        BusManager.register(this)
        mMediator?.run {
            register(this@AccessoryListPresenter)
            // While setup or the content manager service runs, long click is switched off so
            // selection mode cannot be entered.
            if (isSetupOngoing || isContentMgrServiceRunning) {
                adapterView?.setOnItemLongClickListener(null)
                mView.setRefreshing(false)
            }
        }
    }

    override fun onPause() {
        // Undoes both registrations made in onResume.
        mMediator?.unregister(this)
        BusManager.unregister(this)
    }

    /**
     * Update long click availability and the edit mode UI for the current state
     */
    override fun updateSelectionMode() {
        if (mMediator != null && (mMediator.isSetupOngoing || mMediator.isContentMgrServiceRunning)) {
            // Disable item long click
            adapterView?.setOnItemLongClickListener(null)
            mView.setRefreshing(false)
        } else {
            // Enable item long click
            adapterView?.setOnItemLongClickListener(this)
            mView.setRefreshing(true)
        }
        adapterView?.refreshList()

        // Mode 1 keeps the remove error shown; any other mode, including a missing mode object,
        // hides the edit mode UI.
        if (getMode() == 1) {
            mView.showRemoveError()
        } else {
            mView.hideEditMode()
        }
    }

    override fun onItemClick(view: View, position: Int) {
        adapterModel?.run {
            val item = getItem(position)
            // Mode 0 opens the item; mode 1, or a missing mode object, toggles its check and shows
            // the item menu instead.
            when (accessoryListMode?.mode) {
                0 -> {
                    item?.let { mView.showItem(it) }
                }
                else -> {
                    adapterView?.refreshItem(position)
                    item?.let {
                        it.checked = !it.checked
                        mView.showItemMenu(view, it)
                    }
                }
            }
        }
    }

    override fun onItemLongClick(view: View, position: Int) {
        // Long clicks are ignored entirely on tablets.
        if (mStateRepository.isTablet) {
            return
        }
        adapterModel?.run {
            val item = getItem(position)
            when (accessoryListMode?.mode) {
                1 -> {
                    if (item != null) {
                        //When selected
                        if (item.checked) {
                            // An already checked item stays checked; only haptic feedback is
                            // turned off for this press.
                            view.setHapticFeedbackEnabled(false)
                        } else {
                            view.setHapticFeedbackEnabled(true)
                            item.checked = !item.checked
                            adapterView?.refreshItem(position)
                            mView.showItemMenu(view, item)
                        }
                    }
                }
                // From normal mode a long click enters selection mode, checks the pressed item and
                // asks for the remove dialog; a missing mode object falls to the empty branch.
                0 -> {
                    setMode(1)
                    adapterView?.refreshItem(position)
                    item?.let {
                        it.checked = !it.checked
                        mView.showItemMenu(view, it)
                    }
                    mView.showRemoveDialog()
                }
                else -> {
                }
            }
        }
    }

    override fun setModel(model: AccessoryListAdapterContract.Model?) {
        adapterModel = model
    }

    override fun setView(view: AccessoryListAdapterContract.View?) {
        adapterView = view
        // Registering both listeners here means the adapter view must be set before clicks reach
        // this presenter.
        adapterView?.setOnItemClickListener(this)
        adapterView?.setOnItemLongClickListener(this)
    }

    override fun getMode(): Int {
        return accessoryListMode?.mode ?: 0
    }

    override fun setMode(mode: Int) {
        accessoryListMode?.mode = mode
        adapterModel?.setListMode(accessoryListMode)
    }

    override fun setAccessoryListMode(accessoryListMode: AccessoryListMode) {
        this.accessoryListMode = accessoryListMode
        adapterModel?.setListMode(accessoryListMode)
    }

    override fun refreshView() {
        adapterView?.refreshList()
    }

    override fun getRegisteredAccessoryList(serialNumbers: List<String>?): List<AccessoryListItem>? {
        val accessoryListItems: MutableList<AccessoryListItem> = mutableListOf()
        // Each record is read by index as type, name, last connected time and serial number; a
        // non-numeric type or time makes toInt or toLong throw NumberFormatException.
        val cursor: List<Array<String>> = mInfoRepository.allRecords
        if (cursor.isNotEmpty()) {
            cursor.forEach { line ->
                val type: Int = line[0].toInt()
                // The accessory source is kept in the top byte of the type
                val source: Int = type shr 24 and 0xFF

                val item = AccessoryListItem().apply {
                    this.type = type
                    this.name = line[1]
                    this.lastConnectedTime = line[2].toLong()
                    this.serialNumber = line[3]
                    // Items whose serial appears in serialNumbers start checked, restoring an
                    // earlier selection; a null or empty list checks none.
                    if (!serialNumbers.isNullOrEmpty()) {
                        for (serial in serialNumbers) {
                            if (this.serialNumber == serial) {
                                this.checked = true
                                break
                            }
                        }
                    }
                }

                // For example a type of 0x1F000005 gives source 31 and the wireless charger label;
                // any source not listed falls back to the generic accessory label.
                when (source) {
                    1 -> item.address = mView.getString(StringResourceIndex.smart_cover)
                    8 -> item.address = mView.getString(StringResourceIndex.smart_charger)
                    10 -> item.address = mView.getString(StringResourceIndex.smart_cradle)
                    27 -> item.address = mView.getString(StringResourceIndex.smart_headphones)
                    31 -> item.address = mView.getString(StringResourceIndex.smart_wireless_charger)
                    40 -> item.address = mView.getString(StringResourceIndex.smart_ble_watch_wireless_charger)
                    42 -> item.address = mView.getString(StringResourceIndex.smart_wireless_headphones)
                    4, 5 -> item.address = mView.getString(StringResourceIndex.smart_tag)
                    6 -> item.address = mView.getString(StringResourceIndex.smart_cable)
                    else -> item.address = mView.getString(StringResourceIndex.smart_accessory)
                }
                accessoryListItems.add(item)
            }

            // Names are suffixed before sorting, so the numbering follows record order rather than
            // connection time.
            renameDuplicateNames(accessoryListItems)

            if (accessoryListItems.size > 1) {
                accessoryListItems.sortByDescending { it.lastConnectedTime }
            }
            return accessoryListItems
        }

        // An empty repository yields null, never an empty list.
        return null
    }

    /**
     * Numbers every member of each group of equal names in list order, for example Cover, Cover,
     * Cover, Tag becomes Cover(1), Cover(2), Cover(3), Tag. Later passes compare the already
     * renamed values, so the suffixed names no longer match each other and are not numbered again.
     */
    private fun renameDuplicateNames(accessoryListItems: List<AccessoryListItem>) {
        val size = accessoryListItems.size

        for (i in 0 until size) {
            val sameNames: MutableList<String> = mutableListOf()
            val posSameNames: MutableList<Int> = mutableListOf()
            sameNames.add(accessoryListItems[i].name)
            posSameNames.add(i)
            var sameCount = 1
            for (j in (i + 1) until size) {
                if (accessoryListItems[i].name == accessoryListItems[j].name) {
                    sameNames.add(accessoryListItems[j].name)
                    posSameNames.add(j)
                    sameCount++
                }
            }
            if (sameCount > 1) {
                var sameNamePos = 1
                for (checkSameName in sameNames.indices) {
                    accessoryListItems[posSameNames[checkSameName]].name = accessoryListItems[posSameNames[checkSameName]].name + "($sameNamePos)"
                    sameNamePos++
                }
            }
        }
    }

    /**
     * Leave selection mode
     */
    override fun exitSelectionMode() {
        // Clears every selection in the adapter view before returning to mode 0 and showing the
        // edit mode UI.
        setViewEnabled(false)
        setMode(0)
        mView.showEditMode()
        adapterView?.refreshList()
    }

    override fun getSelectedCount(): Int = adapterModel?.getSelectedCount() ?: 0

    private fun setViewEnabled(enable: Boolean) {
        adapterView?.setAllSelected(enable)
    }

    override fun isAllSelected(): Boolean {
        return adapterModel?.isAllSelected() ?: false
    }

    /**
     * Busy is reported from the tablet flag alone, the same flag that makes long clicks ignored.
     */
    override fun isDeviceStateBusy(): Boolean {
        return mStateRepository.isTablet
    }

    /**
     * Entries are appended to the caller's lists, which are not cleared first; a missing adapter
     * model adds nothing.
     */
    override fun collectSerialsAndServices(serialNumArr: ArrayList<String>, serviceArr: ArrayList<Int>) {

        // The checked items of the adapter model are collected; serials and types are added at the
        // same index so the two lists stay paired.
        val checked = adapterModel?.getSelectedItems() ?: mutableListOf()
        checked?.let{list ->
            if (list.isNotEmpty()) {
                for (item in list) {
                    serialNumArr.add(item.serialNumber)
                    serviceArr.add(item.type)
                }
            }
        }
    }

    override fun getItem(pos: Int): AccessoryListItem? {
        return adapterModel?.getItem(pos)
    }

    /**
     * The remove dialog is dismissed whichever cancel action is passed, including null.
     */
    public override fun showEraseCancelMessage(eraseAllAction: Boolean?) {
        if (eraseAllAction == true) {
            mView.getString(StringResourceIndex.event_settings_cancel_erase_all_data)
        } else {
            mView.getString(StringResourceIndex.event_settings_cancel_erase_data)
        }
        mView.dismissRemoveDialog()
    }

    public override fun eraseServices(eraseAllAction: Boolean?) {
        if (eraseAllAction == true) {
            mView.getString(StringResourceIndex.event_settings_erase_all_data)
        } else {
            mView.getString(StringResourceIndex.event_settings_erase_data)
        }

        // An unregistered device only gets the loading view; otherwise the checks below run in
        // order and the first one that applies picks the message.
        if (mSettingRepository.isRegistered) {
            Logger.d(TAG, "eraseServices")
            // Removal needs the network; without it the no-network message is shown.
            if (!mStateRepository.isNetworkAvailable) {
                mView.showMessage(mView.getString(StringResourceIndex.settings_remove_service_no_network))
            } else {
                if (mMediator != null && mMediator.isRemoveServiceRunning) {
                    Logger.d(TAG, "eraseServices isRemoveServiceRunningCheck true")
                    mView.showMessage(mView.getString(StringResourceIndex.setupwizard_unknown_error_dlg_msg))
                } else if (mMediator != null && mMediator.isContentMgrServiceRunning) {
                    mView.showMessage(mView.getString(StringResourceIndex.settings_processing_please_wait))
                } else if (PackageUtil.isServiceRunning(mView.getContext(), UpdateService::class.java.name)) {
                    mView.showMessage(mView.getString(StringResourceIndex.settings_remove_service_fail))
                } else {
                    // If the setup wizard is the current activity and its accessory's service id
                    // is among the selected item types, removal stops with a message before any
                    // progress is shown.
                    val trigger = SetupTrigger.getInstance()
                    if (trigger.activity is SetupWizardActivity) {
                        val activity = SetupTrigger.getInstance().activity as SetupWizardActivity
                        val serialNumArr = ArrayList<String>()
                        val serviceArr = ArrayList<Int>()
                        collectSerialsAndServices(serialNumArr, serviceArr)
                        val serviceData = activity.accessoryData
                        if (serviceArr.contains(serviceData.serviceId)) {
                            Logger.d(TAG, "eraseService SetupWizardActivity is running")
                            // Show popup
                            mView.showMessage(mView.getString(StringResourceIndex.settings_remove_service_setupwizard_is_running))
                            return
                        }
                    }

                    mView.showRemoveProgress()
                    mView.hideRemoveProgress()
                }
            }
        } else {
            mView.showLoading()
        }
    }

    override fun showRemoveResult(isRefresh: Boolean) {
        // isRefresh both sets the selected state of every item and enables or disables editing.
        setViewEnabled(isRefresh)
        mView.setEditEnabled(isRefresh)
        adapterView?.refreshList()
    }

    /**
     * As a SetupMediator this presenter never reports setup data or an ongoing setup.
     */
    override fun getSetupOngoingData(): Any? {
        return null
    }

    override fun isSetupOngoing(): Boolean {
        return false
    }

    override fun onNewInstallRequested(o: Any?) {
        Logger.d(TAG, "onNewInstallRequested")
    }

    /**
     * No work is done when a content update completes.
     */
    override fun onContentUpdateCompleted(installedNewService: Boolean) {
    }

    override fun onServiceRemoved(data: Any?) {
        Logger.d(TAG, "onServiceRemoved")
        mView.hideEmpty()
        mView.showEmpty()
    }

    /**
     * The recovery counts are not read; the list is only redrawn.
     */
    override fun onRecoverCompleted(alarmLines: Int, messageLines: Int) {
        adapterView?.refreshList()
    }

    override fun onSetupWizardDestroyed() {
        Logger.d(TAG, "onSetupWizardDestroyed()")
        // Selection mode is left only if it is active when the setup wizard goes away.
        if (getMode() == 1) {
            exitSelectionMode()
        }
    }

    companion object {
        private const val TAG = "AccessoryListPresenter"
    }

}
