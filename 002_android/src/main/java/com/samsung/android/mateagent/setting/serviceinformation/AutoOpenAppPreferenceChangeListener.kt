/*
 * Forwards a toggle of the auto-open switch preference to the fragment's presenter and always
 * accepts the change.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat

internal class AutoOpenAppPreferenceChangeListener(
    private val switchPreference: SwitchPreferenceCompat,
    private val fragment: ServiceInformationFragment,
    private val isMasterChecked: Boolean
) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        fragment.presenter!!.let {
            // The listener runs before the preference stores newValue, so inverting isChecked
            // gives the new state; e.g. an unchecked switch yields enable = true. The !! throws if
            // presenter is null.
            val enable = !switchPreference.isChecked
            it.onOptionSwitchChanged(enable)
        }
        return true
    }
}
