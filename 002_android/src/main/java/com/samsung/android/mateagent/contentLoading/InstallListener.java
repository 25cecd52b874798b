package com.samsung.android.mateagent.contentLoading;

/**
 * Callbacks for installing contents
 */
public interface InstallListener
{
    /**
     * Notify Successful install is done.
     * @param pkg package name of installed target
     */
    void onInstalled(final String pkg);

    /**
     * Notify a failed install; failureReason is an installer return code or a local error code.
     */
    void onInstallFailed(final String pkg, final int failureReason);

    /** Notify starting of install*/
    void onInstallStart();
}
