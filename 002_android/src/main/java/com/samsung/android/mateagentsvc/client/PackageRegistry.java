/*
 * Keeps a fixed static table of client package names, each with a per-package intent count, a type
 * mask and an exempt flag, and answers lookups over it. FslServiceManager uses getPackageInfos and
 * getPackageCount to choose which installed packages to target and how many of their services to
 * start.
 */
package com.samsung.android.mateagentsvc.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

public final class PackageRegistry {
    /**
     * One key maps to null. Lookups treat it as count 0 and not exempt, but isKnownPackage still
     * reports it.
     */
    private static final ArrayMap<String, PackageEntry> packageTable = new ArrayMap();

    static final class PackageEntry {
        boolean exempt;
        int maxCount;
        int typeMask;

        /**
         * The second and last arguments are ignored. typeMask is always 31 (bits 1, 2, 4, 8 and
         * 16), so an entry passes any mask test whose expectedType shares one of those bits, such
         * as 16.
         */
        PackageEntry(int givenMaxCount, int unused, boolean givenExempt, byte b) {
            this(givenMaxCount, 31, givenExempt);
        }

        private PackageEntry(int givenMaxCount, int givenTypeMask, boolean givenExempt) {
            this.maxCount = givenMaxCount;
            this.typeMask = givenTypeMask;
            this.exempt = givenExempt;
        }
    }

    /**
     * An expectedType of 0 skips the mask test. Packages that are not installed throw
     * NameNotFoundException and are left out. Each result is fetched with its services and
     * metadata, which the caller reads.
     */
    static List<PackageInfo> getPackageInfos(Context context, int expectedType) {
        List<PackageInfo> packageList = new ArrayList();
        PackageManager pm = context.getPackageManager();
        for (String pkgName : packageTable.keySet()) {
            try {
                if (getPackageCount(pkgName) > 0) {
                    if (expectedType != 0) {
                        PackageEntry entry = packageTable.get(pkgName);
                        if (!(entry != null && (entry.typeMask & expectedType) != 0)) {
                            continue;
                        }
                    }
                    // GET_SERVICES | GET_META_DATA
                    packageList.add(pm.getPackageInfo(pkgName, 4 | 128));
                }
            } catch (PackageManager.NameNotFoundException notFound) {
            }
        }
        return packageList;
    }

    static int getPackageCount(String pkgName) {
        PackageEntry packageEntry = packageTable.get(pkgName);
        if (packageEntry != null) {
            return packageEntry.maxCount;
        }
        return 0;
    }

    public static boolean isKnownPackage(String pkgName) {
        return packageTable.containsKey(pkgName);
    }

    /**
     * One hard-coded name is always exempt, even though its table entry is null.
     */
    public static boolean isExemptPackage(String pkgName) {
        boolean z = true;
        if ("com.samsung.android.mateagent".equals(pkgName)) {
            return true;
        }
        PackageEntry packageEntry = packageTable.get(pkgName);
        if (packageEntry == null || !packageEntry.exempt) {
            z = false;
        }
        return z;
    }

    static {
        // The counts set how many services per package get an intent: 2 for the first real entry
        // and 1 for the others. Only the last entry is exempt.
        packageTable.put("com.samsung.android.mateagent", null);
        packageTable.put("com.samsung.android.sample.fsl", new PackageEntry(2, 31, false, (byte) 0));
        packageTable.put("com.samsung.android.opencalendar", new PackageEntry(1, 31, false, (byte) 0));
        packageTable.put("com.samsung.android.mateaccessory", new PackageEntry(1, 31, true, (byte) 0));
    }
}
