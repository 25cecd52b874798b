/*
 * Holds the fragment that this package's dialog listeners call back into, and captures that
 * fragment's context when it is built.
 */
package com.samsung.android.mateagent.setting.serviceinformation

import android.content.Context
import com.samsung.android.matecommon.library.util.Logger

class ServiceInformationDialogOpenHelper(mFragment: ServiceInformationFragment) {
    private var mContext: Context?
    var fragment: ServiceInformationFragment

    /**
     * The interface Service information dialog event listener.
     */
    interface ServiceInformationDialogEventListener

    private val mLogUtil: Logger

    init {
        mLogUtil = Logger()

        mContext = mFragment.getContext()
        // The fragment is a public var, so the listeners call whichever fragment is set when a
        // dialog event arrives.
        this.fragment = mFragment
    }

    companion object
}
