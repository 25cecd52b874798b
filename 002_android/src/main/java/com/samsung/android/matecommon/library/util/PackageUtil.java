/*
 * Wraps PackageManager and ActivityManager queries: running services, version names and codes,
 * installed and enabled state, labels and signing certificates. It also parses and compares dotted
 * version strings and runs a start-up step that records the app's version code in shared
 * preferences and enables a plug-in component. Most failures turn into a default result such as
 * null, 0, "0.0.0" or false instead of an exception.
 */
package com.samsung.android.matecommon.library.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

public final class PackageUtil {
    /**
     * Passing Integer.MAX_VALUE lists every running service without a cap. The class name must
     * match exactly, and the owning package is not checked.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (className.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getPackageName(Context context, boolean useBase) {
        // Reads the version name of the agent package and shortens it to its first two
        // dot-separated parts. Example: "3.1.05" gives "3.1", and an agent that is not installed
        // yields "0.0.0" and so "0.0".
        String mateAgentVersionName = PackageUtil.getVersionName(context, "com.samsung.android.mateagent");
        return getBasePackageName(mateAgentVersionName, true);
    }

    /**
     * Keeps only the first two dot-separated tokens when there are more than two. Example: "a.b.c"
     * gives "a.b". null, two or fewer tokens, or useBase false return the input unchanged.
     */
    public static String getBasePackageName(String packageName, boolean useBase) {
        if (packageName == null || !useBase) {
            return packageName;
        }
        String[] tokens = packageName.split("\\.");
        if (tokens.length > 2) packageName = tokens[0] + '.' + tokens[1];
        return packageName;
    }

    /**
     * Splits on '.' or '-' and fills a four-slot array. Missing slots stay 0, and empty or
     * non-numeric tokens become 0. Example: "1.2-beta" gives [1,2,0,0]. A null version, or one
     * made only of separators, returns null.
     */
    private static int[] parseVersionParts(String version) {
        String[] tokens = null;
        if (version != null) {
            tokens = version.split("\\.|-");
        }

        if (tokens == null || tokens.length <= 0) {
            Logger2.logErrorNoFile("PackageUtil", "getVersionNameValues wrong versionName[%s]", version);
            return null;
        }

        int[] versionValues = new int[4];
        for (int i = 0; i < versionValues.length && i < tokens.length; i++) {
            if (TextUtils.isEmpty(tokens[i])) {
                tokens[i] = "0";
            }
            try {
                versionValues[i] = Integer.parseInt(tokens[i]);
            } catch (NumberFormatException e) {
                Logger2.logErrorNoFile("PackageUtil", "getVersionNameValues exception versionName[%s]", version);
                versionValues[i] = 0;
            }
        }
        return versionValues;
    }


    /**
     * The sign is reversed from Comparable: -1 means version1 is greater, 1 means it is smaller,
     * and 0 means the compared parts are equal or either string could not be parsed. Example:
     * "2.0" against "1.9" with count 2 returns -1 at index 0. versionTokenCount must not exceed 4,
     * the size of the parsed arrays.
     */
    public static int compareVersion(String version1, String version2, int versionTokenCount) {
        int[] ver1 = parseVersionParts(version1);
        int[] ver2 = parseVersionParts(version2);

        if (ver1 == null || ver2 == null) {
            Logger2.logVerbose("PackageUtil", "ver1 : %s, ver2 : %s", version1, version2);
            return 0;
        }

        for (int index = 0; index < versionTokenCount; index++) {
            if (ver1[index] > ver2[index]) {
                return -1;
            }
            if (ver1[index] != ver2[index]) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Falls back to "0.0.0" when context is null or the lookup throws.
     */
    public static String getVersionName(Context context, String packageName) {
        if (context != null) {
            try {
                PackageInfo pakInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                return pakInfo.versionName;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return "0.0.0";
    }

    public static int getVersionCode(Context context, String packageName) {
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo pakInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return pakInfo.versionCode;
        } catch (Throwable throwable) {
            return 0;
        }
    }

    /**
     * From Android P on, returns the full long version code; on older releases it returns the int
     * versionCode widened to long. Any failure gives 0.
     */
    public static long getLongVersionCode(Context context, String packageName) {
        if (context == null) {
            Logger2.logVerbose("PackageUtil", "Can't read version code because context is null");
            return 0L;
        }

        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            }
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException packageManagerNotFound) {
            Logger2.logVerbose("PackageUtil", "NameNotFoundException occurred");
            packageManagerNotFound.printStackTrace();
            return 0L;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static boolean isInstalled(Context context, String packageName) { return isPackageInstalled(context, packageName); }

    /**
     * True whenever getApplicationInfo succeeds, so a disabled package still counts as installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * False when the package is missing; otherwise the result reflects the application's enabled
     * flag.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logVerbose("PackageUtil", "Package %s is not installed", packageName);
            return false;
        }
        if (applicationInfo == null) {
            Logger2.logVerbose("PackageUtil", "Package %s does not have application info", packageName);
            return false;
        }
        boolean enabled = applicationInfo.enabled;
        Logger2.logVerbose("PackageUtil", "Package %s enabled : %s", packageName, enabled);
        return enabled;
    }

    /**
     * Needs a non-null context. Returns 0 and logs a warning when the package is not found.
     */
    public static int getVersionCodeSafe(Context context, String packageName) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logWarnNoFile("PackageUtil", e.toString());
        }
        return versionCode;
    }

    public static String getAppLabel(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }
            ApplicationInfo app = packageManager.getApplicationInfo(packageName, 0);
            if (app == null) {
                return null;
            }
            CharSequence seq = packageManager.getApplicationLabel(app);
            return seq == null ? null : seq.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logWarnNoFile("PackageUtil", e.toString());
            return null;
        }
    }

    /**
     * From Android P on, returns the APK content signers from signingInfo; older releases use the
     * signatures field. Returns null when the package is not found.
     */
    public static Signature[] getSigningCertificates(Context context, String packageName) {
        final Signature[] signingCerts;
        final PackageManager pm = context.getPackageManager();
        try {
            Logger2.logVerbose("PackageUtil", "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                signingCerts = pkgInfo.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo pkgInfo = pm.getPackageInfo(packageName,  PackageManager.GET_SIGNATURES);
                signingCerts = pkgInfo.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logWarnNoFile("PackageUtil", e.toString());
            return null;
        }
        return signingCerts;
    }

    /**
     * Run at start-up once accessories are registered. The agent's version code is compared with
     * the one seen last time (kept in the "package_updates" preferences) and a change is logged;
     * then the system UI lock plug-in, which the manifest declares disabled, is enabled, so a new
     * install or an update that reset it gets it back.
     */
    public static void checkPackageUpdates(Context context) {
        // On the first run no stored code exists, so previous is -1; the change is then logged and
        // stored, and later runs log only when the code differs. The plug-in is enabled on every
        // call, whether or not the version changed.
        String packageName = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences("package_updates", Context.MODE_PRIVATE);
        long current = getLongVersionCode(context, packageName);
        long previous = prefs.getLong(packageName, -1L);
        if (previous != current) {
            Logger2.logInfoNoFile("PackageUtil", "package updated: %d -> %d", previous, current);
            prefs.edit().putLong(packageName, current).apply();
        }
        enableFriendsPlugin(context);
    }

    /**
     * The component name is built from the app's own package. The state is written only when it is
     * not already ENABLED, so the manifest's default state also gets switched on, and
     * DONT_KILL_APP keeps the running process alive.
     */
    public static void enableFriendsPlugin(Context context) {
        final PackageManager pm = context.getPackageManager();
        final ComponentName cn = new ComponentName(context.getPackageName(),
                context.getPackageName() + ".lockscreen.plugin.FriendsPluginImplQ");
        if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED != pm.getComponentEnabledSetting(cn)) {
            pm.setComponentEnabledSetting(
                    cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );
        }
    }
}
