/*
 * Reports removed accessories by pairing the accessory id array ("paramStrA1") with the serial
 * number array ("paramStrA2") and passing both lists to the broadcaster's state-change notice with
 * code 16.
 */
package com.samsung.android.mateagentsvc.accessory.handler;

import android.os.Bundle;

import com.samsung.android.mateagentsvc.accessory2.ForwardingContext;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.ListUtil;
import com.samsung.android.matecommon.library.util.Logger2;

public final class AccessoryFailHandler extends ForwardingContext {
    @Override
    public final Bundle execute(Bundle params, int arg1, int arg2) {
        Logger2.logDebug("ActionServiceRemoved", "handleServiceRemoved");
        String[] accessoryIdArray = params.getStringArray("paramStrA1");
        String[] serialNoArray = params.getStringArray("paramStrA2");
        int size;
        // Both arrays must be non-empty and of equal length
        if ((size = ListUtil.sizeOf(accessoryIdArray)) > 0 && size == ListUtil.sizeOf(serialNoArray)) {
            // The serial numbers go first and the accessory ids second.
            this.getBroadcaster().notifyStateChanged(ListUtil.asList(serialNoArray), ListUtil.asList(accessoryIdArray), 16);
        }
        // The result is true even when the arrays are empty or mismatched and nothing was sent.
        return BundleBuilder.createResult(true);
    }
}
