/*
 * Holds which runtime permissions the legal step still needs, plus a request to check them; it is
 * posted on the event bus and adopted by the presenter.
 */
package com.samsung.android.mateagent.setup.wizard.legal;

public class LegalState {

    public boolean needStoragePermission = false;
    public boolean needPhonePermission = false;
    public boolean needLocationPermission = false;
    public boolean checkPermission = false;

    /**
     * True if any of the three permission needs is set; checkPermission plays no part.
     */
    public boolean isPermissionRequired() {
        return needStoragePermission || needLocationPermission || needPhonePermission;
    }

    @Override
    public String toString() {
        return "LegalState\n" +
                " - isNeedStoragePermission: " + needStoragePermission + "\n" +
                " - isNeedPhonePermission: " + needPhonePermission + "\n" +
                " - isNeedLocationPermission: " + needLocationPermission + "\n" +
                " - isCheckPermission: " + checkPermission;
    }
}
