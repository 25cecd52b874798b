package com.samsung.android.mateagent.kes

import android.content.Context
import com.samsung.android.knox.sdk.kesw.enrollment.callback.a
import com.samsung.android.matecommon.library.util.Logger

class KesUpdateHelper(context: Context): a {
    /** 생성자 및 변수 **/
    var mContext: Context = context.applicationContext

    private val mLogUtil:Logger = Logger()

    var listener: UpdateListener?=null

    companion object {
        private const val TAG = "KesUpdateHelper"
        private const val RESULT_CODE_UPDATED = 200

        @Volatile
        private var instance: KesUpdateHelper? = null
        fun getInstance(context: Context): KesUpdateHelper{
            if(instance == null){
                synchronized(this){
                    if(instance == null){
                        instance = KesUpdateHelper(context)
                    }
                }
            }
            // Non-null here because the block above assigns instance whenever it was null, and it
            // is never reset.
            return instance!!
        }
    }


    interface UpdateListener {
        fun onHrefChanged(code: Int, href: String?)
    }


    /**
     * Callback for an updated KES href; only the URL length is logged, and listeners get code 200.
     */
    override fun aI(url: String) {
        Logger.d(TAG, "onKESHrefUpdated ${url.length}")
        listener?.onHrefChanged(RESULT_CODE_UPDATED, url)
    }



}
