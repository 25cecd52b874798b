/*
 * Version thresholds for the theme service. The proxy compares the reported version with
 * version5_1 and version8_0 to choose a platform.
 */
package com.samsung.android.mateagent.contentLoading.theme;

import com.samsung.android.matecommon.library.util.Version;

public interface ThemeVersions {
    Version version5_0 = new Version("5.0.0.0");
    Version version5_1 = new Version("5.1.0.0");
    Version version6_0 = new Version("6.0.0.0");
    Version version6_1 = new Version("6.1.0.0");
    Version version7_0 = new Version("7.0.0.0");
    Version version7_1 = new Version("7.0.1.0");
    Version version8_0 = new Version("8.0.0.0");
    Version version8_1 = new Version("8.0.1.0");
}
