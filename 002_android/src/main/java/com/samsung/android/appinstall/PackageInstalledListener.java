/*
 * Receives a package name and numeric install result from AppInstaller.
 */
package com.samsung.android.appinstall;

public interface PackageInstalledListener {
    void packageInstalled(String packageName, int result);
}
