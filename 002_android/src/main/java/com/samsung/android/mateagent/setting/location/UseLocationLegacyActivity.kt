/*
 * Builds a variant of the use-location screen on BaseLegacyActivity, using the platform
 * android.app.ActionBar instead of the support action bar. It wires the same presenter and
 * repository, and uses the same intent-extra choice between a visible and a hidden switch bar.
 * Here the toggle listener is attached during onCreate, right after the initial checked state is
 * set, and the switch bar divider is given a color instead of being hidden. The description text
 * carries a bold clickable span that routes through the presenter back to showPermissionDialog.
 */
package com.samsung.android.mateagent.setting.location

import android.app.ActionBar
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

import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.common.legal.LegalAgreement
import com.samsung.android.mateagent.common.util.WeatherUtil
import com.samsung.android.mateagent.setting.BaseLegacyActivity
import com.samsung.android.mateagent.setting.repository.AccessorySettingRepository
import com.samsung.android.mateagent.setting.repository.SettingDataInjection
import com.samsung.android.mateagent.widgets.SwitchBar
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.Logger2

class UseLocationLegacyActivity : BaseLegacyActivity(), UseLocationContract.View {
    private var presenter: UseLocationContract.Presenter? = null

    override fun showData(presenter: UseLocationContract.Presenter) {
        this.presenter = presenter
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger2.logVerbose(TAG, "onCreate")
        // The presenter constructor has already passed itself to showData, so this stores the same
        // instance a second time.
        presenter = UseLocationPresenter(this, Logger(), AccessorySettingRepository(SettingDataInjection.createSettingDataSource()))
        setContentView(R.layout.layout_use_location)
        // The extra defaults to true; only an explicit false hides the switch bar and action bar.
        if (getIntent().getBooleanExtra(USE_LOCATION_LEGACY_EXTRA_KEY_IS_NEED_TO_SWITCH_BAR, true)) {
            (findViewById<View?>(R.id.use_location_switch_bar_container) as LinearLayout).setVisibility(View.VISIBLE)
            val switchBar: SwitchBar = findViewById<View?>(R.id.switch_bar) as SwitchBar
            switchBar.show()
            switchBar.setSessionDescription(getString(R.string.settings_use_current_location))
            // The presenter was just assigned, so the non-null branch is taken and the switch
            // starts at the repository's stored value.
            switchBar.getSwitch().setChecked((if (presenter != null) presenter!!.isLocationEnabled() else null)!!)
            // Registered after setChecked, so the initial value set above is not written back
            // through setLocationEnabled.
            switchBar.getSwitch().setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                public override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (presenter != null) {
                        presenter!!.setLocationEnabled(isChecked)
                    }
                    // Mirrors the new state onto the SwitchBar through the local that this
                    // listener captures.
                    switchBar.setChecked(isChecked)
                }
            })


            findViewById<View>(R.id.switch_bar_divider).setBackgroundColor(getResources().getColor(R.color.setting_widget_sub_app_bar_divider_color, null))
            val actionBar: ActionBar? = getActionBar()
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.settings_use_current_location))
                actionBar.setHomeButtonEnabled(true)
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_HOME_AS_UP)
            }
        } else {
            val actionBar: ActionBar? = getActionBar()
            if (actionBar != null) {
                actionBar.hide()
            }
            (findViewById<View?>(R.id.use_location_switch_bar_container) as LinearLayout).setVisibility(View.GONE)
        }
        val description = ((getString(R.string.settings_your_current_geolocation_will_be_sent_and_used_by_the_weather_service_provider_to_provide_you_with_local_weather_information) + "\n\n") +
                getString(R.string.settings_if_you_dont_want_your_location_information_to_be_used_go_into_this_apps_settings_then_turn_off_use_current_location))

        // Both strings together must contain %1 before %2 for the span bounds to be valid.
        val linkStart: Int = description.indexOf("%1", 0)
        // The 4 offsets a four-character first placeholder such as %1$s, which formatting with an
        // empty string removes. Text before it keeps its index, so linkStart needs no change. For
        // "Tap %1$shere%2$s.", %1 at 4 and %2 at 12 give a span of 4 to 8, covering here in "Tap
        // here.".
        val linkEnd: Int = description.indexOf("%2", 0) - 4

        //replace %1 and %2 with empty strings
        val fullDescription: String = String.format(description, "", "")
        val descriptionView: TextView = (findViewById<View?>(R.id.use_location_description_text) as TextView)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (presenter != null) {
                    presenter!!.requestLocationPermission()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The base class applies the link color and underline; invalidate requests a
                // redraw of the description view.
                descriptionView.invalidate()
            }
        }
        val ssb: SpannableStringBuilder = SpannableStringBuilder(fullDescription)
        ssb.setSpan(clickableSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(StyleSpan(Typeface.BOLD), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        descriptionView.setText(ssb)
        descriptionView.setLinkTextColor(getColor(R.color.friends_setting_use_location_description_link_color))
        // LinkMovementMethod routes touches to the ClickableSpan; without it the link would not
        // respond.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance())
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in onCreate finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun showPermissionDialog() {
        Logger2.logVerbose(TAG, "showPrivacyPolicy")
        LegalAgreement.getInstance()
        LegalAgreement.openLegalWebView(this, getString(R.string.privacy_policy), WeatherUtil.getPrivacyUrl())
    }

    companion object {
        private const val TAG: String = "UseLocationActivity"
        const val USE_LOCATION_LEGACY_EXTRA_KEY_IS_NEED_TO_SWITCH_BAR = "USE_LOCATION_LEGACY_EXTRA_KEY_IS_NEED_TO_SWITCH_BAR"
    }
}
