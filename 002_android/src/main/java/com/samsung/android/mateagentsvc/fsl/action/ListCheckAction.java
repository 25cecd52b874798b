/*
 * Checks or applies the string in paramStr0 through the SecureStore given at construction,
 * choosing the operation by action code, and answers with a boolean result.
 */
package com.samsung.android.mateagentsvc.fsl.action;

import android.os.Bundle;

import com.samsung.android.mateagentsvc.client.ClientDelegate;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.service.client.SecureStore;

import java.util.List;

public final class ListCheckAction extends ClientDelegate {
    private final SecureStore checker;

    public ListCheckAction(SecureStore checker) {
        this.checker = checker;
    }

    @Override
    public final Bundle execute(Bundle inBundle, int api, int action) {
        String tokenBlob = inBundle.getString("paramStr0");
        boolean res = false;
        // A missing string, or an action code not listed below, answers false.
        if (tokenBlob != null) {
            List<String> paramList;
            switch (action) {
                case 2490640:
                    // A membership test only: the string must equal an entry in the store's
                    // parameter list, and a null list answers false.
                    paramList = this.checker.getParamList();
                    if (paramList != null && paramList.contains(tokenBlob)) {
                        res = true;
                    }
                    break;
                case 2490650:
                    res = this.checker.applyStringWithFlag(tokenBlob);
                    break;
                case 2490633:
                    res = this.checker.applyString(tokenBlob);
                    break;
            }
        }
        return BundleBuilder.createResult(res);
    }
}
