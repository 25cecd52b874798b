/*
 * Keeps a local SQLite store of services, their accessories and their apps behind one lazily
 * created shared instance, and answers lookups and single-row updates on it. Queries read through
 * mDbRead and every write goes through mDbWrite; both come from one MateDbHelper opened in the
 * constructor. When the instance is built with encoding on, text and service-id values pass
 * through CryptoHelper before they are stored or bound as arguments, and back through the decode
 * helpers when read; numeric state columns stay plain. Setters find a row's _id by a natural key,
 * such as service id, serial number or resource id, and then change that one row through
 * updateRow. upsertColumns and upsertColumnsBatch add inserts and run inside one write transaction
 * each.
 */
package com.samsung.android.matecommon.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.logic.crypto.CryptoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every public read and write on the three tables goes through this one class, so the encoding
 * setting is applied in a single place.
 */
public class DatabaseManager {
    private static final String TAG = "DbMgr";
    /**
     * Stays null until a constructor call inside getInstance succeeds; after that, every call
     * returns it without taking the lock.
     */
    private static DatabaseManager sInstance;
    /**
     * Counts creation tries across all getInstance calls. It is only ever incremented and is never
     * reset.
     */
    private static int sInstanceCreateAttempts;
    /**
     * Writable handle used by every insert, update, delete and transaction here. Callers can pass
     * it to updateRow, findServiceRowId and findAccessoryRowId.
     */
    public final SQLiteDatabase mDbWrite;
    // When set, app rows are matched by app type, service id and package name.
    private boolean mFixedApp = false;
    /**
     * Handle that the query methods read from. Only a few of them test it for null first.
     */
    private final SQLiteDatabase mDbRead;
    /**
     * Fixed at construction, so the whole instance either encodes every text and service-id value
     * it stores and matches, or encodes none of them.
     */
    private final boolean mIsEncodingRequired;

    /**
     * Returns the shared instance and creates it on first use. It can return null when each try
     * ends in SQLiteException and the loop reaches its break.
     */
    public static DatabaseManager getInstance(Context context, boolean useEncoding) {
        if (sInstance == null) {
            /*
             * If sInstance is null and other thread is trying to create new instance, this thread will be blocked here.
             * and wait for 1 sec to share sInstance.
             * If anything goes wrong during creating sInstance, take the last result of sInstance. 3 times.
             * */
            synchronized (DatabaseManager.class) {
                // The test is repeated under the lock, so a thread that waited here sees an
                // instance another thread already built and skips construction.
                while (sInstance == null) {
                    if (sInstanceCreateAttempts > 0) {
                        try {
                            // Waits one second before every try but the first. An interrupt is
                            // only logged, and the next try starts at once.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Logger2.error(TAG, "sleep is failed");
                            Logger2.warn(TAG, e.getLocalizedMessage());
                        }
                    }
                    try {
                        // Only SQLiteException is caught. Any other exception from the helper
                        // leaves getInstance, and the lock is released as the block exits.
                        sInstance = new DatabaseManager(context, useEncoding);
                    } catch (SQLiteException e) {
                        Logger2.error(TAG, "failed to create an instance of db");
                        Logger2.warn(TAG, e.getLocalizedMessage());
                    }
                    // The post-increment compares the old count. On the first call the tries run
                    // at counts 0, 1, 2 and 3, and the break after the try at 3 gives up to four
                    // constructor calls and three sleeps. A success at any try ends the loop
                    // through its own condition instead.
                    if (sInstanceCreateAttempts++ == 3) {
                        break;
                    }
                }
            }
        }
        // May be null after the break, so callers must handle a missing instance.
        return sInstance;
    }

    /**
     * Opens both handles eagerly. A failure to open the database surfaces here as SQLiteException
     * and is caught by getInstance.
     */
    private DatabaseManager(Context context, boolean useEncoding) {
        MateDbHelper dbHelper = new MateDbHelper(context);
        mIsEncodingRequired = useEncoding;
        mDbRead = dbHelper.getReadableDatabase();
        mDbWrite = dbHelper.getWritableDatabase();
    }

    /**
     * Used on text selection arguments, so that they compare against values stored in the same
     * form. With encoding off, the string passes through unchanged, null included.
     */
    public String encodeText(String str) {
        return (mIsEncodingRequired ? CryptoHelper.encrypt(str) : str);
    }

    /**
     * Converts the id to its decimal string first, so 42 becomes "42", and encrypts that only when
     * encoding is on. Every service_id lookup and delete binds this form.
     */
    public String encodeServiceId(int serviceId) {
        String serviceIdStr = String.valueOf(serviceId);
        return mIsEncodingRequired ? CryptoHelper.encrypt(serviceIdStr) : serviceIdStr;
    }

    /**
     * Inverse of encodeServiceId: it decodes, then parses base 10. A value that does not decode to
     * a plain integer string makes Integer.parseInt throw NumberFormatException.
     */
    private int decodeInt(String encoded) {
        return Integer.parseInt(decodeText(encoded));
    }

    /**
     * Applied to values read from encoded columns. Columns such as names, versions and timestamps
     * are returned as stored, without this step.
     */
    private String decodeText(String encoded) {
        return (mIsEncodingRequired ? CryptoHelper.decrypt(encoded) : encoded);
    }

    /**
     * Returns true only when a joined service/accessory row exists for this id and serial, and its
     * state_setup_wizard is 1 or 3. No row, a null read handle or any other state gives false.
     * Only the first matching row is read.
     */
    public final boolean isSetupWizardActive(final int serviceId, final String serialNumber) {
        boolean ret = false;

        if (mDbRead != null) {
            // Passed as the table argument of query, the join becomes the FROM clause. A match
            // therefore needs a service row and an accessory row that hold the same stored
            // service_id.
            final String selectQuery = "service INNER JOIN accessory ON service.service_id=accessory.service_id";
            final String[] projection = new String[]{"accessory.state_setup_wizard"};
            final String selection = "service.service_id=? AND accessory.serial_number=?";
            final String[] selectionArgs = {encodeServiceId(serviceId), encodeText(serialNumber)};
            try (Cursor cursor = mDbRead.query(selectQuery, projection, selection, selectionArgs,
                    null, null, null)) {
                // getCount runs the query before moveToFirst positions the cursor. Together with
                // the null test, an empty or absent result skips the read.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    final int stateSetupWizard = cursor.getInt(0);

                    if (stateSetupWizard == 1 || stateSetupWizard == 3) {
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Resolves the BLE address to an accessory row first, then applies the setup-wizard check to
     * that row's service id and serial. A null, empty or unknown address gives false.
     */
    public final boolean isActivatedAccessoryByBleAddr(String btAddr) {
        boolean ret = false;
        AccessoryColumns accessory = getAccessoryByBleAddr(btAddr);
        if (accessory != null) {
            ret = isSetupWizardActive(accessory.mServiceId, accessory.mSerialNumber);
        }
        return ret;
    }

    /**
     * Writes the state value as given to the accessory with this server resource id. A resource id
     * with no row changes nothing and still returns true; false comes only from an update that did
     * not change exactly one row.
     */
    public final boolean setSetupWizardState(String resourceId, int state) {
        ContentValues values = new ContentValues();
        values.put("state_setup_wizard", state);

        final long matchingId = findAccessoryIdByResourceId(mDbWrite, resourceId);
        if (matchingId > -1) {
            if (!updateRow(mDbWrite, "accessory", "_id",
                    matchingId, values)) {
                Logger2.error(TAG, "setSetupWizardState: failed to update table");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the _id of the first accessory whose encoded server_resource_id matches, or -1 when
     * none does. Callers treat any value above -1 as found.
     */
    private long findAccessoryIdByResourceId(final SQLiteDatabase db, final String resourceId) {
        long accessoryId = -1;

        final String[] projection = {"_id"};
        final String selection = "server_resource_id=?";
        final String[] selectionArgs = {encodeText(resourceId)};
        try (Cursor cursor = db.query("accessory", projection, selection,
                selectionArgs, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                accessoryId = cursor.getLong(0);
            }
        }
        return accessoryId;
    }

    /**
     * Lists the service id and decoded serial of each accessory in state_setup_wizard 2, in cursor
     * order. Decoding follows the instance's encoding setting.
     */
    public final List<AccessoryColumns> getPendingSetupAccessories(boolean isEncoded) {
        List<AccessoryColumns> accessories = new ArrayList<>();
        final String[] projection = {"service_id", "serial_number"};
        final String selection = "state_setup_wizard=?";
        final String[] selectionArgs = {String.valueOf(2)};
        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                selectionArgs, null, null, null)) {
            int count = cursor != null ? cursor.getCount() : 0;
            if (count > 0) {
                // The cursor starts before the first row, so moveToNext alone visits every row
                // without a moveToFirst call.
                while (cursor.moveToNext()) {
                    AccessoryColumns accessory = new AccessoryColumns()
                            .setServiceId(decodeInt(cursor.getString(0)))
                            .setSerialNumber(decodeText(cursor.getString(1)));
                    accessories.add(accessory);
                }
            }
        }
        return accessories;
    }

    /**
     * Returns false only when a matching joined row exists and its service.state_theme is 0. No
     * row, or any other value, returns true.
     */
    public final boolean isThemeNotSet(final int serviceId, final String serialNumber) {
        final String selectQuery = "service INNER JOIN accessory ON service.service_id=accessory.service_id";

        final String[] projection = {"service.state_theme"};
        final String selection = "service.service_id=? AND accessory.serial_number=?";
        final String[] selectionArgs = {encodeServiceId(serviceId), encodeText(serialNumber)};

        try (Cursor cursor = mDbRead.query(selectQuery, projection, selection, selectionArgs,
                null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                final int stateTheme = cursor.getInt(0);

                if (stateTheme == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true only when the service row exists and its state_multi_resolution is exactly 1.
     * The trailing space in the selection does not affect the match.
     */
    public final boolean isMultiResolutionEnabled(final int serviceId) {
        boolean ret = false;

        final String selection = "service.service_id=? ";
        final String[] selectionArgs = {encodeServiceId(serviceId)};

        try (Cursor cursor = mDbRead.query("service", new String[]{"state_multi_resolution"},
                selection, selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                final int stateMultiResolution = cursor.getInt(0);

                if (stateMultiResolution == 1) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * A missing accessory row gives false here as well, because true needs a row whose
     * state_expired is 0.
     */
    public final boolean isNotExpired(final int serviceId, final String serialNumber) {
        boolean ret = false;

        try (Cursor cursor = mDbRead.query("accessory", new String[]{"state_expired"},
                "service_id=? AND serial_number=?",
                new String[]{encodeServiceId(serviceId), encodeText(serialNumber)}, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                final int stateExpired = cursor.getInt(0);

                if (stateExpired == 0) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Updates the service row found by service id, or inserts a new one. It rejects a null handle
     * or entry, and an id that MateData rejects. The mServiceType check guards only the insert
     * path, so existing rows are updated whatever the entry's type.
     */
    private boolean upsertService(final SQLiteDatabase db, final ColumnsService service) {
        if (db == null || service == null) {
            Logger2.error(TAG, "insertOrUpdateColumnsService: wrong parameter");
            return false;
        }

        final int serviceId = service.mServiceId;
        if (!MateData.isValidServiceId(serviceId)) {
            Logger2.error(TAG, "insertOrUpdateColumnsService: wrong serviceId");
            return false;
        }

        // Built before the lookup, so the update and insert paths write the same encoded column
        // set.
        final ContentValues values = service.toContentValues(mIsEncodingRequired);
        final long matchingId = findServiceRowId(db, serviceId);
        if (matchingId > -1) {
            if (!updateRow(db, "service", "_id", matchingId, values)) {
                Logger2.error(TAG, "insertOrUpdateColumnsService: failed to update table");
                return false;
            }
        } else {
            if (service.mServiceType == 0) {
                Logger2.error(TAG, "insertOrUpdateColumnsService: failed to insert due to wrong value");
                return false;
            }
            // SQLiteDatabase.insert reports failure as -1 instead of throwing. The empty string is
            // passed as its nullColumnHack argument.
            final long ret = db.insert("service", "", values);
            if (ret == -1) {
                Logger2.error(TAG, "insertOrUpdateColumnsService: failed to insert due to wrong return value");
                return false;
            }
        }

        return true;
    }

    /**
     * Matches by serial number alone, so an existing row is updated whatever service id the entry
     * carries. The service-id checks run only before an insert, and that path needs the service
     * row to exist already.
     */
    private boolean upsertAccessory(final SQLiteDatabase db, final AccessoryColumns accessory) {
        if (db == null || accessory == null || accessory.mSerialNumber == null) {
            Logger2.error(TAG, "insertOrUpdateColumnsAccessory: wrong parameter");
            return false;
        }

        final long matchingId = findAccessoryRowId(db, accessory.mSerialNumber);
        final ContentValues values = accessory.toContentValues(mIsEncodingRequired);
        if (matchingId > -1) {
            if (!updateRow(db, "accessory", "_id", matchingId, values)) {
                Logger2.error(TAG, "insertOrUpdateColumnsService: failed to update table");
                return false;
            }
        } else {
            final int serviceId = accessory.mServiceId;

            if (!MateData.isValidServiceId(serviceId)) {
                Logger2.error(TAG, "insertOrUpdateColumnsAccessory: wrong service id");
                return false;
            }

            // Because of this check, services must be upserted before their accessories.
            // upsertColumns and upsertColumnsBatch both keep that order.
            if (findServiceRowId(db, serviceId) == -1) {
                Logger2.error(TAG, "insertOrUpdateColumnsAccessory: no service id in service table");
                return false;
            }

            final long ret = db.insert("accessory", "", values);

            if (ret == -1) {
                Logger2.error(TAG, "insertOrUpdateColumnsService: failed to insert due to wrong return value");
                return false;
            }
        }

        return true;
    }

    /**
     * Updates or inserts one app row. The matching rule comes from mFixedApp, and every return
     * path resets the flag to false, so a by-type match applies to a single call.
     */
    private boolean upsertAppRow(final SQLiteDatabase db, final ColumnsApp app) {
        final String packageName = (app != null ? app.mPackageName : null);
        final int appType = (app != null ? app.appType : -1);
        // With a null app these defaults are never used, because the check below returns false
        // first.
        final int serviceId = (app != null ? app.mServiceId : 16777215);

        if (db == null || app == null || packageName == null || !MateData.isValidServiceId(serviceId)) {
            Logger2.error(TAG, "insertOrUpdateColumnsApp: wrong parameter");
            mFixedApp = false;
            return false;
        }

        long matchingId;

        // In by-type mode, app_type, service_id and package_name must all agree, so one package
        // can hold several rows of different types. Otherwise the first row with this package_name
        // and service_id is taken.
        if (mFixedApp) {
            matchingId = findAppRowIdByType(db, appType, serviceId, packageName);
        } else {
            matchingId = findAppRowId(db, packageName, serviceId);
        }

        final ContentValues values = app.toContentValues(mIsEncodingRequired);

        if (matchingId > -1) {
            if (!updateRow(db, "app", "_id", matchingId, values)) {
                Logger2.error(TAG, "insertOrUpdateColumnsApp: failed to update table");
                mFixedApp = false;
                return false;
            }
        } else {
            // An app row may only be inserted under a service that already has a row; the update
            // path above skips this check.
            if (findServiceRowId(db, serviceId) == -1) {
                Logger2.error(TAG, "insertOrUpdateColumnsApp: no service id in service table");
                mFixedApp = false;
                return false;
            }

            final long ret = db.insert("app", "", values);

            if (ret == -1) {
                Logger2.error(TAG, "insertOrUpdateColumnsApp: failed to insert due to wrong return value");
                mFixedApp = false;
                return false;
            }
        }

        mFixedApp = false;
        return true;
    }

    /**
     * Writes services, then accessories, then apps, in one non-exclusive transaction, and stops at
     * the first entry that fails. Null entries in the lists are skipped. The transaction is marked
     * successful only if every entry succeeds, so one failure rolls back everything written
     * earlier in the call. The method returns false at once when all three lists are null or
     * empty.
     */
    public final boolean upsertColumnsBatch(List<ColumnsService> services,
            List<AccessoryColumns> accessories, List<ColumnsApp> apps) {
        Logger2.info(TAG, "insertOrUpdateColumns(List<ColumnsService>, List<ColumnsAccessory>, List<ColumnsApp>");

        if ((services == null || services.size() == 0) &&
                (accessories == null || accessories.size() == 0) &&
                (apps == null || apps.size() == 0)) {
            Logger2.warn(TAG, "insertOrUpdateColumns - nothing to insert or update");
            return false;
        }

        boolean isSucceeded = false;

        // Non-exclusive (immediate) mode takes the write lock without blocking readers on other
        // connections, and every statement below runs on the same mDbWrite handle.
        mDbWrite.beginTransactionNonExclusive();
        try {
            boolean isAllInserted = true;

            if (services != null && services.size() > 0) {
                for (ColumnsService service : services) {
                    if (service != null && !upsertService(mDbWrite, service)) {
                        isAllInserted = false;
                        break;
                    }
                }
            }

            // Each stage runs only if the stages before it succeeded, which keeps the
            // service-before-accessory-before-app order that the insert checks depend on.
            if (isAllInserted) {
                if (accessories != null && accessories.size() > 0) {
                    for (AccessoryColumns accessory : accessories) {
                        if (accessory != null && !upsertAccessory(mDbWrite, accessory)) {
                            isAllInserted = false;
                            break;
                        }
                    }
                }

                if (isAllInserted) {
                    if (apps != null && apps.size() > 0) {
                        for (ColumnsApp app: apps) {
                            // mFixedApp is false here, because every upsertAppRow return clears
                            // it. Apps in a batch are therefore matched by package name and
                            // service id.
                            if (app != null && !upsertAppRow(mDbWrite, app)) {
                                isAllInserted = false;
                                break;
                            }
                        }
                    }

                    if (isAllInserted) {
                        mDbWrite.setTransactionSuccessful();
                        isSucceeded = true;
                    }
                }
            }
        } catch (final SQLException e) {
            Logger2.warn(TAG, e.toString());
        } finally {
            try {
                // The commit happens inside endTransaction, so a full disk surfaces here and turns
                // the result to false even after every entry passed.
                mDbWrite.endTransaction();
            } catch (SQLiteFullException e) {
                Logger2.error(TAG, "Can't update DB because database or disk is full");
                isSucceeded = false;
            }
        }

        if (!isSucceeded) {
            Logger2.error(TAG, "insertOrUpdateColumns was failed!");
        }

        return isSucceeded;
    }

    /**
     * Single-entry form that writes the service, then the accessory, in one transaction; either
     * argument may be null to skip it. With both null, an empty transaction commits and the method
     * returns true.
     */
    public final boolean upsertColumns(final ColumnsService service, final AccessoryColumns accessory, final ColumnsApp app) {
        Logger2.info(TAG, "insertOrUpdateColumns(ColumnsService, ColumnsAccessory, ColumnsApp)");

        boolean isSucceeded = false;
        mDbWrite.beginTransactionNonExclusive();
        try {
            // The && short-circuits, so a failing service skips the accessory. The transaction is
            // then left unmarked and rolls back.
            if ((service == null || upsertService(mDbWrite, service)) &&
                    (accessory == null || upsertAccessory(mDbWrite, accessory))) {
                mDbWrite.setTransactionSuccessful();
                isSucceeded = true;
            }
        } catch (final SQLException e) {
            Logger2.warn(TAG, e.toString());
        } finally {
            try {
                mDbWrite.endTransaction();
            } catch (SQLiteFullException e) {
                Logger2.error(TAG, "Can't update DB because database or disk is full");
                isSucceeded = false;
            }
        }
        if (!isSucceeded) {
            Logger2.error(TAG, "insertOrUpdateColumns was failed!");
        }

        return isSucceeded;
    }

    /**
     * Matches by package name and service id, and runs without an explicit transaction.
     */
    public final boolean upsertApp(final ColumnsApp app) {
        mFixedApp = false;
        return upsertAppRow(mDbWrite, app);
    }

    /**
     * Turns on by-type matching for this one call; upsertAppRow clears the flag again before it
     * returns.
     */
    public final boolean upsertAppByType(final ColumnsApp app) {
        mFixedApp = true;
        return upsertAppRow(mDbWrite, app);
    }

    /**
     * Succeeds only when exactly one row changed. Zero rows, such as an _id deleted between lookup
     * and update, gives false, and so does a full database. Other SQLite exceptions propagate to
     * the caller.
     */
    public boolean updateRow(final SQLiteDatabase db, final String tableName,
            final String pkName, final long id, final ContentValues values) {

        try {
            // pkName is joined into the SQL text, so it must be a fixed column name. The id is
            // bound as an argument.
            final String whereClause = pkName + "=?";
            final String[] whereArgs = {String.valueOf(id)};

            if (db.update(tableName, values, whereClause, whereArgs) == 1) {
                return true;
            }

        } catch (SQLiteFullException e) {
            Logger2.error(TAG, "Can't update DB because database or disk is full");
        }

        return false;
    }


    /**
     * Removes every accessory row with this encoded resource id. The returned row count is
     * discarded.
     */
    public final void deleteAccessoryByResourceId(final String resourceId) {
        final String where = "server_resource_id=?";
        final String[] whereArgs = {encodeText(resourceId)};

        mDbWrite.delete("accessory", where, whereArgs);
    }

    /**
     * Deletes this id's rows from service, accessory and app, one table at a time. Each delete
     * runs on its own, with no surrounding transaction.
     */
    public final void deleteServiceData(final int serviceId) {
        String[] tableNames = {"service", "accessory", "app"};
        final String whereClause = "service_id=?";
        final String[] whereArgs = {encodeServiceId(serviceId)};

        for (String tableName : tableNames) {
            mDbWrite.delete(tableName, whereClause, whereArgs);
       }
    }

    /**
     * Appends to the caller's lists the id and stored service_name of each service that at least
     * one accessory in state 1 or 3 points to, and returns how many pairs it added. The lists are
     * not cleared first. With accessories on services 5, 5 and 7 and service rows 5, 7 and 9, it
     * adds 5 and 7 and returns 2.
     */
    public final int getRegisteredServices(List<Integer> serviceIds, List<String> cpNames) {
        int count = 0;

        final String[] projection = new String[]{"service_id", "service_name"};
        final List<AccessoryColumns> accessories = getAccessories(true);
        // With no such accessory, the service query is skipped and 0 is returned.
        if (accessories.isEmpty()) {
            return 0;
        }
        try (Cursor cursor = mDbRead.query("service", projection,
                null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    for (AccessoryColumns accessory : accessories) {
                        // Decoded once per accessory compared. The break after the first match
                        // adds each service at most once, even when several of its accessories
                        // qualify.
                        final int serviceId = decodeInt(cursor.getString(0));

                        if (accessory.mServiceId == serviceId) {
                            serviceIds.add(serviceId);
                            cpNames.add(cursor.getString(1));
                            ++count;
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
        return count;
    }

    /**
     * Each element is {service id, service name, done timestamp, serial} as strings, one per
     * joined accessory in state 1 or 3. The id and serial are decoded; the name and timestamp are
     * read as stored.
     */
    public final List<String[]> getSetupWizardEntries() {
        List<String[]> sacs = new ArrayList<>();
        String[] projectionIn = new String[]{
                "service.service_id",
                "service.service_name",
                "accessory.done_timestamp",
                "accessory.serial_number"
        };
        String selectionIn = "accessory.state_setup_wizard=? OR accessory.state_setup_wizard=?";

        String[] selectionArgsIn = new String[] {
                String.valueOf(1),
                String.valueOf(3)
        };

        try (Cursor cursor = mDbRead.query(
                "service INNER JOIN accessory ON service.service_id=accessory.service_id",
                projectionIn, selectionIn, selectionArgsIn, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    // The id is parsed and printed again, so the string holds the plain decimal
                    // form, such as "42", whatever the encoding.
                    sacs.add(new String[] {String.valueOf(decodeInt(cursor.getString(0))),
                            cursor.getString(1), String.valueOf(cursor.getLong(2)),
                            decodeText(cursor.getString(3))});
                } while (cursor.moveToNext());
            }
        }
        return sacs;
    }

    /**
     * Appends the service name and decoded serial for each joined accessory in state 1 or 3, and
     * returns the number appended. The lists keep their earlier contents, and a service with
     * several such accessories gives its name once per accessory.
     */
    public final int collectSetupWizardNames(List<String> cpNames, List<String> serialNumbers) {
        int count = 0;

        String[] projectionIn = new String[] {
                "service.service_name",
                "accessory.serial_number"
        };

        String selectionIn = "accessory.state_setup_wizard=? OR accessory.state_setup_wizard=?";

        String[] selectionArgsIn = new String[] {String.valueOf(1),
                String.valueOf(3)};

        try (Cursor cursor = mDbRead.query(
                "service INNER JOIN accessory ON service.service_id=accessory.service_id", projectionIn,
                selectionIn, selectionArgsIn, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    cpNames.add(cursor.getString(0));
                    serialNumbers.add(decodeText(cursor.getString(1)));
                    ++count;
                } while (cursor.moveToNext());
            }
        }
        return count;
    }

    /**
     * Returns the stored name of this service only if some accessory in state 1 or 3 belongs to
     * it, and null otherwise. The accessory list is built first, so an empty one avoids the
     * service query.
     */
    public final String getServiceName(final int serviceId) {
        final String[] projection = {"service_id", "service_name"};
        final String[] selectionArgs = {encodeServiceId(serviceId)};
        final List<AccessoryColumns> accessories = getAccessories(true);

        if (accessories.isEmpty()) {
            return null;
        }

        try (Cursor cursor = mDbRead.query("service", projection,
                "service_id=?", selectionArgs, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    for (AccessoryColumns accessory : accessories) {
                        // The first accessory on this service decides the result, so the return
                        // leaves both loops at once.
                        if (accessory.mServiceId == decodeInt(cursor.getString(0))) {
                            return cursor.getString(1);
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
        return null;
    }

    /**
     * Builds a comma-and-space list of the names of services that have an accessory in state 1 or
     * 3, in cursor order; names A and B give "A, B". It returns an empty string when none match.
     */
    public final String getRegisteredServiceNames() {
        String csv = "";

        final String[] projection = new String[]{"service_id", "service_name"};
        final List<AccessoryColumns> accessories = getAccessories(true);
        if (accessories.isEmpty()) {
            return csv;
        }

        try (Cursor cursor = mDbRead.query("service", projection,
                null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    for (AccessoryColumns accessory : accessories) {
                        if (accessory.mServiceId == decodeInt(cursor.getString(0))) {
                            // The separator goes before every name but the first. An empty first
                            // name leaves csv empty, so the next name is added with no separator.
                            if (!TextUtils.isEmpty(csv)) {
                                csv += ", ";
                            }
                            csv += cursor.getString(1);
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
        }

        return csv;
    }

    /**
     * Runs on the handle it is given; the upserts and setters pass mDbWrite. Returns the first
     * matching _id, or -1 when no service row has this encoded id.
     */
    public long findServiceRowId(final SQLiteDatabase db, final int serviceId) {
        long serviceRowId = -1;

        final String[] projection = {"_id"};
        final String selection = "service_id=?";
        final String[] selectionArgs = {encodeServiceId(serviceId)};

        try (Cursor cursor = db.query("service", projection, selection, selectionArgs,
                null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                serviceRowId = cursor.getLong(0);
            }
        }
        return serviceRowId;
    }

    /**
     * Serial numbers are matched alone, without a service id, so if several rows share a serial
     * the first one found wins. Returns -1 when none matches.
     */
    public long findAccessoryRowId(final SQLiteDatabase db, final String serialNumber) {
        long accessoryRowId = -1;

        final String[] projection = {"_id"};
        final String selection = "serial_number=?";
        final String[] selectionArgs = {encodeText(serialNumber)};
        try (Cursor cursor = db.query("accessory", projection, selection,
                selectionArgs, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                accessoryRowId = cursor.getLong(0);
            }
        }
        return accessoryRowId;
    }

    /**
     * Default app match used by upsertAppRow: package name plus service id, both encoded. Returns
     * -1 when absent.
     */
    private long findAppRowId(SQLiteDatabase db, final String packageName, final int serviceId) {
        long appRowId = -1;

        final String[] projection = {"_id"};
        final String selection = "package_name=? AND service_id=?";
        final String[] selectionArgs = {encodeText(packageName), encodeServiceId(serviceId)};

        try (Cursor cursor = db.query("app", projection, selection, selectionArgs,
                null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                appRowId = cursor.getLong(0);
            }
        }
        return appRowId;
    }

    private long findAppRowIdByType(final SQLiteDatabase db, final int appType,
            final int serviceId, final String packageName) {
        long appRowId = -1;

        final String[] projection = {"_id"};
        final String selection = "app_type=? AND service_id=? AND package_name=?";
        // appType goes through encodeServiceId, so it is matched in the same encoded decimal form
        // as a service id.
        final String[] selectionArgs = {encodeServiceId(appType), encodeServiceId(serviceId), encodeText(packageName)};

        try (Cursor cursor = db.query("app", projection, selection, selectionArgs,
                null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                appRowId = cursor.getLong(0);
            }
        }
        return appRowId;
    }

    /**
     * For each serial of an accessory in state 1 or 3, finds that accessory's service id and
     * checks the service's app_type 101 package names for an exact match. Null or empty input
     * gives false without a query.
     */
    public final boolean containsThemePackage(String themePkgName) {
        if (TextUtils.isEmpty(themePkgName)) {
            return false;
        }

        List<String> serialNumbers = getSerialNumbers(true);
        if (serialNumbers.size() <= 0) {
            return false;
        }

        for (String serialNumber : serialNumbers) {
            // Each serial costs two queries. Two serials on one service repeat the same package
            // lookup.
            int serviceId = getServiceIdBySerial(serialNumber);
            List<String> themePkgNames = getThemePackageNames(serviceId);

            if (themePkgNames.contains(themePkgName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Walks the same path as containsThemePackage, but returns the service id whose list holds the
     * package. It returns -1 for empty input, when there are no accessories, or when nothing
     * matches.
     */
    public final int findServiceIdForPackage(String themePkgName) {
        int serviceId = -1;

        if (TextUtils.isEmpty(themePkgName)) {
            return serviceId;
        }

        List<String> serialNumbers = getSerialNumbers(true);
        if (serialNumbers.size() <= 0) {
            return serviceId;
        }

        for (String serialNumber : serialNumbers) {
            serviceId = getServiceIdBySerial(serialNumber);
            List<String> themePkgNames = getThemePackageNames(serviceId);

            if (themePkgNames.contains(themePkgName)) {
                return serviceId;
            }
        }

        // Returns -1 explicitly, because serviceId still holds the last id looked up when the loop
        // found no match.
        return -1;
    }

    /**
     * Of the app_type 101 rows joined to an existing service, keeps the decoded package name of
     * the last one in cursor order whose state_install is 2. It returns null when none is. The
     * join drops app rows whose service row is gone.
     */
    public final String getThemePackageName(final int serviceId) {
        final String tables = "app INNER JOIN service ON app.service_id=service.service_id";
        final String[] projection = {"app.package_name", "app.state_install"};
        final String selection = "app.service_id=? AND app.app_type=101";
        final String[] selectionArgs = {encodeServiceId(serviceId)};
        String packageName = null;

        try (Cursor cursor = mDbRead.query(tables, projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(1) == 2) {
                        packageName = decodeText(cursor.getString(0));
                    }
                } while (cursor.moveToNext());
            }
        }

        // The service id is logged through serviceIdForLog, and a null result is logged as the
        // text NULL.
        Logger2.debug(TAG, "getThemePkgName(%d) : %s",
                Logger2.serviceIdForLog(serviceId), (packageName == null ? "NULL" : packageName));

        return packageName;
    }

    /**
     * Unlike getThemePackageName, this reads app alone and does not look at state_install. It
     * returns every decoded app_type 101 package name for the id, in cursor order.
     */
    public final List<String> getThemePackageNames(final int serviceId) {
        List<String> themePackageNames = new ArrayList<>();

        final String[] projection = new String[]{"package_name"};
        final String selection = "service_id=? AND app_type=101";
        final String[] selectionArgs = {encodeServiceId(serviceId)};
        try (Cursor cursor = mDbRead.query("app", projection, selection, selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Logger2.debug(TAG, "count : " + cursor.getCount() + ", " + decodeText(cursor.getString(0)));
                    themePackageNames.add(decodeText(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
        }

        return themePackageNames;
    }

    /**
     * One entry per accessory in state 1 or 3, so a service with two such accessories appears
     * twice. A null read handle gives an empty list.
     */
    public final ArrayList<Integer> getSetupWizardServiceIds() {
        final String[] projection = new String[] { "service_id" };
        final String selection = "accessory.state_setup_wizard=? OR accessory.state_setup_wizard=?";
        final String[] selectionArgs = new String[] { String.valueOf(1),
                String.valueOf(3) };
        final ArrayList<Integer> serviceIds = new ArrayList<>();

        if (mDbRead == null) {
            return serviceIds;
        }

        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    serviceIds.add(decodeInt(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
        }

        return serviceIds;
    }

    /**
     * Shared query for the two content version columns: isServerRequest selects
     * server_content_ver, and otherwise content_ver is read. The value is bound as the service_id
     * argument exactly as given, so callers pass it already encoded.
     */
    private static Cursor queryContentVersionRow(final SQLiteDatabase db, final String value, final Boolean isServerRequest) {
        final String[] projection = isServerRequest ? new String[] { "service.server_content_ver" }
                : new String[] { "service.content_ver" };
        final String selection = "service.service_id=? ";
        final String[] selectionArgs = new String[] { value };

        return db.query("service", projection, selection, selectionArgs, null, null, null);
    }

    /**
     * Reads server_content_ver through queryContentVersionRow with the encoded argument, and
     * returns the first row's string as stored, or null.
     */
    public final String getServerContentVersion(final String serialNumber, final boolean isMateApp) {
        try (Cursor cursor = queryContentVersionRow(mDbRead, encodeText(serialNumber), true)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /**
     * Returns content_ver for the service as stored, or null when no row matches.
     */
    public final String getContentVersion(final int serviceId) {
        try (Cursor cursor = queryContentVersionRow(mDbRead, encodeServiceId(serviceId), false)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /**
     * Falls back to "0.0.0" for a missing row, a null column or an empty string, so this never
     * returns null.
     */
    public final String getServerPortalVersion(final int serviceId) {
        String version = null;
        final String[] projection = new String[] { "service.server_portal_ver" };
        final String selection = "service.service_id=? ";
        final String[] selectionArgs = new String[]{encodeServiceId(serviceId)};
        try (Cursor cursor = mDbRead.query("service", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                version = cursor.getString(0);
            }
        }
        return version == null || version.isEmpty() ? "0.0.0" : version;
    }

    /**
     * Returns "" when no row matches, but a null column value is passed through as null.
     */
    public final String getContentType(final int serviceId) {
        String type = "";

        final String[] projection = new String[] { "service.content_type" };
        final String selection = "service.service_id=? ";
        final String[] selectionArgs = new String[]{encodeServiceId(serviceId)};

        try (Cursor cursor = mDbRead.query("service", projection,
                selection, selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                type = cursor.getString(0);
            }
        }

        return type;
    }

    /**
     * Joins app to service on service_id and matches the package name and cp_service_id, both
     * encoded. Returns the decoded fingerprint of the first row, or null.
     */
    public final String getAppFingerprint(final String packageName, final String cpServiceId) {
        String[] projection = new String[]{"app.fingerprint"};
        final String selectQuery = "service INNER JOIN app ON service.service_id=app.service_id";

        String selection = "app.package_name=? AND service.cp_service_id=?";
        String[] selectionArgs = new String[]{encodeText(packageName), encodeText(cpServiceId)};

        try (Cursor cursor = mDbRead.query(selectQuery, projection, selection, selectionArgs, null,
                null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return decodeText(cursor.getString(0));
            }
        }

        return null;
    }

    /**
     * Returns {cp_service_id, server_resource_id}, both decoded, from the first joined row, or
     * null when no row matches.
     */
    public final String[] getCpServiceIdAndResourceId(final int serviceId, final String serialNumber) {
        String[] ret = null;

        final String[] projection = new String[]{
                "service.cp_service_id",
                "accessory.server_resource_id"
        };
        final String selectQuery = "service INNER JOIN accessory ON service.service_id=accessory.service_id";
        final String selection = "service.service_id=? AND accessory.serial_number=?";
        final String[] selectionArgs = new String[]{encodeServiceId(serviceId), encodeText(serialNumber)};
        try (Cursor cursor = mDbRead.query(selectQuery, projection, selection, selectionArgs, null,
                null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                ret = new String[2];
                ret[0] = decodeText(cursor.getString(0));
                ret[1] = decodeText(cursor.getString(1));
            }
        }

        return ret;
    }


    /**
     * Reads the accessory table alone and returns the decoded resource id of the first match, or
     * null.
     */
    public final String getServerResourceId(final int serviceId, final String serialNumber) {
        final String[] projection = new String[]{"server_resource_id"};
        final String selection = "service_id=? AND serial_number=?";
        final String[] selectionArgs = new String[]{encodeServiceId(serviceId), encodeText(serialNumber)};
        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return decodeText(cursor.getString(0));
            }
        }

        return null;
    }

    /**
     * Returns the decoded serials of this service's accessories in state 1 or 3, or null rather
     * than an empty list when there are none. countSetupWizardAccessories handles both cases.
     */
    public final ArrayList<String> getSetupWizardSerials(final int serviceId, final boolean includeEscapes) {
        final String[] projection = new String[]{"serial_number"};
        final String selection = "service_id=?" +
                "AND (accessory.state_setup_wizard=? OR accessory.state_setup_wizard=?)";
        final String[] selectionArgs = new String[]{encodeServiceId(serviceId), String.valueOf(1),
                String.valueOf(3)};
        ArrayList<String> serialNumbers = new ArrayList<>();
        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    serialNumbers.add(decodeText(cursor.getString(0)));
                } while (cursor.moveToNext());
                return serialNumbers;
            }
        }
        return null;
    }

    /**
     * Walks every matching row and keeps the last decoded id, so with several rows the final one
     * in cursor order wins. Returns -1 when none match.
     */
    public final int getServiceIdByResourceId(final String resourceId) {
        int serviceId = -1;
        final String[] projection = new String[]{"service_id"};
        final String selection = "server_resource_id=?";
        final String[] selectionArgs = new String[]{encodeText(resourceId)};
        try (Cursor cursor = mDbRead.query("accessory", projection, selection, selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    serviceId = decodeInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        return serviceId;
    }

    /**
     * Keeps the last matching row's value. It returns 0 when the service has no row, the same type
     * value that upsertService refuses to insert.
     */
    public final int getServiceType(final int serviceId) {
        int serviceType = 0;
        final String[] projection = new String[]{"service_type"};
        String selection = "service_id=?";
        final String[] selectionArgs = new String[]{encodeServiceId(serviceId)};

        try (Cursor cursor = mDbRead.query("service", projection, selection, selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    serviceType = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        }

        return serviceType;
    }

    /**
     * Reads every accessory with this serial and keeps the last decoded service id. Returns -1
     * when none exists.
     */
    public final int getServiceIdBySerial(final String serialNumber) {
        int serviceId = -1;
        final String[] projection = new String[]{"service_id"};
        final String selection = "serial_number=?";
        final String[] selectionArgs = new String[]{encodeText(serialNumber)};
        try (Cursor cursor = mDbRead.query("accessory", projection, selection, selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    serviceId = decodeInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }

        return serviceId;
    }

    /**
     * Fills four parallel lists with one entry per joined row, for app rows with this package name
     * whose accessory is in state 1 or 3. Only rows whose decoded cp_service_id is in
     * filterCpServiceIds are kept, or every row when the filter is null. Returns the number of
     * entries added; index i in each list belongs to the same row.
     */
    public final int getRegisteredAccessoryInfo(String packageName, List<String> filterCpServiceIds,
            List<String> serialNumbers, List<String> cpServiceIds, List<String> serviceIds, List<String> resourceIds) {
        int count = 0;
        if (packageName == null || cpServiceIds == null || serviceIds == null || resourceIds == null) {
            Logger2.warn(TAG, "getRegisteredAccessoryInfo wrong parameters");
            return count;
        }

        // Joining app on service_id repeats an accessory once for each app row of its service that
        // has this package name.
        final String selectQuery = "accessory INNER JOIN app ON accessory.service_id=app.service_id INNER JOIN service ON accessory.service_id=service.service_id";
        final String[] projection = new String[]{
                "service.service_id",
                "service.cp_service_id",
                "accessory.serial_number",
                "accessory.server_resource_id"
        };
        final String selection = "app.package_name=? AND (accessory.state_setup_wizard=? OR accessory.state_setup_wizard=?)";
        final String[] selectionArgs = new String[]{encodeText(packageName),
                String.valueOf(1), String.valueOf(3)};
        try (Cursor cursor = mDbRead.query(selectQuery, projection, selection, selectionArgs, null,
                null, null)) {
            if (cursor != null &&  cursor.getCount() > 0 && cursor.moveToFirst()) {
                // The lists are cleared only once the query returns rows. With no rows, the
                // caller's earlier contents stay; with rows that are all filtered out, the lists
                // end empty.
                serialNumbers.clear();
                cpServiceIds.clear();
                serviceIds.clear();
                resourceIds.clear();
                do {
                    String cpServiceId = decodeText(cursor.getString(1));
                    if (filterCpServiceIds == null || filterCpServiceIds.contains(cpServiceId)) {
                        // Service ids come back as decoded strings, not parsed to int.
                        serviceIds.add(decodeText(cursor.getString(0)));
                        cpServiceIds.add(cpServiceId);
                        serialNumbers.add(decodeText(cursor.getString(2)));
                        resourceIds.add(decodeText(cursor.getString(3)));
                        ++count;
                    }
                } while (cursor.moveToNext());
            }
        }

        if (count == 0) {
            Logger2.warn(TAG, "getRegisteredAccessoryInfo not found");
        }
        return count;
    }

    /**
     * Lists joined accessories in setup-wizard state 3 with state_attached 1. A row equal under
     * AccessoryInfo.equals to one already collected is skipped. The id, resource id and serial are
     * decoded; the cp and service names are read as stored.
     */
    public final ArrayList<AccessoryInfo> getConnectedSetupAccessories() {
        final String selectQuery = "service INNER JOIN accessory ON service.service_id=accessory.service_id";
        final String[] projection = {
                "service.service_id",
                "service.cp_name",
                "service.service_name",
                "accessory.server_resource_id",
                "accessory.serial_number"
        };
        final String selection = "accessory.state_setup_wizard = ? AND accessory.state_attached = ? ";
        final String[] selectionArgs = {String.valueOf(3),
                String.valueOf(1)};
        ArrayList<AccessoryInfo> accessories = new ArrayList<>();
        try (Cursor cursor = mDbRead.query(selectQuery, projection, selection, selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    AccessoryInfo accessory = new AccessoryInfo();
                    accessory.mServiceId = decodeInt(cursor.getString(0));
                    accessory.cpName = cursor.getString(1);
                    accessory.serviceName = cursor.getString(2);
                    accessory.mResourceId = decodeText(cursor.getString(3));
                    accessory.mSerialNumber = decodeText(cursor.getString(4));
                    // The check walks the whole list for each row, so the cost grows with the
                    // square of the row count.
                    boolean keepOn = true;
                    for (AccessoryInfo info : accessories) {
                        if (accessory.equals(info)) {
                            keepOn = false;
                            break;
                        }
                    }
                    if (keepOn) {
                        accessories.add(accessory);
                    }
                } while (cursor.moveToNext());
            }
        }
        return accessories;
    }

    /**
     * With includeEscapes true, only accessories in state 1 or 3 are listed. False drops the
     * selection and returns every accessory's decoded serial.
     */
    public final List<String> getSerialNumbers(boolean includeEscapes) {
        List<String> serialNumbers = new ArrayList<>();
        final String selection = (includeEscapes ?
                "accessory.state_setup_wizard=? OR accessory.state_setup_wizard=?" : null);
        final String[] selectionArgs = (includeEscapes ? new String[]{String.valueOf(1),
                String.valueOf(3)} : null);
        try (Cursor cursor = mDbRead.query("accessory", new String[]{"serial_number"},
                selection, selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    serialNumbers.add(decodeText(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
        }
        return serialNumbers;
    }

    /**
     * Returns the service id and decoded serial of each accessory in state 1 or 3. The
     * service-name and registration lookups use this list to decide which services count.
     */
    public final List<AccessoryColumns> getAccessories(boolean includeEscapes) {
        List<AccessoryColumns> accessories = new ArrayList<>();
        final String selection = "accessory.state_setup_wizard=? OR accessory.state_setup_wizard=?";
        final String[] selectionArgs = new String[]{String.valueOf(1),
                String.valueOf(3)};
        final String[] projection = new String[] { "service_id", "serial_number" };
        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                selectionArgs, null, null, null)) {
            int count = cursor != null ? cursor.getCount() : 0;
            if (count > 0 && cursor.moveToFirst()) {
                do {
                    AccessoryColumns accessory = new AccessoryColumns()
                            .setServiceId(decodeInt(cursor.getString(0)))
                            .setSerialNumber(decodeText(cursor.getString(1)));
                    accessories.add(accessory);
                } while (cursor.moveToNext());
            }
        }
        return accessories;
    }

    /**
     * Same rows as getAccessories, with the decoded server resource id added.
     */
    public final List<AccessoryColumns> getAccessoriesWithResourceId(final boolean includeEscapes) {
        List<AccessoryColumns> accessories = new ArrayList<>();
        final String query = "accessory.state_setup_wizard=? OR accessory.state_setup_wizard=?";
        final String[] selectionArgs = new String[]{String.valueOf(1),
                String.valueOf(3)};
        final String[] projection = new String[]{"service_id", "serial_number",
                "server_resource_id"};
        try (Cursor cursor = mDbRead.query("accessory", projection, query, selectionArgs, null, null, null)) {
            int count = cursor != null ? cursor.getCount() : 0;
            if (count > 0 && cursor.moveToFirst()) {
                do {
                    AccessoryColumns accessory = new AccessoryColumns()
                            .setServiceId(decodeInt(cursor.getString(0)))
                            .setSerialNumber(decodeText(cursor.getString(1)))
                            .setServerResourceId(decodeText(cursor.getString(2)));
                    accessories.add(accessory);
                } while (cursor.moveToNext());
            }
        }
        return accessories;
    }

    /**
     * Lists accessories in state 1 or 3 that have state_attached 1. Each entry is marked attached
     * and carries the stored attached_timestamp.
     */
    public final ArrayList<AccessoryColumns> getAttachedAccessoryInfos(boolean includeEscapes) {
        ArrayList<AccessoryColumns> accessories = new ArrayList<>();
        // The parentheses stop AND from binding first. Without them, an accessory in state 1 would
        // match whatever its attached state.
        final String query = " ( accessory.state_setup_wizard=? OR accessory.state_setup_wizard=? )  AND state_attached=?";
        final String[] selectionArgs = new String[]{String.valueOf(1),
                String.valueOf(3), String.valueOf(1)};
        final String[] projection = new String[]{"service_id", "serial_number",
                "attached_timestamp"};
        try (Cursor cursor = mDbRead.query("accessory", projection, query,
                selectionArgs, null, null, null)) {
            int count = cursor != null ? cursor.getCount() : 0;
            if (count > 0 && cursor.moveToFirst()) {
                do {
                    AccessoryColumns accessory = new AccessoryColumns()
                            .setServiceId(decodeInt(cursor.getString(0)))
                            .setSerialNumber(decodeText(cursor.getString(1)))
                            .setAttached(true)
                            .setAttachedTimestamp(cursor.getLong(2));
                    accessories.add(accessory);
                } while (cursor.moveToNext());
            }
        }
        return accessories;
    }

    /**
     * Counts the rows without reading them. includeEscapes true limits the count to state 1 or 3,
     * false counts every accessory row, and a null read handle gives 0.
     */
    public final int countAccessories(final boolean includeEscapes) {
        int count = 0;
        final String selection = (includeEscapes ? "accessory.state_setup_wizard=? OR accessory.state_setup_wizard=?" : null);
        final String[] selectionArgs = new String[]{String.valueOf(1),
                String.valueOf(3)};
        final String[] projection = new String[]{"service_id", "serial_number"};
        if (mDbRead == null) {
            return 0;
        }
        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                (includeEscapes ? selectionArgs : null), null, null, null)) {
            if (cursor != null) {
                count = cursor.getCount();
            }
        }
        return count;
    }

    /**
     * Turns the null that getSetupWizardSerials returns for no rows into 0.
     */
    public final int countSetupWizardAccessories(final int serviceId) {
        final ArrayList<String> serialNumbers = getSetupWizardSerials(serviceId, true);
        if (serialNumbers == null || serialNumbers.isEmpty()) {
            return 0;
        }
        return serialNumbers.size();
    }

    /**
     * Unlike most setters here, an unknown serial returns false. A null write handle returns true
     * without writing anything.
     */
    public final boolean setAttachedState(final String serialNumber, final boolean isAttached) {
        if (mDbWrite == null) {
            return true;
        }
        final boolean isAttachedInt = isAttached;
        final ContentValues values = new ContentValues();
        values.put("state_attached", isAttachedInt ? 1 : 0);
        final long matchingId = findAccessoryRowId(mDbWrite, serialNumber);
        if (matchingId > -1) {
            if (updateRow(mDbWrite, "accessory", "_id",
                    matchingId, values)) {
                return true;
            }
            Logger2.error(TAG, "setAttachedState : failed to update table");
        }
        return false;
    }

    /**
     * Returns true only for a stored state_attached of exactly 1; a missing row gives false.
     */
    public final boolean isAccessoryAttached(final int serviceId, final String serialNumber) {
        final String[] projection = new String[]{"state_attached"};
        final String selection = "service_id=? AND serial_number=?";
        final String[] selectionArgs = new String[]{encodeServiceId(serviceId), encodeText(serialNumber)};
        try (final Cursor cursor = mDbRead.query("accessory", projection, selection, selectionArgs,
                null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getInt(0) == 1;
            }
        }
        return false;
    }

    /**
     * -1 means there is no accessory row with this serial, and a stored -1 reads the same way.
     */
    public final long getFeatureState(final String serialNumber){
        final String[] projection = new String[]{"feature_state"};
        final String selection = "serial_number=?";
        final String[] selectionArgs = new String[]{encodeText(serialNumber)};

        try (Cursor cursor = mDbRead.query("accessory", projection, selection, selectionArgs,
                null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    /**
     * Returns the first matching service's supported_feature, or -1 when there is no row.
     */
    public final long getSupportedFeature(final int serviceId){
        final String[] projection = new String[]{"supported_feature"};
        final String selection = "service_id=?";
        final String[] selectionArgs = new String[]{encodeServiceId(serviceId)};

        try (Cursor cursor = mDbRead.query("service", projection, selection, selectionArgs,
                null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }

        return -1;
    }

    // The settings search lists the location entry when this flag is set.
    public final boolean hasRecords() { return hasSupportedFeatureFlag(); }

    /**
     * True when any joined accessory in state 1 or 3 belongs to a service whose supported_feature
     * has bit 0x40 set. Rows holding -1 are passed over, because -1 has every bit set. For
     * example, 0x41 gives true and 0x01 does not.
     */
    public final boolean hasSupportedFeatureFlag(){
        String selectQuery = "service INNER JOIN accessory ON service.service_id=accessory.service_id";
        final String[] projection = new String[] { "supported_feature" };
        final String selection = "accessory.state_setup_wizard=? OR accessory.state_setup_wizard=?";
        final String[] selectionArgs = new String[]{String.valueOf(1),
                String.valueOf(3)};

        try (Cursor cursor = mDbRead.query(selectQuery, projection, selection, selectionArgs,
                null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    long featureFlag = cursor.getLong(0);
                    if (featureFlag != -1
                            && (featureFlag & 0x40L) != 0) {
                            return true;
                    }
                } while (cursor.moveToNext());
            }
        }

        return false;
    }

    /**
     * Returns the stored refresh timestamp, or -1 when the service has no row.
     */
    public final long getServiceRefreshTimestamp(final int serviceId){
        final String[] projection = new String[]{"service_refresh_timestamp"};
        final String selection = "service_id=?";
        final String[] selectionArgs = new String[]{encodeServiceId(serviceId)};

        try (Cursor cursor = mDbRead.query("service", projection, selection, selectionArgs,
                null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }

        return -1;
    }

    /**
     * A service with no row is left alone and counts as success, as with the other single-column
     * setters.
     */
    public final boolean setServiceRefreshTimestamp(final int serviceId, final long timestamp) {
        final ContentValues values = new ContentValues();
        values.put("service_refresh_timestamp", timestamp);

        final long matchingId = findServiceRowId(mDbWrite, serviceId);
        if (matchingId > -1) {
            if (!updateRow(mDbWrite, "service", "_id",
                    matchingId, values)) {
                Logger2.error(TAG, "setServiceRefreshTimestamp: failed to update table");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the stored policy URL as it is, without decoding, or null when there is no row.
     */
    public final String getCpUrlPolicy(final int serviceId) {
        final String[] projection = new String[]{"cp_url_policy"};
        final String selection = "service_id=?";
        final String[] selectionArgs = new String[]{encodeServiceId(serviceId)};

        try (Cursor cursor = mDbRead.query("service", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }

        return null;
    }

    /**
     * Returns the stored terms URL as it is, without decoding, or null when there is no row.
     */
    public final String getCpUrlTerms(final int serviceId) {
        final String[] projection = new String[]{"cp_url_terms"};
        final String selection = "service_id=?";
        final String[] selectionArgs = new String[]{encodeServiceId(serviceId)};

        try (Cursor cursor = mDbRead.query("service", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }

        return null;
    }

    /**
     * Both URLs must be non-empty. Unlike most setters, a missing service row is logged and
     * reported as failure.
     */
    public final boolean setCpUrlPolicyAndTerms(final int serviceId, final String urlPolicy,
            final String urlTerms) {
        if (TextUtils.isEmpty(urlPolicy) || TextUtils.isEmpty(urlTerms)) {
            return false;
        }

        final ContentValues values = new ContentValues();
        values.put("cp_url_policy", urlPolicy);
        values.put("cp_url_terms", urlTerms);

        final long matchingId = findServiceRowId(mDbWrite, serviceId);
        if (matchingId > -1) {
            if (updateRow(mDbWrite, "service", "_id",
                    matchingId, values)) {
                return true;
            }
        }
        Logger2.error(TAG, "setCpUrlPolicyAndTerms: failed to update table");
        return false;
    }

    /**
     * Logs the state in binary, so 5 is shown as 101. An unknown serial returns true with nothing
     * written.
     */
    public final boolean setFeatureState(final String serialNumber, final long featureState){
        Logger2.debug(TAG, "setFeatureState state = " + Long.toBinaryString(featureState));
        final ContentValues values = new ContentValues();

        values.put("feature_state", featureState);

        final long matchingId = findAccessoryRowId(mDbWrite, serialNumber);
        if (matchingId > -1) {
            if (!updateRow(mDbWrite, "accessory", "_id",
                    matchingId, values)) {
                Logger2.error(TAG, "setFeatureState: failed to update table");
                return false;
            }
        }

        return true;
    }

    /**
     * Writes the service's feature bits as given; an unknown service id returns true with nothing
     * written.
     */
    public final boolean setSupportedFeature(final int serviceId, final long supportedFeature){
        final ContentValues values = new ContentValues();
        values.put("supported_feature", supportedFeature);

        final long matchingId = findServiceRowId(mDbWrite, serviceId);
        if (matchingId > -1) {
            if (!updateRow(mDbWrite, "service", "_id",
                    matchingId, values)) {
                Logger2.error(TAG, "setSupportedFeature: failed to update table");
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the timestamp as given; an unknown serial returns true with nothing written.
     */
    public final boolean setAttachedTimestamp(final String serialNumber, final long timestamp) {
        final ContentValues values = new ContentValues();
        values.put("attached_timestamp", timestamp);

        final long matchingId = findAccessoryRowId(mDbWrite, serialNumber);
        if (matchingId > -1) {
            if (!updateRow(mDbWrite, "accessory", "_id",
                    matchingId, values)) {
                Logger2.error(TAG, "setAttachedTimeStamp: failed to update table");
                return false;
            }
        }
        return true;
    }

    /**
     * Stores isShown as given; isThemeUpdateNotificationShown treats only 1 as shown. An unknown
     * service returns true.
     */
    public final boolean setThemeNotificationShown(final int serviceId, final int isShown) {
        Logger2.debug(TAG, "setShowNotificationThemeUpdated serviceId = " + Logger2.serviceIdForLog(serviceId));
        final ContentValues values = new ContentValues();
        values.put("theme_updated_notification", isShown);

        final long matchingId = findServiceRowId(mDbWrite, serviceId);
        if (matchingId > -1) {
            if (!updateRow(mDbWrite, "service", "_id",
                    matchingId, values)) {
                Logger2.debug(TAG, "theme updated notification : failed to update table");
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the version to the service row after the cap, and treats a missing row as success.
     */
    public final boolean setThemeUpdatedVersion(final int serviceId, final String versionNo) {
        Logger2.debug(TAG, "setThemeUpdatedVersion serviceId = " +
                Logger2.serviceIdForLog(serviceId) + " version = " + versionNo);

        final ContentValues values = new ContentValues();
        // Stored versions are capped at "8".
        if (PackageUtil.compareVersion(versionNo, "8", 1) > 0) {
            values.put("theme_updated_version", "8");
        } else {
            values.put("theme_updated_version", versionNo);
        }

        final long matchingId = findServiceRowId(mDbWrite, serviceId);
        if (matchingId > -1) {
            if (!updateRow(mDbWrite, "service", "_id",
                    matchingId, values)) {
                Logger2.error(TAG, "theme updated version: failed to update table");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the stored result text, without decoding, or null when the serial has no row.
     */
    public final String getResRegisterLastResult(final String serialNumber) {
        final String[] projection = new String[]{"res_register_last_result"};
        final String selection = "serial_number=?";
        final String[] selectionArgs = new String[]{encodeText(serialNumber)};
        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /**
     * Returns the first matching row's attached_timestamp, or -1 when the serial has no row.
     */
    public final long getAttachedTimestamp(final String serialNumber) {
        long ret = -1;

        String selectQuery = "accessory";
        final String[] projection = new String[]{"accessory.attached_timestamp"};
        final String selection = "serial_number=?";
        final String[] selectionArgs = new String[]{encodeText(serialNumber)};

        try (Cursor cursor = mDbRead.query(selectQuery, projection, selection, selectionArgs,
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                ret = cursor.getLong(0);
            }
        }

        return ret;
    }

    /**
     * Returns true only for a stored value of 1; a missing row or any other value gives false.
     */
    public final boolean isThemeUpdateNotificationShown(final int serviceId) {
        boolean isNotiShown = false;

        final String[] projection = new String[] { "theme_updated_notification" };
        final String selection = "service_id=?";
        final String[] selectionArgs = new String[] { encodeServiceId(serviceId) };

        try (Cursor cursor = mDbRead.query("service", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int isShown = cursor.getInt(0);
                Logger2.debug(TAG, "isShownNotificationThemeUpdated serviceId = "
                        + Logger2.serviceIdForLog(serviceId) + " shown = " + isShown);
                if (isShown == 1) {
                    isNotiShown = true;
                }
            }
        }

        return isNotiShown;
    }

    /**
     * Returns null when there is no row. The same cap against "8" is applied on read, so a larger
     * stored value still comes back as "8".
     */
    public final String getThemeUpdatedVersion(final int serviceId) {
        String version = null;
        final String[] projection = new String[] { "theme_updated_version" };
        final String selection = "service_id=?";
        final String[] selectionArgs = new String[] { encodeServiceId(serviceId) };

        try (Cursor cursor = mDbRead.query("service", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                version = cursor.getString(0);
                if (PackageUtil.compareVersion(version, "8", 1) > 0) {
                    version = "8";
                }
                Logger2.debug(TAG, "getThemeUpdateVersion serviceId = " + Logger2.serviceIdForLog(serviceId)
                        + " version = " + version);
            }
        }

        return version;
    }

    /**
     * Returns the stored firmware version as it is, or null when the serial has no row.
     */
    public final String getFirmwareVersion(final String serialNumber) {
        final String[] projection = new String[] { "firmware_version" };
        final String selection = "serial_number=?";
        final String[] selectionArgs = new String[]{ encodeText(serialNumber) };
        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /**
     * Returns the decoded serial only when exactly one accessory has activated_acc 1. None,
     * several, or a null read handle give null.
     */
    public final String getActivatedAccessorySerial() {
        String[] columns = new String[]{"serial_number"};
        final String selection = "activated_acc=?";
        final String[] selectionArgs = new String[]{String.valueOf(1)};

        if (mDbRead != null) {
            try (Cursor cursor = mDbRead.query("accessory", columns, selection,
                    selectionArgs, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getCount() == 1) {
                        return decodeText(cursor.getString(0));
                    }
                }
            }
        }

        return null;
    }

    /**
     * Stores accActState as given; only 1 reads back as activated. An unknown serial returns true.
     */
    public final boolean setActivatedAcc(final String serialNumber, final int accActState) {
        final ContentValues values = new ContentValues();
        values.put("activated_acc", accActState);

        final long matchingId = findAccessoryRowId(mDbWrite, serialNumber);

        if (matchingId > -1) {
            if (!updateRow(mDbWrite, "accessory", "_id",
                    matchingId, values)) {
                Logger2.error(TAG, "setActivatedAcc: failed to update table");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only when the serial's row holds activated_acc 1.
     */
    public final boolean isActivatedAcc(final String serialNumber) {
        boolean isActivated = false;
        final String[] projection = new String[]{"activated_acc"};
        final String selection = "serial_number=?";
        final String[] selectionArgs = new String[]{encodeText(serialNumber)};
        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int state = cursor.getInt(0);
                if (state == 1) {
                    isActivated = true;
                }
            }
        }
        return isActivated;
    }

    /**
     * True as soon as any accessory's blocked_acc holds a non-empty string. A null or empty value
     * counts as not blocked.
     */
    public final boolean hasBlockedAccessory() {
        Logger2.debug(TAG, "isExistBlockedAcc()");
        String[] columns = new String[]{"blocked_acc"};
        try (Cursor cursor = mDbRead.query("accessory", columns, null, null,
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    if (cursor.getString(0) != null &&
                            !cursor.getString(0).isEmpty()) {
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        }
        return false;
    }

    /**
     * Builds the whole map to answer for one serial. The keys are decoded serials, so the serial
     * is passed plain.
     */
    public final boolean isBlockedAccessory(final String serialNumber) {
        final boolean isBlock = getBlockedAccessories().containsKey(serialNumber);
        Logger2.debug(TAG, "isBlockedAcc() : " + isBlock);
        return isBlock;
    }

    /**
     * Maps each decoded serial to its stored blocked_acc for every row whose column is not null.
     * An empty reason is kept here, though hasBlockedAccessory ignores it. Two rows with the same
     * serial leave the reason of the later one.
     */
    public final HashMap<String, String> getBlockedAccessories() {
        Logger2.debug(TAG, "getBlockedAcc()");
        final HashMap<String, String> blockedAccessories = new HashMap<>();
        String[] columns = new String[]{"serial_number", "blocked_acc"};
        try (Cursor cursor = mDbRead.query("accessory", columns, null, null,
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    if (cursor.getString(1) != null) {
                        blockedAccessories.put(decodeText(cursor.getString(0)), cursor.getString(1));
                    }

                } while (cursor.moveToNext());
            }
        }

        return blockedAccessories;
    }

    /**
     * Stores the reason as given. A null reason clears the column, which drops the serial from
     * getBlockedAccessories. An unknown serial returns true.
     */
    public final boolean setBlockedAcc(final String serialNumber, final String reason) {
        final ContentValues values = new ContentValues();
        values.put("blocked_acc", reason);
        final long matchingId = findAccessoryRowId(mDbWrite, serialNumber);

        if (matchingId > -1) {
            if (!updateRow(mDbWrite, "accessory", "_id",
                    matchingId, values)) {
                Logger2.error(TAG, "setBlockedAcc: failed to update table");
                return false;
            }
        }

        return true;
    }


    /**
     * Stores the auto-launch state of the accessory with this serial; -1 means it is not tried
     * again. A serial with no row is left alone and counts as success.
     */
    public final boolean setAutoLaunch(final String serialNumber, final int autoLaunch) {
        final ContentValues values = new ContentValues();
        values.put("auto_launch", autoLaunch);
        final long matchingId = findAccessoryRowId(mDbWrite, serialNumber);

        if (matchingId > -1) {
            if (!updateRow(mDbWrite, "accessory", "_id",
                    matchingId, values)) {
                Logger2.error(TAG, "setAutoLaunch: failed to update table");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns -1 both for an unknown serial and for a stored -1.
     */
    public final int getAutoLaunch(final String serialNumber) {
        final String[] projection = new String[]{"auto_launch"};
        final String selection = "serial_number=?";
        final String[] selectionArgs = new String[]{encodeText(serialNumber)};

        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }

        return -1;
    }

    /**
     * Reads the value from the first accessory row of this service, and returns 0 when there is
     * none.
     */
    public final int getChinaServerRegistered(final int serviceId) {
        final String[] projection = new String[]{"china_server_registered"};
        final String selection = "service_id=?";
        final String[] selectionArgs = new String[]{encodeServiceId(serviceId)};

        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }
        return 0;
    }

    /**
     * Counts accessory rows whose flag equals 1 or 0. moveToFirst guards the empty result, which
     * returns 0.
     */
    public final int countChinaServerRegistered(final boolean chinaServerRegistered) {
        String[] columns = new String[] { "service_id" };
        final String selection = "china_server_registered=?";
        final String[] selectionArgs = new String[]{ chinaServerRegistered ? String.valueOf(1) : String.valueOf(0) };

        try (Cursor cursor = mDbRead.query(
                "accessory", columns, selection, selectionArgs, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getCount();
            }
        }

        return 0;
    }

    /**
     * Returns the stored BLE address as it is, or null when the serial has no row.
     */
    public final String getBleDeviceAddr(final String serialNumber) {
        final String[] selectionArgs = new String[]{encodeText(serialNumber)};
        String[] projection = new String[]{"ble_device_addr"};
        final String selection = "serial_number=?";

        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /**
     * Matches ble_device_addr against the address as given, without encoding. It walks all
     * matches, so the last row in cursor order becomes the result. Returns null for a null, empty
     * or unknown address.
     */
    public final AccessoryColumns getAccessoryByBleAddr(String bleAddr) {
        AccessoryColumns accessory = null;

        if ((bleAddr != null) && !bleAddr.isEmpty()) {
            final String[] selectionArgs = new String[]{bleAddr};
            String[] projection = new String[]{"service_id",
                    "serial_number", "init_timestamp",
                    "firmware_version"};
            final String selection = "ble_device_addr=?";

            try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                    selectionArgs, null, null, null)) {
                int count = (cursor != null) ? cursor.getCount() : 0;

                if ((count > 0) && cursor.moveToFirst()) {
                    do {
                        accessory = new AccessoryColumns()
                                .setServiceId(decodeInt(cursor.getString(0)))
                                .setSerialNumber(decodeText(cursor.getString(1)))
                                .setInitTimestamp(cursor.getInt(2))
                                .setFirmwareVersion(cursor.getString(3));
                    } while (cursor.moveToNext());
                }
            }
        } else {
            Logger2.error(TAG, "btAddr is null or empty");
        }

        return accessory;
    }

    /**
     * Returns the stored init timestamp, or -1 when the serial has no row.
     */
    public final long getInitTimestamp(final String serialNumber) {
        final String[] projection = new String[]{"init_timestamp"};
        final String selection = "serial_number=?";
        final String[] selectionArgs = new String[]{encodeText(serialNumber)};
        try (Cursor cursor = mDbRead.query("accessory", projection, selection,
                selectionArgs, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                final long getInitTime = cursor.getLong(0);
                Logger2.debug(TAG, "serialNumber = " + Logger2.maskForLog(serialNumber) + " getInitTime = " + getInitTime);
                return getInitTime;
            }
        }

        Logger2.warn(TAG, "Cannot read accessory blocked time from DB");
        return -1L;
    }

    /**
     * Counts every accessory row, whatever its setup-wizard state.
     */
    public final boolean hasAccessories() {
        return countAccessories(false) > 0;
    }
}
