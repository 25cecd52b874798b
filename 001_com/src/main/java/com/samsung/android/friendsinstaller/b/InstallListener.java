package com.samsung.android.friendsinstaller.b;

/**
 * Callback to listen for package installation state.
 */
interface InstallListener {

    /**
     * Installer calls this when package installation is completed, regardless of succeeded or
     * failed.
     *
     * @param packageName the package name of the installed app.
     * @param returnCode  the result of installation: 1 if succeeded, otherwise an error code.
     */
    void onPackageInstalled(String packageName, int returnCode);
}
