package com.samsung.android.mateagentsvc.condition;

import android.os.Bundle;

import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.ListUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.service.client.SecureStore;

import java.util.List;

public final class DispatchedAccessory {

    private static final String TAG = "DispatchedAccessory";

    public static boolean updateDispatchedAccessory(SecureStore secureStore, boolean add, int svcId) {
        if (MateData.isValidServiceId(svcId) && secureStore != null) {
            boolean updated = false;
            List<Integer> svcIds = getDispatchedAccessory(secureStore);
            if (svcIds != null) {
                boolean exists = svcIds.contains(svcId);
                if (add) {
                    if (!exists)
                        updated = svcIds.add(svcId);
                } else {
                    if (exists)
                        updated = svcIds.remove((Integer) svcId);
                }
                if (updated) {
                    if (svcIds != null) {
                        if (svcIds.size() == 0)
                            secureStore.clearClientState("seirossecca");
                        else {
                            secureStore.setClientState("seirossecca",
                                    new BundleBuilder().putIntArray("arraySvcIds", ListUtil.toIntArray(svcIds)).bundle);
                        }
                    }
                } else
                    Logger2.logWarnNoFile(TAG, "updateDispatchedAccessory - no updated");
            }
            return updated;
        }
        Logger2.logErrorNoFile(TAG, "updateDispatchedAccessory - wrong param %s %s %d", secureStore, add, Logger2.maskCode(svcId));
        return false;
    }

    public static List<Integer> getDispatchedAccessory(SecureStore secureStore) {
        if (secureStore == null) {
            Logger2.logWarnNoFile(TAG, "getDispatchedAccessory - wrong param");
            return null;
        }
        Bundle bundle = secureStore.getClientState("seirossecca");
        return ListUtil.toIntegerList(bundle != null ? bundle.getIntArray("arraySvcIds") : null);
    }
}
