/*
 * Keeps the record of accessories the user has chosen to block in two stores: a comma-terminated
 * list of service ids in MatePreference, and a row in the "accessory" database table.
 * addBlockedAccessory writes both and also calls setBlockedAcc on the database manager.
 * isAlreadyBlocked answers later checks from the preference list alone.
 */
package com.samsung.android.mateagent.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

public final class AccessoryUtil {
    public static String TAG = "ExpiredServiceIdUtil";

    /**
     * Returns true when the decimal text of the id appears anywhere in the stored list, so for the
     * list "12,34," the id 34 matches. A missing or empty list gives false.
     */
    public static boolean isAlreadyBlocked(final int serviceIdInt) {
        final String blockedServiceIds =
                MatePreference.getInstance().getString("key_expired_and_do_not_show_again_checked_service_id_list", "");

        if (!Strings.isNullOrEmpty(blockedServiceIds) && blockedServiceIds.contains(String.valueOf(serviceIdInt))) {
            Logger2.logVerbose(TAG, "This Service id is already exists in list");
            return true;
        }

        return false;
    }

    public static void addBlockedAccessory(final Context context, final AccessoryData accessoryData) {
        // A null or restricted context, or a null accessory, ends the call before either store is
        // touched.
        if (context == null || context.isRestricted() || accessoryData == null) {
            Logger2.logErrorNoFile(TAG, "Can't add blocked acc because parameter is null");
            return;
        }

        // The stored name falls back from the file name to the model name, then to the platform's
        // generic unknown-name string.
        String blockedAccessory = AccessoryData.InternalState.getFileName(accessoryData.internalState);
        if (TextUtils.isEmpty(blockedAccessory)) {
            blockedAccessory = AccessoryData.InternalState.getModelName(accessoryData.internalState);
        }
        if (TextUtils.isEmpty(blockedAccessory)) {
            blockedAccessory = context.getString(android.R.string.unknownName);
        }

        final DatabaseManager db = DbManagerProvider.getDbManager(context);
        final int serviceId = AccessoryData.InternalState.getServiceId2(accessoryData.internalState);
        final String serialNumber = AccessoryData.InternalState.getSerialNumber2(accessoryData.internalState);
        final long expiredDateMils = AccessoryData.InternalState.getExpiry(accessoryData.internalState);

        Logger2.logVerbose("DbMgr", "addBlockedAcc()");
        final ContentValues values = new ContentValues();
        // The serial number and service id are stored in the database manager's encoded form,
        // while the row lookup below is given the raw serial number.
        values.put("serial_number", db.encodeText(serialNumber));
        values.put("server_resource_id", "");
        values.put("service_id", "" + db.encodeServiceId(serviceId));
        values.put("blocked_acc", blockedAccessory);
        values.put("init_timestamp", expiredDateMils);

        final long accessoryRowId = db.findAccessoryRowId(db.mDbWrite, serialNumber);
        // A result of -1 means no row exists for this serial number, so a new row is inserted;
        // otherwise the existing row is updated in place.
        if (accessoryRowId == -1) {
            final long rowId = db.mDbWrite.insert("accessory", null, values);
            if (rowId == -1) {
                Logger2.logVerbose("DbMgr", "Failed to add blocked accessory list");
            } else {
                Logger2.logVerbose("DbMgr", "Accessory added to blocked acc list");
            }
        } else {
            Logger2.logVerbose("DbMgr", "This accessory is already added. update db");
            db.updateRow(db.mDbWrite, "accessory",
                         "_id", accessoryRowId, values);
        }
        // This call and the preference append below run whatever the insert returned. The append
        // adds the id on each call, so with id 34 "12," becomes "12,34,".
        db.setBlockedAcc(serialNumber, blockedAccessory);
        // The service id joins the list isAlreadyBlocked() reads.
        MatePreference.getInstance().putString("key_expired_and_do_not_show_again_checked_service_id_list",
                MatePreference.getInstance().getString("key_expired_and_do_not_show_again_checked_service_id_list", "") + serviceId + ",");
    }
}
