/*
 * Sends an explicit broadcast to one fixed receiver component in another package to report an
 * accessory state change. The caller gives the accessory id as hex text. The type and state
 * default to 1 and 1001 unless the caller overrides them.
 */
package com.samsung.android.mateagent.accessory

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.samsung.android.matecommon.library.util.Logger2
import com.samsung.android.matecommon.library.util.StringUtil

class AccessoryStateNotifier {
    companion object {

        fun sendBroadcastToKes(context: Context, accessoryId: String, accessoryType: Int = 1, accessoryState: Int = 1001) {
            val intent = Intent()
            // Because the component is set, this intent goes only to that one receiver.
            intent.setComponent(ComponentName("com.sec.enterprise.knox.cloudmdm.smdms", "com.sec.enterprise.knox.cloudmdm.smdms.core.AccessoryStateChangeReceiver"))
            // The id is sent as bytes converted from its hex text, not as the string.
            intent.putExtra("accessoryUid", StringUtil.hexToBytes(accessoryId))
            intent.putExtra("accessoryType", accessoryType)
            intent.putExtra("accessoryState", accessoryState)
            intent.putExtra("from", "com.samsung.android.mateagent")

            Logger2.print("KESUtil", "Send Broadcast to KES")
            context.sendBroadcast(intent)
        }
    }
}
