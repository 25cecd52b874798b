/*
 * Binder callback stub that the remote service calls into. executeAction picks a branch by the
 * runtime type of the wrapped target, unpacks the Bundle arguments and calls the matching FsAction
 * method. The boolean result comes back synchronously as resultBoolean in a new Bundle. An action
 * code that no branch handles, or a target that implements neither interface, yields false.
 */
package com.samsung.android.sdk.friends.action;

import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.mateservice.IAgentServiceCallback;
import com.samsung.android.sdk.friends.util.FslLog;

/**
 * AIDL-Skeleton interface implementation. 동기식으로 return값을 제공하기 위함.
 *
 */
public final class ActionExecutor<T> extends IAgentServiceCallback.Stub {
    private final T target;

    private ActionExecutor(T target) {
        this.target = target;
    }

    /**
     * Accepts only FsAction implementations; the returned raw type is what FsManager.create turns
     * into a binder for FriendsServiceClient.
     */
    public static <T extends FsAction> ActionExecutor of(T target) {
        return new ActionExecutor<>(target);
    }

    /**
     * As an AIDL stub method this runs on a binder thread, so targets should return quickly;
     * FslManagerImpl does this by posting the work and returning the post result.
     */
    @Override public final Bundle executeAction(int action, Bundle params) throws RemoteException {
        FslLog.debug("ActionFsExecute", "[start] executeAction action(0x%x)", action);
        boolean result = false;
        // ResourceAction is tested first, so a target implementing both interfaces only ever
        // receives resource actions.
        if (target instanceof FsAction.ResourceAction) {
            FsAction.ResourceAction executor = (FsAction.ResourceAction) target;
            switch (action) {
                case 8519937:
                {
                    // define act|params
                    int subAction = params.getInt("paramInt0");

                    // Bundle.getInt returns 0 for a missing key, so an absent paramInt0 takes the
                    // requestResource branch.
                    if (subAction == 16) {
                        String paramStrA1[] = params.getStringArray("paramStrA0");
                        String paramStrA2[] = params.getStringArray("paramStrA1");

                        result = executor.requestResourceList();
                    } else {
                        String cpSvcId = params.getString("cpSvcId");
                        String resourcesId = params.getString("resourceId");

                        result = executor.requestResource();
                    }
                }
                break;

                case 8519938: {
                    // define act|params
                    String resourcesId = params.getString("resourceId");
                    String tokenInfo = params.getString("resourceToken");
                    long timeMilliSec = params.getLong("timeMilliSec");

                    int responseCode = params.getInt("responseCode", -1);
                    result = executor.verifyResourceToken();
                }
                break;
                case 8519939: {
                    // define act|params
                    String resourcesId = params.getString("resourceId");
                    long timeMilliSec = params.getLong("timeMilliSec");

                    int responseCode = params.getInt("responseCode", -1);
                    result = executor.notifyResourceTimeout();
                }
                break;
                case 8519940: {
                    // define act|params
                    int subAction = params.getInt("subAction", -1);
                    String resourcesId = params.getString("resourceId");
                    String arrayKey[] = params.getStringArray("arrayKey");
                    String arrayValue[] = params.getStringArray("arrayValue");

                    int responseCode = params.getInt("responseCode", -1);
                    result = executor.setResourceData();
                }
                break;
                case 8519941: {
                    // Just cancel
                    int subAction = params.getInt("paramInt0");
                    result = executor.cancelResource();
                }
                break;
            }
        } else if (target instanceof FsAction.RegistrationAction) {
            FsAction.RegistrationAction executor = (FsAction.RegistrationAction) target;
            if (action == 8520193) {
                // Arguments are positional: paramStr0 is the first parameter, paramInt2 the eighth
                // (event) and paramInt3 the ninth; missing keys arrive as null, 0 or 0L.
                result = executor.registerResource(
                    params.getString("paramStr0"),
                    params.getInt("paramInt0"),
                    params.getInt("paramInt1"),
                    params.getString("paramStr1"),
                    params.getString("paramStr2"),
                    params.getString("paramStr3"),
                    params.getLong("paramLong0"),
                    params.getInt("paramInt2"),
                    params.getInt("paramInt3"));
            } else if(action == 8520195) {
                // paramInt0 is forwarded as is; FslManagerImpl hands it to its listener as an
                // error code.
                result = executor.unregisterResource(params.getInt("paramInt0"));
            }
        }
        FslLog.debug("ActionFsExecute", "[end] executeAction action(0x%x) ret(%s)", action, result);
        // A fresh Bundle is built on every call, so an unmatched action returns false rather than
        // throwing.
        Bundle b = new Bundle();
        b.putBoolean("resultBoolean", result);
        return b;
    }
}
