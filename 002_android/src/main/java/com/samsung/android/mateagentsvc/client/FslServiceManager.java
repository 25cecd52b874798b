/*
 * Starts exported services in registered client packages with intents that describe accessory and
 * service events. PackageRegistry supplies the candidate packages, filtered by a type mask. Within
 * each package, only exported services whose metadata names a known service type are considered,
 * and the action code decides which of them get an intent and which extras it carries. Every
 * intent carries the action in paramInt0, the availability flag and a version name.
 * notifyAccessoryState and notifyServicesUpdated are fixed-action shortcuts over
 * sendToClientService.
 */
package com.samsung.android.mateagentsvc.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.List;

public final class FslServiceManager extends ClientMatcher {
    private static final String[] serviceTypes = new String[]{null, "all", "fs_accessory", "fs_accessory_setup_completed", "theme_cover"};
    private final Context mContext;
    private final DatabaseManager serviceDb;

    /**
     * Lowercases the input before comparing, so "FS_Accessory" yields 2. Empty or unmatched names
     * yield 0, which the caller treats as skip; index 0 is the null placeholder that never
     * matches.
     */
    private static int getServiceTypeIndex(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return 0;
        }
        int index = 0;
        for (String name : serviceTypes) {
            if (name != null && serviceName.toLowerCase().equals(name)) {
                return index;
            }
            index++;
        }
        return 0;
    }

    private static Intent createActionIntent(int action) {
        return new Intent().putExtra("paramInt0", action);
    }

    FslServiceManager(ClientContext context) {
        super(context);
        this.serviceDb = context.getModel();
        this.mContext = context.getContext();
    }

    public void sendToClientService(int action, MateData acc, int[] serviceIds, String[] tokens, int filterFlags, int filterServerId) {
        Intent out;
        Logger2.logVerbose("FslServiceMgr", "sendToClientService " + action);
        // The registry filters with filterFlags as passed in, before the recalculation below can
        // change them.
        List<PackageInfo> packageInfos = PackageRegistry.getPackageInfos(this.mContext, filterFlags);
        // The flags are rebuilt from the database only for action 0 with flags 1 and an accessory
        // whose isOtherAccessory is true. They become 5 while setup is active, else 1, plus bit 8
        // when not expired, so active and not expired gives 13. Without a database they stay 1.
        if (!(acc == null || !acc.isOtherAccessory() || action != 0 || filterFlags != 1)) {
            int serviceId = acc.mServiceId;
            String serialNo = acc.serialNo;
            DatabaseManager databaseManager = this.serviceDb;
            if (databaseManager != null) {
                if (databaseManager.isSetupWizardActive(serviceId, serialNo)) {
                    filterFlags = 5;
                } else {
                    filterFlags = 1;
                }
                if (this.serviceDb.isNotExpired(serviceId, serialNo)) {
                    filterFlags |= 8;
                }
            } else {
                filterFlags = 1;
            }
        }
        for (PackageInfo packageInfo : packageInfos) {
            // getPackageInfos returns only packages with a count above 0, so maxCount is at least
            // 1 here; i counts the intents built for this package.
            int maxCount = PackageRegistry.getPackageCount(packageInfo.packageName);
            int i = 0;
            for (ServiceInfo sInfo : packageInfo.services) {
                if (sInfo.exported && sInfo.metaData != null) {
                    String serviceType = sInfo.metaData.getString("com.samsung.android.sdk.friends.accessory");
                    int serviceTypeIndex = getServiceTypeIndex(serviceType);
                    if (serviceTypeIndex != 0) {
                        out = null;
                        // Action 1 targets only types 1 to 3 and only with flags 16. Action 2 adds
                        // the server id, and action 3 sends the bare code. Action 0 needs the
                        // inherited matches check to accept the accessory. Any other action builds
                        // nothing.
                        if (action != 0) {
                            if (action != 1) {
                                if (action == 2) {
                                    out = createActionIntent(action).putExtra("paramInt1", filterServerId);
                                } else if (action == 3) {
                                    out = createActionIntent(action);
                                }
                            } else if (filterFlags == 16 && (serviceTypeIndex == 1 || serviceTypeIndex == 2 || serviceTypeIndex == 3)) {
                                out = createActionIntent(action).putExtra("paramIntA0", serviceIds).putExtra("paramStrA0", tokens);
                            }
                        } else if (acc != null && matches(serviceTypeIndex, null, acc)) {
                            out = createActionIntent(action).putExtra("paramInt1", acc.mServiceId).putExtra("paramStr0", acc.serialNo).putExtra("paramInt2", filterFlags);
                        }
                        if (out != null) {
                            i++;
                            boolean gst = this.context.isAvailable();
                            out.setClassName(packageInfo.packageName, sInfo.name).putExtra("paramBool0", gst).putExtra("svcVersion", PackageUtil.getVersionName(this.mContext, "com.samsung.android.mateagent"));
                            try {
                                Logger2.logDebug("FslServiceMgr", "%d|0x%x|%d|%s|target:%s/%s", Integer.valueOf(action), Integer.valueOf(filterFlags), Integer.valueOf(filterServerId), Boolean.valueOf(gst), packageInfo.packageName, sInfo.name);
                                // From Android O, starting a service while in the background
                                // requires startForegroundService; earlier releases use
                                // startService.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    this.mContext.startForegroundService(out);
                                } else {
                                    this.mContext.startService(out);
                                }
                            } catch (Throwable th) {
                                Logger2.logWarnNoFile("FslServiceMgr", "failed to start a service: " + packageInfo.packageName);
                            }
                        }
                        // Checked after each recognized service, so once i reaches the package's
                        // count its remaining services get nothing; with a count of 2, a third
                        // matching service is skipped. The break leaves only the service loop.
                        if (i >= maxCount) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The code doubles as filterFlags, so it both selects packages by mask and is sent as
     * paramInt2; only code 1 can trigger the recalculation in sendToClientService.
     */
    public final void notifyAccessoryState(MateData acc, int code) {
        sendToClientService(0, acc, null, null, code, 0);
    }

    /**
     * 16 is the only flags value for which action 1 builds intents.
     */
    public final void notifyServicesUpdated(int[] serviceIds, String[] tokens) {
        sendToClientService(1, null, serviceIds, tokens, 16, 0);
    }
}
