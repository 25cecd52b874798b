/*
 * Two callback contracts that ActionExecutor drives from remote calls: registration events that
 * change the accessory list, and resource requests that take no arguments. Each boolean result
 * goes back to the service as resultBoolean.
 */
package com.samsung.android.sdk.friends.action;

public interface FsAction {

    interface RegistrationAction extends FsAction {
        boolean registerResource(String cpId, int apiVersion, int serviceId, String serialNumber, String token, String queueData, long timestamp, int event, int congestion);
        boolean unregisterResource(int event);
    }

    interface ResourceAction extends FsAction {
        boolean requestResourceList();
        boolean requestResource();
        boolean verifyResourceToken();
        boolean setResourceData();
        boolean notifyResourceTimeout();
        boolean cancelResource();
    }
}
