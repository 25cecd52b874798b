/*
 * Loads the user's custom lock-screen shortcuts for a given id and turns them into ShortcutData.
 * Each stored entry is a JSON string that Gson parses into CustomShortcutInfo, which gives a
 * package name and a class name. loadShortcutPackages picks the storage: the provider client when
 * the plugin lock is supported, MatePreference otherwise. readPackageList then keeps only entries
 * whose package is enabled. getCount counts the kept entries whose package is installed, and
 * getShortcutList resolves each kept entry to an activity and builds a ShortcutData from that
 * activity's label and icon.
 */
package com.samsung.android.mateagent.lockscreen.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.samsung.android.mateagent.common.provider.PrefsProviderClient;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;

import java.util.ArrayList;
import java.util.List;

import net.grandcentrix.tray.core.ItemNotFoundException;

public final class CustomShortcutUtil {
    /**
     * Parses each entry again with a fresh Gson only to read its package. An entry has already
     * passed the enabled check in readPackageList, and it is counted only if its package is also
     * installed. Returns 0 when nothing is stored.
     */
    public static int getCount(Context context, int id) {
        Logger2.debug("UserCustomShortcut", "getCount");
        ArrayList<String> anyShortcuts = loadShortcutPackages(context, id);
        int count = 0;
        if (anyShortcuts != null) {
            for (String t : anyShortcuts) {
                if (PackageUtil.isPackageInstalled(context, new Gson().fromJson(t, CustomShortcutInfo.class).mPackageName)) {
                    count++;
                }
            }
        }
        Logger2.info("UserCustomShortcut", "getCount result = %d", Integer.valueOf(count));
        return count;
    }

    /**
     * Entries whose component does not resolve are dropped, so the size can differ from
     * getCount(), which checks installation rather than resolution.
     */
    public static ArrayList<ShortcutData> getShortcutList(Context context, int id) {
        Logger2.debug("UserCustomShortcut", "getShortcutList");
        return toShortcutData(context, loadShortcutPackages(context, id));
    }

    /**
     * Never returns null: when the stored list is absent the result is an empty list. The key
     * appends the id, so id 3 reads key_custom_shortcut_packagelist_3.
     */
    private static ArrayList<String> readPackageList(Context context, int id, boolean invalidated) {
        Logger2.debug("UserCustomShortcut", "loadCustomShortcutPackageList");
        ArrayList<String> result = new ArrayList<>();
        String key = "key_custom_shortcut_packagelist_" + Integer.toString(id);
        Gson gson = new Gson();
        if (invalidated) {
            // The stored value is a JSON array parsed with the raw List type. Each element is
            // itself a JSON object string, and it is parsed a second time below.
            List<String> tList = gson.fromJson(new PrefsProviderClient(context).getString("key_custom_shortcut_packagelist_", key), List.class);
            if (tList != null) {
                for (String t : tList) {
                    CustomShortcutInfo previewInfo = gson.fromJson(t, CustomShortcutInfo.class);
                    Logger2.debug("UserCustomShortcut", "previewInfo = %s", t.toString());
                    // Disabled packages are left out and logged, so a shortcut to a disabled app
                    // is hidden without being removed from storage.
                    if (PackageUtil.isPackageEnabled(context, previewInfo.mPackageName)) {
                        result.add(t);
                    } else {
                        Logger2.error("UserCustomShortcut", "loadCustomShortcutList can not load " + t.trim());
                    }
                }
            }
        } else {
            MatePreference pref = MatePreference.getInstance();
            try {
                List<String> tList2 = gson.fromJson(pref.getString(key), List.class);
                if (tList2 != null) {
                    for (String t2 : tList2) {
                        if (PackageUtil.isPackageEnabled(context, gson.fromJson(t2, CustomShortcutInfo.class).mPackageName)) {
                            result.add(t2);
                        } else {
                            Logger2.error("UserCustomShortcut", "loadCustomShortcutList can not load " + t2.trim());
                        }
                    }
                }
            } catch (ItemNotFoundException e) {
                Logger2.info("UserCustomShortcut", "item not found, no saved customShortcut");
            }
        }
        return result;
    }

    private static ArrayList<String> loadShortcutPackages(Context context, int id) {
        Logger2.debug("UserCustomShortcut", "loadCustomShortcutPackageList");
        // The flag only chooses the storage; both branches apply the same enabled-package filter.
        if (LockScreenSupport.isPluginLockSupported()) {
            Logger2.info("UserCustomShortcut", "customShortcut for plugin");
            return readPackageList(context, id, true);
        }
        Logger2.info("UserCustomShortcut", "customShortcut for activity");
        return readPackageList(context, id, false);
    }

    private static ArrayList<ShortcutData> toShortcutData(Context context, ArrayList<String> shortcutPackageName) {
        Logger2.debug("UserCustomShortcut", "convertShortcutData");
        ArrayList<ShortcutData> result = new ArrayList<>();
        if (shortcutPackageName != null) {
            for (String t : shortcutPackageName) {
                CustomShortcutInfo previewInfo = new Gson().fromJson(t, CustomShortcutInfo.class);
                String pkg = previewInfo.mPackageName;
                String cls = previewInfo.cEe;
                PackageManager pm = context.getPackageManager();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkg, cls));
                // resolveActivity returns null for a component that does not resolve, and such an
                // entry is skipped.
                ResolveInfo info = pm.resolveActivity(intent, 0);
                if (info == null) {
                    Logger2.error("UserCustomShortcut", "convertShortcutData can not resolve " + t.trim());
                    continue;
                }
                // Label and icon come from the resolved activity, not from the stored entry.
                String label = info.loadLabel(pm).toString();
                Drawable drawable = info.loadIcon(pm);
                // Custom shortcuts are built with exec type 100. Index, web link and deep link
                // keep the builder's empty-string defaults.
                ShortcutData.Builder builder = new ShortcutData.Builder(100);
                builder.applicationPackage = pkg;
                builder.applicationClass = cls;
                builder.mLabel = label;
                builder.icon = drawable;
                result.add(builder.build());
            }
        }
        Logger2.info("UserCustomShortcut", "convertShortcutData = " + result.toString());
        return result;
    }
}
