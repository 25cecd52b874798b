/*
 * Sends each click to the presenter's delete-service handler, doing nothing when the presenter is
 * null.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.view.View

class ResetClickListener(
    private val fragment: ServiceInformationLegacyFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.presenter?.onDeleteServiceClicked()
    }
}
