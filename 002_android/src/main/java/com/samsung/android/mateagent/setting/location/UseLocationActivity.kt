/*
 * Shows the use-current-location settings screen, driven by a UseLocationPresenter over an
 * AccessorySettingRepository. An intent extra chooses between showing a switch bar with the action
 * bar, or hiding both and pushing the description down with extra top padding. The switch starts
 * at the repository's stored value, and once the activity resumes, every toggle is written back
 * through the presenter. A bold clickable span inside the description sends taps to the presenter,
 * which calls showPermissionDialog here to open the privacy policy web view.
 */
package com.samsung.android.mateagent.setting.location

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar

import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.common.legal.LegalAgreement
import com.samsung.android.mateagent.common.util.WeatherUtil
import com.samsung.android.mateagent.setting.BaseActivity
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.mateagent.setting.repository.SettingDataInjection
import com.samsung.android.mateagent.widgets.SwitchBar
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.Logger2

class UseLocationActivity : BaseActivity(), UseLocationContract.View {
    private var switchBar: SwitchBar? = null
    private var presenter: UseLocationContract.Presenter? = null

    override fun showData(presenter: UseLocationContract.Presenter) {
        this.presenter = presenter
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger2.logVerbose(TAG, "onCreate()")
        // The presenter constructor already calls showData(this), so this assignment stores
        // the same instance.
        presenter = UseLocationPresenter(this, Logger(), AccessorySettingRepository(SettingDataInjection.createSettingDataSource()))
        setContentView(R.layout.layout_use_location)
        // The extra defaults to true, so the switch bar appears unless the caller explicitly
        // passes false.
        if (getIntent().getBooleanExtra(USE_LOCATION_EXTRA_KEY_IS_NEED_TO_SWITCH_BAR, true)) {
            (findViewById<View?>(R.id.use_location_switch_bar_container) as LinearLayout).setVisibility(View.VISIBLE)
            switchBar = findViewById<View?>(R.id.switch_bar) as SwitchBar?
            switchBar?.show()
            switchBar?.setSessionDescription(getString(R.string.settings_use_current_location))
            if (switchBar != null && switchBar!!.getSwitch() != null) {
                // The change listener is not attached until onResume, so this initial value is not
                // written back to the repository.
                switchBar!!.getSwitch().setChecked(if (presenter != null) presenter!!.isLocationEnabled() else false)
            }
            findViewById<View>(R.id.switch_bar_divider).setVisibility(View.GONE)
            if (getSupportActionBar() != null) {
                getSupportActionBar()!!.show()
                getSupportActionBar()!!.setTitle(getString(R.string.settings_use_current_location))
                getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
                getSupportActionBar()!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_HOME_AS_UP)
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar()!!.hide()
            }
            (findViewById<View?>(R.id.use_location_switch_bar_container) as LinearLayout).setVisibility(View.GONE)
            val descriptionText: TextView = findViewById<View?>(R.id.use_location_description_text) as TextView
            // With the switch bar hidden, only the top padding is replaced by a dimension
            // resource; the other three sides keep their values.
            descriptionText.setPadding(
                descriptionText.getPaddingLeft(), getResources().getDimension(R.dimen.setting_use_location_description_text_padding_top).toInt(),
                descriptionText.getPaddingRight(), descriptionText.getPaddingBottom()
            )
        }
        val description = ((getString(R.string.settings_your_current_geolocation_will_be_sent_and_used_by_the_weather_service_provider_to_provide_you_with_local_weather_information) + "\n\n")
                + getString(R.string.settings_if_you_dont_want_your_location_information_to_be_used_go_into_this_apps_settings_then_turn_off_use_current_location))
        // Both strings together must contain %1 before %2; otherwise the indices turn negative or
        // out of order and setSpan rejects them.
        val linkStart = description.indexOf("%1", 0)
        // Subtracting 4 accounts for a four-character placeholder such as %1$s, which vanishes
        // when formatted with an empty string and shifts later text left. linkStart needs no shift
        // because nothing before it is removed. For "Go %1$sSettings%2$s now", %1 is at 3 and %2
        // at 15, giving a span of 3 to 11, which covers Settings in "Go Settings now".
        val linkEnd = description.indexOf("%2", 0) - 4

        //replace %1 and %2 with empty strings
        val fullDescription = String.format(description, "", "")
        val descriptionView: TextView = (findViewById<View?>(R.id.use_location_description_text) as TextView)
        descriptionView.setTextColor(getColor(R.color.friends_settings_list_secondary_text_color))
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (presenter != null) {
                    presenter!!.requestLocationPermission()
                }
            }

            // The base ClickableSpan colors the text with the view's link color and underlines it;
            // invalidate asks the description view to redraw.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                descriptionView.invalidate()
            }
        }
        val ssb: SpannableStringBuilder = SpannableStringBuilder(fullDescription)
        ssb.setSpan(clickableSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(StyleSpan(Typeface.BOLD), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        descriptionView.setText(ssb)
        descriptionView.setLinkTextColor(getColor(R.color.friends_setting_use_location_description_link_color))
        // Without LinkMovementMethod, taps on the text would never reach the ClickableSpan.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance())
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home-as-up arrow enabled in onCreate closes this screen rather than navigating to a
        // parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onResume() {
        super.onResume()
        if (switchBar != null && switchBar!!.getSwitch() != null) {
            // Attaching the listener here, after onCreate has set the initial state, keeps that
            // setup from triggering setLocationEnabled. onResume may run repeatedly, and each call
            // replaces the same listener.
            switchBar!!.getSwitch().setOnCheckedChangeListener(checkedListener)
        }
    }

    public override fun showPermissionDialog() {
        Logger2.logVerbose(TAG, "showPrivacyPolicy")
        LegalAgreement.getInstance()
        LegalAgreement.openLegalWebView(this, getString(R.string.privacy_policy), WeatherUtil.getPrivacyUrl())
    }

    /**
     * Saves the new state through the presenter, then mirrors it onto the SwitchBar itself.
     */
    private val checkedListener: CompoundButton.OnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (presenter != null) {
            presenter!!.setLocationEnabled(isChecked)
        }
        if (switchBar != null) {
            switchBar!!.setChecked(isChecked)
        }
    }

    companion object {
        private const val TAG: String = "UseLocationActivity"
        const val USE_LOCATION_EXTRA_KEY_IS_NEED_TO_SWITCH_BAR = "USE_LOCATION_EXTRA_KEY_IS_NEED_TO_SWITCH_BAR"
    }
}
