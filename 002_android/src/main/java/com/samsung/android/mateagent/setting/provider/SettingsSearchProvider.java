/*
 * Answers settings-search queries with rows that describe the accessory settings screens, each
 * carrying a title, breadcrumb, target activity class and intent action. Nv and Nw build the same
 * rows in the same order, and each group of rows depends on a live condition: a database feature
 * flag, the secure setting mate_setting_activation equal to 1, a blocked accessory, a positive
 * accessory record count, or a non-empty list of registered service names.
 * SearchableElementBuilder turns one entry into a row sized to c.dpb. Nx returns a fixed
 * breadcrumb chain and Nt a version-plus-locale fingerprint. No field is read by the queries, and
 * Nv and Nw re-read the database and settings on every call.
 */
package com.samsung.android.mateagent.setting.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.Settings;

import com.google.common.base.Strings;
import com.samsung.android.theme.client.c;
import com.samsung.android.theme.client.d;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.setting.SettingActivity;
import com.samsung.android.mateagent.setting.about.AboutFriendsActivity;
import com.samsung.android.mateagent.setting.main.SettingMainActivity;
import com.samsung.android.mateagent.setting.registered.AccessoryListActivity;
import com.samsung.android.mateagent.setting.repository.AccessoryInfoRepository;
import com.samsung.android.mateagent.setting.repository.SettingDataInjection;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.Locale;

/**
 * Provides method to provide smart accessory data for query
 */
public class SettingsSearchProvider extends d {
    private static final String TAG = "SettingsSearchProvider";

    /**
     * Holds one search entry's values until toRow copies them into the positions the cursor
     * expects. Only summary is package-visible, so callers set it after construction.
     */
    static class SearchableElementBuilder {
        private String title;
        private String breadcrumb;
        private String activityClassName;
        private String intentAction;
        private String keyword;
        private String alternateTitle;
        /**
         * Stays null unless a caller assigns it; Nv and Nw assign it only for the contact entry.
         */
        String summary;

        public SearchableElementBuilder(String title, String breadcrumb, String activityClassName, String intentAction) {
            this.title = title;
            this.breadcrumb = breadcrumb;
            this.activityClassName = activityClassName;
            this.intentAction = intentAction;
        }

        /**
         * Allocates a row exactly as long as c.dpb so that it matches the cursor's column count,
         * and leaves every position it does not fill null. For example, a builder titled "Wi-Fi
         * only" with no summary puts "Wi-Fi only" at positions 1, 5 and 12 and its activity class
         * name at 7 and 11.
         */
        public final Object[] toRow() {
            Object[] row = new Object[c.dpb.length];

            row[1] = title;
            // Optional values fall back to the title or class name when unset
            if (Strings.isNullOrEmpty(summary)) {
                row[12] = title;
            } else {
                row[12] = summary;
            }
            if (Strings.isNullOrEmpty(alternateTitle)) {
                row[5] = title;
            } else {
                row[5] = alternateTitle;
            }
            row[6] = breadcrumb;
            row[7] = activityClassName;
            row[9] = intentAction;
            row[10] = "com.samsung.android.mateagent";
            if (Strings.isNullOrEmpty(keyword)) {
                row[11] = activityClassName;
            } else {
                row[11] = keyword;
            }
            return row;
        }
    }

    private Logger mLogUtil;

    @Override
    public boolean onCreate() {
        mLogUtil = new Logger();
        Logger.d(TAG, "onCreate()");
        return false;
    }

    /**
     * No non-indexable keys are provided.
     *
     * @return always null
     */
    @Override
    public final Cursor Ny() {
        Logger.d(TAG, "queryNonIndexableKeys()");
        return null;
    }

    /**
     * No XML resources are provided.
     *
     * @return always null
     */
    @Override
    public final Cursor Nu() {
        Logger.d(TAG, "queryXmlResources()");
        return null;
    }

    /**
     * Builds the searchable entries of the smart accessory settings.
     *
     * @return the searchable raw data as Cursor
     */
    @Override
    public final Cursor Nv() {
        // Rows are added in a fixed order: location, about, contact, Wi-Fi, do-not-start-setup,
        // notification panel, accessory settings, registered accessories, then one row per
        // service. Each group is skipped on its own condition, so any subset may appear, down to
        // an empty cursor.
        Logger.d(TAG, "queryRawData()");
        Context context = AppContextHolder.getContext();

        // Query to get the searchable data result
        MatrixCursor matrixCursor = new MatrixCursor(c.dpb);
        // Shared by all top-level rows; with labels "A", "B" and "C" it reads "A > B > C".
        String parentBreadcrumb = context.getString(R.string.advanced_feature) + " > "
                + context.getString(R.string.accessories) + " > "
                + context.getString(R.string.smart_accessory_settings);

        // The location row depends only on the database's supported-feature flag, read again on
        // each query.
        if (DbManagerProvider.getDbManager(context).hasSupportedFeatureFlag()) {
            Logger.d(TAG, "Location permission searchable");
            matrixCursor.addRow(new SearchableElementBuilder(
                    context.getString(R.string.settings_use_current_location),
                    parentBreadcrumb,
                    SettingMainActivity.class.getName(),
                    "friends.action.intent.USE_LOCATION")
                    .toRow());
        }

        // A missing secure setting reads as 0. Only the exact value 1 enables the rows below, so
        // 0, 2 or -1 all hide them.
        int actState = Settings.Secure.getInt(context.getContentResolver(),
                "mate_setting_activation",
                0);
        if (actState == 1) {
            Logger.d(TAG, "About Samsung galaxy friends searchable");
            String title = context.getString(R.string.settings_about_samsung_galaxy_friends,
                    AppNameUtil.getAppName(context));
            matrixCursor.addRow(new SearchableElementBuilder(
                    title,
                    parentBreadcrumb,
                    AboutFriendsActivity.class.getName(),
                    "friends.action.intent.ABOUT_SAMSUNG_GALAXY_FRIENDS")
                    .toRow());

            // The contact row is nested inside the activation check, so it needs both activation
            // equal to 1 and the checked package being installed.
            if (isPackageInstalled("com.samsung.android.voc")) {
                Logger.d(TAG, "Contact us searchable");
                title = context.getString(R.string.contact_us);
                SearchableElementBuilder builder = new SearchableElementBuilder(
                        title,
                        parentBreadcrumb,
                        SettingMainActivity.class.getName(),
                        "friends.action.intent.CONTACT_US");
                // The app name and the title are joined directly; for app name "App" and title
                // "Contact us" the summary becomes "AppContact us", while the row title stays
                // "Contact us".
                builder.summary = AppNameUtil.getAppName(context) + title;
                matrixCursor.addRow(builder.toRow());
            }

            Logger.d(TAG, "Wi-fi searchable");
            matrixCursor.addRow(new SearchableElementBuilder(
                    context.getString(R.string.settings_use_wifi_only),
                    parentBreadcrumb,
                    SettingMainActivity.class.getName(),
                    "friends.action.intent.WIFI_ONLY")
                    .toRow());
        }

        // Added only while the database reports a blocked accessory.
        if (DbManagerProvider.getDbManager(context).hasBlockedAccessory()) {
            Logger.d(TAG, "Don't start setup");
            matrixCursor.addRow(new SearchableElementBuilder(
                    context.getString(R.string.settings_dont_start_accessory_setup),
                    parentBreadcrumb,
                    SettingMainActivity.class.getName(),
                    "friends.action.intent.DO_NOT_START_SETUP")
                    .toRow());
        }

        // A repository is built on each query from createInfoDataSource. A count of zero or less
        // hides all three rows below.
        int count = new AccessoryInfoRepository(SettingDataInjection.createInfoDataSource(context)).getRecordCount();
        if (count > 0) {
            Logger.d(TAG, "Show on notification panel searchable");
            matrixCursor.addRow(new SearchableElementBuilder(
                    context.getString(R.string.settings_show_on_notification_panel),
                    parentBreadcrumb,
                    SettingMainActivity.class.getName(),
                    "friends.action.intent.SHOW_ON_NOTIFICATION_PANEL")
                    .toRow());

            Logger.d(TAG, "Smart accessory settings searchable");
            matrixCursor.addRow(new SearchableElementBuilder(
                    context.getString(R.string.smart_accessory_settings),
                    parentBreadcrumb,
                    SettingMainActivity.class.getName(),
                    "friends.action.intent.SMART_ACCESSORY_SETTINGS")
                    .toRow());

            Logger.d(TAG, "Registered accessories searchable");
            matrixCursor.addRow(new SearchableElementBuilder(
                    context.getString(R.string.settings_registered_accessories),
                    parentBreadcrumb,
                    AccessoryListActivity.class.getName(),
                    "friends.action.intent.REGISTERED_ACCESSORIES")
                    .toRow());
        }

        // A null string and an empty string both skip the per-service rows and only log.
        String serviceNames = DbManagerProvider.getDbManager(context).getRegisteredServiceNames();
        if (serviceNames != null && !serviceNames.isEmpty()) {
            // Splits on a comma followed by a space: "Cover, Tag" gives rows titled "Cover" and
            // "Tag", while "Cover,Tag" stays a single row.
            String[] service = serviceNames.split(", ");
            // Service rows sit one level deeper, under the parent breadcrumb followed by ">" and
            // the registered-accessories label.
            String childBreadcrumb = parentBreadcrumb + ">"
                    + context.getString(R.string.settings_registered_accessories);
            // Each service row opens the same activity with the same action as the top-level
            // registered-accessories row, and differs only in its title and breadcrumb.
            for (String aService : service) {
                Logger.d(TAG, "registered accessories" + aService);
                matrixCursor.addRow(new SearchableElementBuilder(
                        aService,
                        childBreadcrumb,
                        AccessoryListActivity.class.getName(),
                        "friends.action.intent.REGISTERED_ACCESSORIES")
                        .toRow());
            }

        } else {
            Logger.d(TAG, "service name is empty");
        }
        return matrixCursor;
    }

    /**
     * Builds the variable searchable entries of the smart accessory settings.
     *
     * @return the searchable variable raw data as Cursor
     */
    @Override
    public final Cursor Nw() {
        // Produces the same rows in the same order, under the same conditions, as Nv, but from its
        // own copy of the code, so an edit to one method does not reach the other.
        Logger.d(TAG, "secQueryVariableRawData");
        Context context = AppContextHolder.getContext();

        // Query to get the searchable data result
        MatrixCursor matrixCursor = new MatrixCursor(c.dpb);

        String parentBreadcrumb = context.getString(R.string.advanced_feature) + " > "
                + context.getString(R.string.accessories) + " > "
                + context.getString(R.string.smart_accessory_settings);

        if (DbManagerProvider.getDbManager(context).hasSupportedFeatureFlag()) {
            Logger.d(TAG, "Location permission searchable");
            matrixCursor.addRow(new SearchableElementBuilder(
                    context.getString(R.string.settings_use_current_location),
                    parentBreadcrumb,
                    SettingMainActivity.class.getName(),
                    "friends.action.intent.USE_LOCATION")
                    .toRow());
        }

        int actState = Settings.Secure.getInt(context.getContentResolver(),
                "mate_setting_activation",
                0);
        if (actState == 1) {
            Logger.d(TAG, "About Samsung galaxy friends searchable");
            String title = context.getString(R.string.settings_about_samsung_galaxy_friends,
                    AppNameUtil.getAppName(context));
            matrixCursor.addRow(new SearchableElementBuilder(
                    title,
                    parentBreadcrumb,
                    AboutFriendsActivity.class.getName(),
                    "friends.action.intent.ABOUT_SAMSUNG_GALAXY_FRIENDS")
                    .toRow());

            if (isPackageInstalled("com.samsung.android.voc")) {
                Logger.d(TAG, "Contact us searchable");
                title = context.getString(R.string.contact_us);
                SearchableElementBuilder builder = new SearchableElementBuilder(
                        title,
                        parentBreadcrumb,
                        SettingMainActivity.class.getName(),
                        "friends.action.intent.CONTACT_US");
                builder.summary = AppNameUtil.getAppName(context) + title;
                matrixCursor.addRow(builder.toRow());
            }

            Logger.d(TAG, "Wi-fi searchable");
            matrixCursor.addRow(new SearchableElementBuilder(
                    context.getString(R.string.settings_use_wifi_only),
                    parentBreadcrumb,
                    SettingMainActivity.class.getName(),
                    "friends.action.intent.WIFI_ONLY")
                    .toRow());
        }

        if (DbManagerProvider.getDbManager(context).hasBlockedAccessory()) {
            Logger.d(TAG, "Don't start setup");
            matrixCursor.addRow(new SearchableElementBuilder(
                    context.getString(R.string.settings_dont_start_accessory_setup),
                    parentBreadcrumb,
                    SettingMainActivity.class.getName(),
                    "friends.action.intent.DO_NOT_START_SETUP")
                    .toRow());
        }

        int count = new AccessoryInfoRepository(SettingDataInjection.createInfoDataSource(context)).getRecordCount();
        if (count > 0) {
            Logger.d(TAG, "Show on notification panel searchable");
            matrixCursor.addRow(new SearchableElementBuilder(
                    context.getString(R.string.settings_show_on_notification_panel),
                    parentBreadcrumb,
                    SettingMainActivity.class.getName(),
                    "friends.action.intent.SHOW_ON_NOTIFICATION_PANEL")
                    .toRow());

            Logger.d(TAG, "Smart accessory settings searchable");
            matrixCursor.addRow(new SearchableElementBuilder(
                    context.getString(R.string.smart_accessory_settings),
                    parentBreadcrumb,
                    SettingMainActivity.class.getName(),
                    "friends.action.intent.SMART_ACCESSORY_SETTINGS")
                    .toRow());

            Logger.d(TAG, "Registered accessories searchable");
            matrixCursor.addRow(new SearchableElementBuilder(
                    context.getString(R.string.settings_registered_accessories),
                    parentBreadcrumb,
                    AccessoryListActivity.class.getName(),
                    "friends.action.intent.REGISTERED_ACCESSORIES")
                    .toRow());
        }

        String serviceNames = DbManagerProvider.getDbManager(context).getRegisteredServiceNames();
        if (serviceNames != null && !serviceNames.isEmpty()) {
            String[] service = serviceNames.split(", ");
            String childBreadcrumb = parentBreadcrumb + ">"
                    + context.getString(R.string.settings_registered_accessories);
            for (String aService : service) {
                Logger.d(TAG, "registered accessories" + aService);
                matrixCursor.addRow(new SearchableElementBuilder(
                        aService,
                        childBreadcrumb,
                        AccessoryListActivity.class.getName(),
                        "friends.action.intent.REGISTERED_ACCESSORIES")
                        .toRow());
            }
        } else {
            Logger.d(TAG, "service name is empty");
        }
        return matrixCursor;
    }

    /**
     * Builds the breadcrumb hierarchy of the smart accessory settings.
     *
     * @return the variable xml data as Cursor
     */
    @Override
    public final Cursor Nx() {

        // Query to get the matching preference
        MatrixCursor cursor = new MatrixCursor(c.dpc);
        Context context = AppContextHolder.getContext();

        // Each row links one level to the next. Positions 0 and 1 both hold one level's label and
        // positions 2 and 3 the following level's, forming the chain advanced_feature,
        // accessories, smart_accessory_settings that parentBreadcrumb in Nv and Nw spells out.
        Object[] row = new Object[c.dpc.length];
        row[0] = context.getString(R.string.advanced_feature);
        row[1] = context.getString(R.string.advanced_feature);
        row[2] = context.getString(R.string.accessories);
        row[3] = context.getString(R.string.accessories);
        cursor.addRow(row);

        Object[] row1 = new Object[c.dpc.length];
        row1[0] = context.getString(R.string.accessories);
        row1[1] = context.getString(R.string.accessories);
        row1[2] = context.getString(R.string.smart_accessory_settings);
        row1[3] = context.getString(R.string.smart_accessory_settings);
        cursor.addRow(row1);
        Object[] row2 = new Object[c.dpc.length];
        row2[0] = context.getString(R.string.smart_accessory_settings);
        row2[1] = context.getString(R.string.smart_accessory_settings);
        // The last row breaks that pattern: position 2 holds SettingActivity's class name and
        // position 3 the about title formatted with app_label, whereas Nv and Nw format that title
        // with AppNameUtil.getAppName.
        row2[2] = SettingActivity.class.getName();
        row2[3] = context.getString(R.string.settings_about_samsung_galaxy_friends,
                context.getString(R.string.app_label));
        cursor.addRow(row2);

        return cursor;
    }

    /**
     * Returns the fingerprint of the searchable data.
     *
     * @return the app version code followed by the default locale, or an empty string if the
     * package info is not found
     */
    @Override
    public final String Nt() {
        Logger.d(TAG, "secQueryGetFingerprint()");
        // Uses the provider's own getContext(), unlike Nv, Nw and Nx, which use AppContextHolder.
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the app's own package info is not found, the method returns the empty string
            // instead of a version-based key.
            return "";
        }
        // The version code is joined to the default locale's toString with no separator, so
        // version 12 under locale en_US gives "12en_US". Changing either value changes the
        // fingerprint.
        String mProviderKey = String.valueOf(versionCode) + Locale.getDefault().toString();
        return mProviderKey;
    }

    /**
     * Returns true when getPackageInfo completes and false only when it throws
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageMngr;
        try {
            packageMngr = getContext().getPackageManager();
            PackageInfo packageInfo = packageMngr.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                Logger.d(TAG, "isPackageExisted : true");
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, "isPackageExisted : false");
            return false;
        }
    }
}
