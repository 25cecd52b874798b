/*
 * Decides whether an accessory fits a client's filter: the service id list narrows first, then the
 * match type chooses the test.
 */
package com.samsung.android.mateagentsvc.client;

import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.List;

abstract class ClientMatcher {
    final ClientContext context;

    ClientMatcher(ClientContext context) {
        this.context = context;
    }

    // An empty service id list matches every service
    final boolean matches(int type, List<Integer> serviceIds, MateData data) {
        boolean matched;
        if (serviceIds == null || serviceIds.size() == 0 || serviceIds.contains(data.mServiceId)) {
            // Type 1 matches anything, type 2 needs isOtherValid, type 3 also needs an active
            // setup wizard in the model, and type 4 needs isType2. Any other type matches nothing.
            // For example, type 3 with no model never matches.
            switch (type) {
                default:
                    matched = false;
                    break;
                case 1:
                    matched = true;
                    break;
                case 2:
                    matched = MateData.isOtherValid(data.type);
                    break;
                case 3:
                    DatabaseManager model = this.context.getModel();
                    matched = MateData.isOtherValid(data.type) && model != null && model.isSetupWizardActive(data.mServiceId, data.serialNo);
                    break;
                case 4:
                    matched = MateData.isType2(data.type);
            }
        } else {
            matched = false;
        }

        Logger2.logDebug("FslBaseClient", "isMatched returns %s / type %d", matched, type);
        return matched;
    }
}
