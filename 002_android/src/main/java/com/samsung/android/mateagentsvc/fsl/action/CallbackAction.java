/*
 * Registers and unregisters client callbacks sent as binders under svcCb. Registration identifies
 * the caller by its Binder pid and requires that pid to map to exactly one package. It admits the
 * caller when the package is exempt in PackageRegistry or isAvailable is true, and the client
 * manager then stores the callback with a CallbackFilter. Unregistration removes the callback from
 * the client manager's callback list.
 */
package com.samsung.android.mateagentsvc.fsl.action;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.samsung.android.mateagentsvc.client.CallbackFilter;
import com.samsung.android.mateagentsvc.client.ClientDelegate;
import com.samsung.android.mateagentsvc.client.ClientManager;
import com.samsung.android.mateagentsvc.client.PackageRegistry;
import com.samsung.android.mateservice.IAgentServiceCallback;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.ListUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.ProcessUtil;

import java.util.List;

public final class CallbackAction extends ClientDelegate {

    @Override
    public final Bundle execute(Bundle inBundle, int api, int action) {
        Bundle resultBundle = null;
        boolean success = true;
        switch (action) {
            case 2490625: {
                Logger2.logDebug("FslActionCallback", "register callback");
                // Result codes in paramInt0: 0 means registered and 9 means refused by the
                // availability check. 6 covers every other failure, including bad parameters, a
                // pid with no package or several packages, and a null bundle from registerClient.
                int returnValue = 6;
                String targetPackage = null;
                // Read during the incoming call, so it identifies the process that sent this
                // request.
                int pid = Binder.getCallingPid();
                IBinder binder = inBundle.getBinder("svcCb");
                int serverVersion = inBundle.getInt("paramInt0", 0);
                List<Integer> serviceFilter = ListUtil.toIntegerList(inBundle.getIntArray("paramIntA0"));
                // A missing binder or a server version of 0 fails with 6 without touching the
                // client manager.
                if (binder == null || serverVersion == 0) {
                    Logger2.logWarnNoFile("FslActionCallback", "wrong parameters %s %s", binder, serverVersion);
                } else {
                    long now = System.currentTimeMillis();
                    String[] packages = ProcessUtil.getPackageList(getContext(), pid);
                    // A pid with no package list, or with several packages, cannot be tied to one
                    // name and is refused.
                    if (packages != null && packages.length == 1) {
                        targetPackage = packages[0];
                        // Exempt packages are admitted even when isAvailable is false.
                        if (PackageRegistry.isExemptPackage(targetPackage) || isAvailable()) {
                            ClientManager clientManager = getClientManager();
                            IAgentServiceCallback agentServiceCallback = IAgentServiceCallback.Stub.asInterface(binder);
                            // The filter records the pid, the package, the server version, the
                            // registration time and the optional service id list from paramIntA0.
                            CallbackFilter callbackFilter = new CallbackFilter(pid, targetPackage, serverVersion, now, serviceFilter);
                            resultBundle = clientManager.registerClient(agentServiceCallback, callbackFilter);
                            if (resultBundle == null) {
                                returnValue = 6;
                            } else {
                                Logger2.logDebug("FslActionCallback", "registered pid[%d] pkg[%s]", pid, targetPackage);
                                returnValue = 0;
                            }
                        } else {
                            Logger2.logWarnNoFile("FslActionCallback", "legal is not agreed");
                            returnValue = 9;
                            release();
                        }
                    } else {
                        Logger2.logWarnNoFile("FslActionCallback", "pid[%d] has multiple packages: %d", pid, packages != null ? packages.length : 0);
                        if (Logger2.isVerboseEnabled() && packages != null) {
                            int length = packages.length;
                            int i = 0;
                            while (i < length) {
                                Logger2.logVerbose("FslActionCallback", "- pkgName: " + packages[i]);
                                i++;
                            }
                        }
                    }
                }
                // A bundle is returned for every registration attempt, so the caller can always
                // read the code.
                if (resultBundle == null) {
                    resultBundle = new BundleBuilder().bundle;
                }
                resultBundle.putInt("paramInt0", returnValue);
                if (returnValue != 0) {
                    Logger2.logWarnNoFile("FslActionCallback", "failed to register a client. pid[%d] pkg[%s]", pid, Logger2.abbreviateString(targetPackage));
                }
                break;
            }
            case 2490626: {
                Logger2.logDebug("FslActionCallback", "unregister callback");
                IAgentServiceCallback agentServiceCallback = IAgentServiceCallback.Stub.asInterface(inBundle.getBinder("svcCb"));
                // Returns false when the callback was not registered, and that is answered as a
                // failed result.
                if (!getClientManager().callbacks.unregister(agentServiceCallback)) {
                    Logger2.logErrorNoFile("FslClientMgr", "failed to unregister a client callback");
                    success = false;
                }
                resultBundle = BundleBuilder.createResult(success);
                break;
            }
            default:
                break;
        }
        return resultBundle;
    }

}
