package com.samsung.android.mateagent.setting.serviceinformation

import android.app.Activity
import android.app.Dialog
import android.app.Fragment
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.setup.recover.OnOffTrigger
import com.samsung.android.sdk.friends.fsl.FsAccessory

/**
 * Service information screen for the framework (pre-P) settings activities: four switch rows
 * (all contents, theme, pop-up on connection, dynamic lock), the contents menu check, three content
 * items, the update and reset items, built in code. Taps go to the presenter through the listener
 * classes of this package; the dialogs are built here with the same listeners.
 */
class ServiceInformationLegacyFragment : Fragment() {

    var presenter: ServiceInformationContract.Presenter? = null
    var currentDialog: Dialog? = null

    var firstSwitch: Switch? = null
    var secondSwitch: Switch? = null
    var thirdSwitch: Switch? = null
    var fourthSwitch: Switch? = null

    /** The "all contents" switch is the first row. */
    val masterSwitch: Switch?
        get() = firstSwitch

    /** The theme switch is the second row. */
    val themeSwitch: Switch?
        get() = secondSwitch

    val hostActivity: Activity?
        get() = activity

    val serviceId: Int
        get() = hostActivity?.intent?.getIntExtra("serviceId", 16777215) ?: 16777215

    val serialNumber: String?
        get() = hostActivity?.intent?.getStringExtra("serialNumber")

    private var statusView: TextView? = null
    private var contentsCheck: CheckBox? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        statusView = TextView(context).apply {
            setPadding(dp(24), dp(16), dp(24), dp(16))
            textSize = 15f
        }
        root.addView(statusView)

        firstSwitch = addSwitchRow(root, R.string.apply_content, FirstSwitchClickListener(this), FirstSwitchCheckListener(this))
        secondSwitch = addSwitchRow(root, R.string.apply_theme, SecondSwitchClickListener(this), SecondSwitchCheckListener(this))
        thirdSwitch = addSwitchRow(root, R.string.settings_show_on_notification_panel, ThirdSwitchClickListener(this), ThirdSwitchCheckListener(this))
        fourthSwitch = addSwitchRow(root, R.string.advanced_feature, FourthSwitchClickListener(this), FourthSwitchCheckListener(this))

        contentsCheck = CheckBox(context).apply {
            setText(R.string.settings_smart_accessory_settings)
            setPadding(dp(24), dp(8), dp(24), dp(8))
            setOnCheckedChangeListener(ContentsMenuCheckListener(this@ServiceInformationLegacyFragment))
        }
        root.addView(contentsCheck)

        val items = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        addItemRow(items, R.string.settings_watch_face, DefaultItem1ClickListener(this))
        addItemRow(items, R.string.accessories, DefaultItem2ClickListener(this))
        addItemRow(items, R.string.change, DefaultItem3ClickListener(this))
        addItemRow(items, R.string.settings_smart_accessory_content_updated, AppUpdateClickListener(this))
        addItemRow(items, R.string.event_settings_erase_data, ResetClickListener(this))
        root.addView(items)

        return ScrollView(context).apply { addView(root) }
    }

    private fun addSwitchRow(parent: LinearLayout, title: Int, rowListener: View.OnClickListener,
                             checkListener: CompoundButton.OnCheckedChangeListener): Switch {
        val context = parent.context
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(24), dp(12), dp(24), dp(12))
        }
        val label = TextView(context).apply {
            setText(title)
            textSize = 17f
        }
        row.addView(label, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val switchView = Switch(context)
        switchView.setOnCheckedChangeListener(checkListener)
        row.addView(switchView)
        // A tap on the row asks for the opposite of the switch's state; the switch follows
        // without calling its own listener a second time.
        row.setOnClickListener { v ->
            rowListener.onClick(v)
            setCheckedSilently(switchView, !switchView.isChecked, checkListener)
        }
        parent.addView(row)
        return switchView
    }

    private fun addItemRow(parent: LinearLayout, title: Int, listener: View.OnClickListener) {
        val item = TextView(parent.context).apply {
            setText(title)
            textSize = 17f
            setPadding(dp(24), dp(16), dp(24), dp(16))
            setOnClickListener(listener)
        }
        parent.addView(item)
    }

    private fun setCheckedSilently(switchView: Switch?, checked: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
        switchView ?: return
        switchView.setOnCheckedChangeListener(null)
        switchView.isChecked = checked
        switchView.setOnCheckedChangeListener(listener)
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    override fun onDestroyView() {
        currentDialog?.dismiss()
        currentDialog = null
        super.onDestroyView()
    }

    /**
     * Whether this screen's accessory is among the ones the friends service reports.
     */
    fun buildItems(accessories: List<FsAccessory?>?): Boolean {
        return accessories?.any { it != null && it.serialNumber == serialNumber } ?: false
    }

    fun loadService(serviceId: Int) {
        presenter?.updateSupportingFeature(serviceId)
        presenter?.initDetailedFeatureList()
    }

    /**
     * Fills the rows from the presenter's state.
     */
    fun initView() {
        val p = presenter ?: return
        if (!isAdded) {
            return
        }
        setCheckedSilently(firstSwitch, p.isAnyFeatureApplied(), FirstSwitchCheckListener(this))
        setCheckedSilently(secondSwitch, p.isThemeApplied(), SecondSwitchCheckListener(this))
        setCheckedSilently(thirdSwitch, p.isAutoOpenAppApplied(), ThirdSwitchCheckListener(this))
        setCheckedSilently(fourthSwitch, p.isDynamicLockApplied(), FourthSwitchCheckListener(this))
        (secondSwitch?.parent as? View)?.visibility = if (p.isSupportTheme()) View.VISIBLE else View.GONE
        (thirdSwitch?.parent as? View)?.visibility = if (p.isAutoOpenAppMenuNeeded()) View.VISIBLE else View.GONE
        (fourthSwitch?.parent as? View)?.visibility = if (p.isDynamicLockUnsupported()) View.GONE else View.VISIBLE
        contentsCheck?.isChecked = p.isSupportingFeatureAvailable()
        statusView?.text = p.getContentVersion(serviceId)
    }

    fun showMatchedState() {
        statusView?.text = presenter?.getContentVersion(serviceId)
    }

    fun resetMatchedAccessory() {
        presenter?.setMatchedAccessory(false)
    }

    fun setConnecting(connecting: Boolean) {
        if (connecting) {
            statusView?.setText(R.string.settings_processing_please_wait)
        }
    }

    fun refreshAccessoryState() {
        setConnecting(false)
        presenter?.updateContentsState()
        initView()
    }

    fun showDisconnectedState() {
        statusView?.setText(R.string.accessory_detached)
    }

    fun setSecondSwitchChecked(checked: Boolean) {
        setCheckedSilently(secondSwitch, checked, SecondSwitchCheckListener(this))
    }

    fun setThemeState(on: Boolean) {
        setSecondSwitchChecked(on)
    }

    fun setApplyAllState(on: Boolean) {
        setCheckedSilently(firstSwitch, on, FirstSwitchCheckListener(this))
    }

    /**
     * Turns all contents of the accessory on or off through the on/off service.
     */
    fun applyAllContents(isApply: Boolean) {
        val context = hostActivity ?: return
        val features = presenter?.getServiceFeature(serialNumber) ?: 0L
        OnOffTrigger.startOnOff(context, serialNumber, features, isApply, presenter?.getSelectedThemePkgName())
        setApplyAllState(isApply)
    }

    /**
     * The "no services" dialog was closed: there is nothing to show, so the screen closes.
     */
    fun onNoServicesDismissed() {
        hostActivity?.finish()
    }

    fun clearWifiDialog() {
        currentDialog?.dismiss()
        currentDialog = null
    }
}
