/*
 * Registers a client's callback binder for a list of service ids. It resolves the caller's package
 * from the Binder calling pid and requires exactly one package, a non-null "svcCb" binder and a
 * non-empty "arrayCpSvcId" array. It then checks, in order, feature enablement, the per-package
 * client limit, client-info creation and a valid duid, and only then hands the callback to the
 * broadcaster. Success returns the broadcaster's bundle; every failure returns a bundle holding
 * only an error code under "paramInt0".
 */
package com.samsung.android.mateagentsvc.accessory.handler;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.samsung.android.mateagentsvc.accessory2.FshClientManager;
import com.samsung.android.mateagentsvc.accessory2.ForwardingContext;
import com.samsung.android.mateservice.IAgentServiceCallback;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.ListUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.ProcessUtil;

import java.util.Arrays;

/**
 * Requests to register callback
 */
public final class ActionRegisterCallback extends ForwardingContext {

    @Override
    public Bundle execute(Bundle params, int serviceId, int pid) {
        if (params == null) {
            Logger2.info("ActionRegisterCallback", "wrong parameter");
            return null;
        }
        Logger2.info("ActionRegisterCallback", "execute");

        int callingPid = Binder.getCallingPid();

        // 6 is the code reported when the package or parameter checks fail, and also when
        // registerCallback returns null, because no later branch overwrites it in those cases.
        int errorCode = 6;
        Bundle bundle = null;
        String pkgName = null;

        String[] pkgNames = ProcessUtil.getPackageList(getContext(), callingPid);
        // A pid that maps to no package or to several packages is refused, leaving pkgName null
        // and code 6.
        if (pkgNames != null && pkgNames.length == 1) {
            pkgName = pkgNames[0];
            IBinder binderCb = params.getBinder("svcCb");
            String[] cpSvcIds = params.getStringArray("arrayCpSvcId");
            // ListUtil.sizeOf gives the length used in the check and in the error log, so an empty
            // array is refused the same way as a missing one.
            int count = ListUtil.sizeOf(cpSvcIds);
            if (binderCb != null && cpSvcIds != null && count > 0) {
                Logger2.info("ActionRegisterCallback", "requested pkgName [%s]", pkgName);
                if (Logger2.isVerboseEnabled() && !Logger2.isShipBuild()) {
                    for (String s : cpSvcIds) {
                        Logger2.info("ActionRegisterCallback", "- requested cpSvcId [%s]", s);
                    }
                }

                // When the feature is off, nothing is registered; code 9 is returned and
                // notifyReset() is called.
                if (!isFeatureEnabled()) {
                    Logger2.error("ActionRegisterCallback", "legal is not agreed");
                    errorCode = 9;
                    notifyReset();
                } else {
                    FshClientManager dispatcher = getBroadcaster();
                    // The limit is checked per package name before any client info is built, so a
                    // package at its limit gets code 7.
                    if (dispatcher.hasMaxClients(pkgName)) {
                        errorCode = 7;
                    } else {
                        // The client info records uid, pid, the current time, the package and the
                        // requested ids; a null result means the request was not granted and gives
                        // code 2.
                        Object[] statEvent = dispatcher.createClientInfo(Binder.getCallingUid(), callingPid, System.currentTimeMillis(), pkgName, Arrays
                                .asList(cpSvcIds));
                        if (statEvent == null) {
                            Logger2.error("ActionRegisterCallback", "not granted");
                            errorCode = 2;
                        } else {
                            // Even after the grant succeeds, registration needs a valid duid from
                            // the service info; otherwise code 8 is returned.
                            if (getServiceInfo().hasValidDuid()) {
                                bundle = dispatcher.registerCallback(
                                        IAgentServiceCallback.Stub.asInterface(binderCb), statEvent);
                                if (bundle != null) {
                                    errorCode = 0;
                                }
                            } else {
                                Logger2.error("ActionRegisterCallback", "invalid duid - required service reinstall");
                                errorCode = 8;
                            }
                        }
                    }
                }
            } else {
                Logger2.error("ActionRegisterCallback", "wrong parameters %s %s %d", binderCb, cpSvcIds, count);
            }
        } else {
            Logger2.error("ActionRegisterCallback", "pid[%d] has multiple packages:%d", callingPid, (pkgNames == null ? 0 : pkgNames.length));
            if (Logger2.isDebugEnabled() && pkgNames != null) {
                for (String pkg : pkgNames) {
                    Logger2.debug("ActionRegisterCallback", "- pkgName: " + pkg);
                }
            }
        }

        // Only a non-null bundle from registerCallback counts as success; any other path ends here
        // with the error code from the last check reached.
        if (bundle == null) {
            Logger2.error("ActionRegisterCallback", "failed to register a client errorCode[0x%x], pid[%d], pkg[%s]", errorCode, callingPid, pkgName);
            bundle = new BundleBuilder().putInt("paramInt0", errorCode).bundle;
        } else {
            Logger2.info("ActionRegisterCallback", "registered pid[%d], pkg[%s]", callingPid, pkgName);
        }

        return bundle;
    }
}
