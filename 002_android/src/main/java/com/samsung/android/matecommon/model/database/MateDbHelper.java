/*
 * Creates and versions the local SQLite database that holds the service, accessory, app and
 * contents tables. On a fresh install the framework calls onCreate, which runs four CREATE
 * statements that already contain every column of schema version 19. An existing file at a lower
 * version goes through onUpgrade instead, which calls migrate once per version step in ascending
 * order, so each step's ALTER statements find the tables and columns that earlier steps added.
 * Write-ahead logging is requested both in the constructor and in onConfigure, so it is on before
 * the framework uses the connection.
 */
package com.samsung.android.matecommon.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.matecommon.library.util.Logger2;

final class MateDbHelper extends SQLiteOpenHelper {
    /**
     * UNIQUE (serial_number) ON CONFLICT REPLACE makes an insert with an existing serial number
     * delete the old row and insert the new one, so each serial has at most one row; the -1
     * defaults mark timestamps and states that have not been set.
     */
    private static final String CREATE_ACCESSORY_TABLE = "CREATE TABLE IF NOT EXISTS accessory (_id INTEGER PRIMARY KEY, serial_number TEXT NOT NULL, server_resource_id TEXT NOT NULL, init_timestamp INTEGER DEFAULT -1, done_timestamp INTEGER DEFAULT -1, expired_timestamp INTEGER DEFAULT -1, state_expired INTEGER DEFAULT 0, state_setup_wizard INTEGER  DEFAULT 0, service_id TEXT NOT NULL, state_push INTEGER DEFAULT 0, server_state_expired INTEGER DEFAULT 0, server_expired_timestamp INTEGER DEFAULT -1, server_updated_timestamp INTEGER DEFAULT -1, state_attached INTEGER DEFAULT 0, feature_state INTEGER DEFAULT -1, attached_timestamp INTEGER DEFAULT 0, res_register_init_result TEXT, res_register_last_result TEXT, bt_pairing_address TEXT, firmware_version TEXT, activated_acc INTEGER DEFAULT 0, blocked_acc TEXT, auto_launch INTEGER DEFAULT -1, ble_device_addr TEXT, china_server_registered INTEGER  DEFAULT 0, UNIQUE (serial_number) ON CONFLICT REPLACE)";
    /**
     * A package can appear once per service: a second row with the same (package_name, service_id)
     * pair replaces the first.
     */
    private static final String CREATE_APP_TABLE = "CREATE TABLE IF NOT EXISTS app (_id INTEGER PRIMARY KEY, app_type INTEGER NOT NULL DEFAULT 100, package_name TEXT NOT NULL, state_install INTEGER DEFAULT 0, fingerprint TEXT NOT NULL, service_id TEXT NOT NULL, UNIQUE (package_name, service_id) ON CONFLICT REPLACE)";
    /**
     * Migration step 15 runs this same statement, so fresh and upgraded databases get an identical
     * contents table. Because file_path may be NULL and SQLite treats NULLs as distinct in UNIQUE
     * constraints, rows with a null path never replace each other.
     */
    private static final String CREATE_CONTENTS_TABLE = "CREATE TABLE IF NOT EXISTS contents (_id INTEGER PRIMARY KEY, contents_type INTEGER NOT NULL DEFAULT 100, file_path TEXT, state_install INTEGER DEFAULT 0, uri TEXT, service_id TEXT NOT NULL, UNIQUE (file_path, service_id) ON CONFLICT REPLACE)";
    /**
     * service_id is unique, so writing a row for a known service replaces the whole row, including
     * columns the new row leaves at their defaults.
     */
    private static final String CREATE_SERVICE_TABLE = "CREATE TABLE IF NOT EXISTS service (_id INTEGER PRIMARY KEY, service_id TEXT NOT NULL,service_type INTEGER NOT NULL, cp_service_id TEXT NOT NULL, state_theme INTEGER DEFAULT 0, cp_name TEXT, cp_url_policy TEXT, cp_url_terms TEXT, content_ver TEXT, content_start TEXT, content_end TEXT, state_expired INTEGER DEFAULT 0, server_content_ver TEXT, server_content_start TEXT, server_content_end TEXT, server_state_expired INTEGER DEFAULT 0, server_updated_timestamp INTEGER DEFAULT -1, service_name TEXT, server_portal_ver TEXT, service_refresh_timestamp INTEGER, supported_feature INTEGER DEFAULT -1, theme_updated_version TEXT DEFAULT '8', theme_updated_notification INTEGER DEFAULT 1, content_type TEXT DEFAULT 'ss', state_multi_resolution INTEGER DEFAULT 0, UNIQUE (service_id) ON CONFLICT REPLACE)";
    private static final String DB_NAME = "Mate.db";
    /**
     * The trailing space lets a table name be appended directly.
     */
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    private static final String TAG = "MateDbHelper";

    MateDbHelper(Context context) {
        // Version 19 must match the highest case in migrate: if it is raised without a new case,
        // the new step falls into default, which only logs a warning and leaves the schema
        // unchanged.
        super(context, DB_NAME, null, 19);
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public final void onConfigure(SQLiteDatabase sQLiteDatabase) {
        // onConfigure runs on every open, before onCreate or onUpgrade, so migrations also run
        // with write-ahead logging enabled.
        sQLiteDatabase.enableWriteAheadLogging();
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        // Every statement uses IF NOT EXISTS, so calling this again, as migration step 2 does,
        // leaves tables that already exist untouched.
        String[] strArr = new String[]{CREATE_SERVICE_TABLE, CREATE_ACCESSORY_TABLE, CREATE_APP_TABLE, CREATE_CONTENTS_TABLE};
        for (String execSQL : strArr) {
            sQLiteDatabase.execSQL(execSQL);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        Logger2.debug(TAG, "upgrade oldVersion : " + i + " newVersion : " + i2);
        // When oldVersion is not below newVersion nothing runs here; downgrades are left to the
        // framework because onDowngrade is not overridden.
        if (i < i2) {
            while (i < i2) {
                // The counter is incremented before migrate runs, so each call applies the version
                // being reached. Upgrading from 5 to 7 calls migrate(6) and then migrate(7), and
                // step 5 is never applied again.
                i++;
                migrate(sQLiteDatabase, i);
                // Version 2 recreates all tables with the current schema, so no further steps are needed
                if (i == 2) {
                    return;
                }
            }
        }
    }

    private void migrate(SQLiteDatabase sQLiteDatabase, int i) {
        // Index into the list of tables to drop below.
        int i2 = 0;
        String[] strArr;
        switch (i) {
            case 2:
                // All rows in these three tables are lost. The onCreate call that follows rebuilds
                // them and also creates contents if it is missing, all with the full current
                // column set.
                strArr = new String[]{"service", "accessory", "app"};
                while (i2 < 3) {
                    sQLiteDatabase.execSQL(DROP_TABLE + strArr[i2]);
                    i2++;
                }
                onCreate(sQLiteDatabase);
                return;
            case 3:
                // Each later case adds only the columns introduced at that version, matching what
                // the CREATE constants already hold for fresh installs.
                sQLiteDatabase.execSQL("ALTER TABLE accessory ADD COLUMN state_attached INTEGER DEFAULT 0");
                sQLiteDatabase.execSQL("ALTER TABLE service ADD COLUMN service_name TEXT");
                return;
            case 4:
                sQLiteDatabase.execSQL("ALTER TABLE service ADD COLUMN server_portal_ver TEXT");
                return;
            case 5:
                sQLiteDatabase.execSQL("ALTER TABLE accessory ADD COLUMN feature_state INTEGER DEFAULT -1");
                sQLiteDatabase.execSQL("ALTER TABLE service ADD COLUMN service_refresh_timestamp INTEGER");
                sQLiteDatabase.execSQL("ALTER TABLE service ADD COLUMN supported_feature INTEGER DEFAULT -1");
                return;
            case 6:
                sQLiteDatabase.execSQL("ALTER TABLE accessory ADD COLUMN attached_timestamp INTEGER DEFAULT 0");
                return;
            case 7:
                sQLiteDatabase.execSQL("ALTER TABLE accessory ADD COLUMN res_register_init_result TEXT");
                sQLiteDatabase.execSQL("ALTER TABLE accessory ADD COLUMN res_register_last_result TEXT");
                return;
            case 8:
                sQLiteDatabase.execSQL("ALTER TABLE service ADD COLUMN theme_updated_version TEXT DEFAULT '8'");
                return;
            case 9:
                sQLiteDatabase.execSQL("ALTER TABLE accessory ADD COLUMN bt_pairing_address TEXT");
                return;
            case 10:
                sQLiteDatabase.execSQL("ALTER TABLE accessory ADD COLUMN firmware_version TEXT");
                return;
            case 11:
                sQLiteDatabase.execSQL("ALTER TABLE accessory ADD COLUMN activated_acc INTEGER DEFAULT 0");
                return;
            case 12:
                sQLiteDatabase.execSQL("ALTER TABLE accessory ADD COLUMN blocked_acc TEXT");
                return;
            case 13:
                sQLiteDatabase.execSQL("ALTER TABLE accessory ADD COLUMN auto_launch INTEGER DEFAULT -1");
                return;
            case 14:
                sQLiteDatabase.execSQL("ALTER TABLE accessory ADD COLUMN ble_device_addr TEXT");
                return;
            case 15:
                // IF NOT EXISTS keeps this step from failing when the contents table is already
                // present.
                sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS contents (_id INTEGER PRIMARY KEY, contents_type INTEGER NOT NULL DEFAULT 100, file_path TEXT, state_install INTEGER DEFAULT 0, uri TEXT, service_id TEXT NOT NULL, UNIQUE (file_path, service_id) ON CONFLICT REPLACE)");
                return;
            case 16:
                sQLiteDatabase.execSQL("ALTER TABLE accessory ADD COLUMN china_server_registered INTEGER DEFAULT 0");
                return;
            case 17:
                sQLiteDatabase.execSQL("ALTER TABLE service ADD COLUMN theme_updated_notification TEXT DEFAULT '1'");
                return;
            case 18:
                sQLiteDatabase.execSQL("ALTER TABLE service ADD COLUMN content_type TEXT DEFAULT 'ss'");
                return;
            case 19:
                sQLiteDatabase.execSQL("ALTER TABLE service ADD COLUMN state_multi_resolution INTEGER DEFAULT '0'");
                return;
            default:
                // Reached for any target version with no case, for example anything above 19; it
                // logs only and the upgrade loop continues.
                Logger2.warn(TAG, "Unknown version. Illegal Access");
                return;
        }
    }
}
