/*
 * Logs the paramBool0 flag, then posts a task and replies with the posting result; a null bundle
 * gets null. The task sends action 3 to client services, but only when the database lists setup
 * wizard service ids.
 */
package com.samsung.android.mateagentsvc.fsl.action;

import android.os.Bundle;

import com.samsung.android.mateagentsvc.client.ClientDelegate;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

public final class LegalAgreedAction extends ClientDelegate {

    @Override
    public final Bundle execute(Bundle inBundle, int api, int action) {
        if (inBundle == null) {
            return null;
        }
        boolean hasAgreed = inBundle.getBoolean("paramBool0", false);
        Logger2.logDebug("FslActionLegalAgreed", "execute " + hasAgreed);
        return BundleBuilder.createResult(getStatus().postTaskDelayed(() -> notifyLegalAgreementChanged(), 0L));
    }

    private void notifyLegalAgreementChanged() {
        DatabaseManager db = getModel();
        if (db == null || db.getSetupWizardServiceIds().size() <= 0) {
            Logger2.logDebug("FslActionLegalAgreed", "no need to call sendLegalAgreementChanged()");
        } else {
            // Flags 0 skips the registry's mask filter, and action 3 carries no payload beyond the
            // common extras.
            getUnregisterAction().sendToClientService(3, null, null, null, 0, 0);
        }
    }
}
