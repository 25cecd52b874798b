/*
 * Wraps an AuthContentLoader that fetches content JSON and, through a shared RawDataHandler, turns
 * each payload into a ContentBean. From that bean it builds four section readers: maintenance
 * (lockData), lock screen, charge screen and cover screen. Callers start a fetch with request or
 * requestLocalSync, which both hand the loader the same handler. The getters then read those
 * readers, so until a payload has parsed the reader fields are null and many getters throw or fall
 * back. Some getters also require loader.completed and throw IllegalStateException otherwise.
 * getFlags folds the availability checks into one bit mask.
 */
package com.samsung.android.mateagent.common.uidata;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.mateagent.common.downloader.HttpDownloader;
import com.samsung.android.mateagent.common.util.AppUtil;
import com.samsung.android.mateagent.model.beans.ContentBean;
import com.samsung.android.mateagent.model.deeplink.AppLinkInfo;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.PreferenceStore;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.library.util.SecurityUtils;
import com.samsung.android.matecommon.library.util.UtilBase;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UiDataAuthContents {
    private UtilBase utilHelper;
    /**
     * Memoised by getTheme. It is never reset, even when a later payload rebuilds lockData.
     */
    private UiDataTheme cachedTheme;
    private ContentBean contentBean;
    private ChargingAuthReader startData;
    public AuthContentLoader loader;
    public UiDataAuthSubMaintenance lockData;
    private Context mContext;
    private RawDataHandler mContentListener;
    private Logger mLogUtil;
    private String osVersion;
    /**
     * Built from the caller's PreferenceStore and passed into the loader as its page cache.
     */
    private PageCache listenerAdapter;
    public CoverAuthReader shortcutData;
    public LockScreenAuthReader wallpaperData;
    private int versionCode;

    /**
     * Reads the OS version from SecurityUtils and creates its own UtilBase; the loader gets null
     * as its third argument.
     */
    public UiDataAuthContents(Context context, int i, String str, Logger logger, PreferenceStore store) {
        this.listenerAdapter = new PageCache(store, logger);
        this.loader = new AuthContentLoader(context, i, null, this.listenerAdapter, new ContentStorage(context, i, getClass(), logger), new HttpDownloader(), logger, 0);
        this.mContext = context;
        this.mLogUtil = logger;
        this.utilHelper = new UtilBase();
        this.osVersion = SecurityUtils.getOsVersion();
        this.versionCode = AppUtil.getVersionCode();
        initContentListener();
    }

    /**
     * Builds the loader with an EnfClient and string argument and takes the UtilBase from the
     * caller. The handler does not touch utilHelper, so creating it before utilHelper is set is
     * harmless.
     */
    public UiDataAuthContents(int i, Context context, EnfClient enfClient, int i2, String str, Logger logger, PreferenceStore store, UtilBase helper) {
        this.listenerAdapter = new PageCache(store, logger);
        this.loader = new AuthContentLoader(i, context, enfClient, i2, str, this.listenerAdapter, new ContentStorage(context, i2, getClass(), logger), new HttpDownloader(), logger, 0);
        this.mContext = context;
        this.mLogUtil = logger;
        initContentListener();
        this.utilHelper = helper;
        this.osVersion = SecurityUtils.getOsVersion();
        this.versionCode = AppUtil.getVersionCode();
    }

    /**
     * Here osVersion is the caller's str2, and getTheme and hasContents look up themes for that
     * version. utilHelper stays null in this constructor.
     */
    public UiDataAuthContents(Context context, int i, String str, String str2, Logger logger, PreferenceStore store) {
        this.listenerAdapter = new PageCache(store, logger);
        this.loader = new AuthContentLoader(context, i, null, this.listenerAdapter, new ContentStorage(context, i, getClass(), logger), new HttpDownloader(), logger, 0);
        this.mContext = context;
        this.mLogUtil = logger;
        this.osVersion = str2;
        this.versionCode = AppUtil.getVersionCode();
        initContentListener();
    }

    // Parses the raw content JSON and builds the readers for each section.
    private void initContentListener() {
        // The loader invokes this handler with each raw payload it obtains.
        this.mContentListener = new RawDataHandler() {
            @Override
            public void handleRawData(String str) {
                // If Gson throws, the assignment never happens, so contentBean and all four
                // readers keep whatever an earlier payload set.
                try {
                    UiDataAuthContents.this.contentBean = new Gson().fromJson(str, ContentBean.class);
                } catch (JsonSyntaxException e) {
                    Logger.f("UiDataAuthContents", e.getLocalizedMessage());
                    return;
                }
                // Gson returns null for empty input. That case is logged, and the readers from any
                // earlier payload are kept.
                if (UiDataAuthContents.this.contentBean == null) {
                    Logger.e("UiDataAuthContents", "handleRawData returns false due to failure of parsing json");
                    return;
                }
                // All four readers share the loader. Only the maintenance reader gets osVersion,
                // and only the lock screen reader gets defaultLang.
                UiDataAuthContents.this.lockData = new UiDataAuthSubMaintenance(UiDataAuthContents.this.loader, UiDataAuthContents.this.contentBean.maintenance, UiDataAuthContents.this.osVersion, UiDataAuthContents.this.mLogUtil);
                UiDataAuthContents.this.wallpaperData = new LockScreenAuthReader(UiDataAuthContents.this.loader, UiDataAuthContents.this.contentBean.lockScreen, UiDataAuthContents.this.contentBean.defaultLang, UiDataAuthContents.this.mLogUtil);
                UiDataAuthContents.this.startData = new ChargingAuthReader(UiDataAuthContents.this.loader, UiDataAuthContents.this.contentBean.chargeScreen, UiDataAuthContents.this.mLogUtil);
                UiDataAuthContents.this.shortcutData = new CoverAuthReader(UiDataAuthContents.this.loader, UiDataAuthContents.this.contentBean.coverScreen, UiDataAuthContents.this.mLogUtil);
            }
        };
    }

    /**
     * Before any payload has parsed, contentBean is null; the NullPointerException is logged and
     * null returned.
     */
    public final String getContentVersion() {
        try {
            return this.contentBean.contentVersion;
        } catch (NullPointerException e) {
            Logger.f("UiDataAuthContents", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * A non-null result is cached and returned on every later call. A null result is not cached,
     * so the lookup reruns next time. lockData must already exist, otherwise this throws
     * NullPointerException.
     */
    public final UiDataTheme getTheme() {
        if (this.cachedTheme != null) {
            return this.cachedTheme;
        }
        UiDataThemeGroup themeGroup = this.lockData.getContentsFor(this.osVersion);
        // Fallback path: below API 28 (Build.VERSION_CODES.P), and when the maintenance reader has
        // a primary entry, a theme is synthesised from authBean.theme with fixed extra fields. On
        // newer releases the result stays null.
        if (themeGroup == null || themeGroup.themes.size() == 0) {
            if (this.lockData.hasPrimaryEntry() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                String str = this.lockData.authBean.theme.themeName;
                String str2 = this.lockData.authBean.theme.packageUrl;
                String str3 = this.lockData.authBean.theme.packageName;
                this.cachedTheme = new UiDataTheme(str, str2, str3, "1", "0", "yes", "themes", this.osVersion);
                // The theme file is expected under the app's private files directory, named by the
                // entry's package name.
                this.cachedTheme.apkPath = this.mContext.getFilesDir().getAbsolutePath() + File.separator + str3;
            }
        } else {
            // defaultIndex has to be inside the group's list, or get throws
            // IndexOutOfBoundsException, which is not caught here.
            this.cachedTheme = themeGroup.themes.get(themeGroup.defaultIndex);
        }
        return this.cachedTheme;
    }

    /**
     * A null theme, or a null lockData inside getTheme, surfaces as NullPointerException and
     * becomes null; a non-null name is trimmed.
     */
    public final String getThemeName() {
        String str = null;
        try {
            String str2 = getTheme().getThName();
            if (str2 != null) {
                str = str2.trim();
            }
            return str;
        } catch (NullPointerException e) {
            Logger.f("UiDataAuthContents", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Throws IllegalStateException until the loader reports completion. After that, any failure
     * while resolving the theme is logged and yields null.
     */
    public final String getThemeKey() {
        String str = null;
        if (this.loader.completed) {
            try {
                str = getTheme().getPkgName();
            } catch (Exception e) {
                Logger.f("UiDataAuthContents", e.getLocalizedMessage());
            }
            return str;
        }
        throw new IllegalStateException();
    }

    /**
     * Names come from the fallback theme group, each trimmed. One null name or a missing group
     * aborts the whole list and returns null, not a partial list.
     */
    public final List<String> getThemeNames() {
        if (this.loader.completed) {
            try {
                List<String> arrayList = new ArrayList<>();
                for (UiDataTheme uiDataTheme : this.lockData.getFallbackThemes().themes) {
                    arrayList.add(uiDataTheme.getThName().trim());
                }
                return arrayList;
            } catch (Exception e) {
                Logger.f("UiDataAuthContents", e.getLocalizedMessage());
                return null;
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Short-circuits to true when themes exist for osVersion. Otherwise it calls getTheme, which
     * may build and cache the pre-P fallback. With no lockData it throws NullPointerException, as
     * nothing here catches it.
     */
    public final boolean hasContents() {
        UiDataThemeGroup themeGroup = this.lockData.getContentsFor(this.osVersion);
        return (themeGroup != null && themeGroup.themes.size() > 0) || getTheme() != null;
    }

    public final UiDataThemeGroup getContentsFor(String str) {
        return this.lockData.getContentsFor(str);
    }

    /**
     * Reads scanWithoutTxid from the maintenance entry and throws NullPointerException before
     * content has parsed.
     */
    public final int getVersionCode() {
        return this.lockData.authBean.scanWithoutTxid;
    }

    public final String getFirstLabel() {
        return this.lockData.getSettingValueB(-1);
    }

    /**
     * True when the lock screen section was present in the payload; this throws if no payload has
     * parsed yet.
     */
    public final boolean hasWallpaper() {
        return this.wallpaperData.authData != null;
    }

    /**
     * These wallpaper getters all pass -1 to the lock screen reader and return whatever it
     * computes.
     */
    public final int getWallpaperType() {
        return this.wallpaperData.getItemCode(-1);
    }

    public final int getWallpaperCount() {
        return this.wallpaperData.getItemCount(-1);
    }

    public final ArrayList<String> getWallpaperNames() {
        return this.wallpaperData.getItemTitles(-1);
    }

    public final ArrayList<Integer> getWallpaperIds() {
        return this.wallpaperData.getItemTypes(-1);
    }

    public final ArrayList<String> getWallpaperPaths() {
        return this.wallpaperData.getItemIconNames(-1);
    }

    /**
     * These three checks turn any exception, including a null lockData before parsing, into false.
     */
    public final boolean hasLockItems() {
        try {
            return this.lockData.getDeviceEntryCount() > 0;
        } catch (Exception e) {
            Logger.f("UiDataAuthContents", e.getLocalizedMessage());
            return false;
        }
    }

    public final boolean hasShortcuts() {
        try {
            return this.lockData.getItemCount() > 0;
        } catch (Exception e) {
            Logger.f("UiDataAuthContents", e.getLocalizedMessage());
            return false;
        }
    }

    public final boolean hasSelectedApp() {
        try {
            return this.lockData.getAppLaunchInfo() != null;
        } catch (Exception e) {
            Logger.f("UiDataAuthContents", e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * The package check uses the context from AppContextHolder rather than mContext. A missing
     * launch info or an empty package name gives false.
     */
    public final boolean isAppInstalled() {
        try {
            AppLinkInfo appLaunchInfo = this.lockData.getAppLaunchInfo();
            if (appLaunchInfo != null) {
                String str = appLaunchInfo.mAppPkg;
                if (!TextUtils.isEmpty(str) && PackageUtil.isPackageInstalled(AppContextHolder.getContext(), str)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.f("UiDataAuthContents", e.getLocalizedMessage());
        }
        return false;
    }

    // Bit mask of the content kinds that are available.
    public final long getFlags() {
        // Bits: contents 4, wallpaper 2, lock items 2048, shortcuts 4096, selected app 8192. For
        // example, contents plus shortcuts gives 4 | 4096 = 4100. hasContents and hasWallpaper do
        // not catch exceptions, so this throws if no payload has parsed.
        long j = hasContents() ? 4 : 0;
        if (hasWallpaper()) {
            j |= 2;
        }
        if (hasLockItems()) {
            j |= 2048;
        }
        if (hasShortcuts()) {
            j |= 4096;
        }
        return hasSelectedApp() ? j | 8192 : j;
    }

    /**
     * These charge screen getters pass -1 to the charge screen reader; the shortcut limit is that
     * reader's auth code.
     */
    public final int getShortcutLimit() {
        return this.startData.getAuthCode(-1);
    }

    public final boolean isStartEnabled() {
        return this.startData.isAuthEnabled(-1);
    }

    public final int getStartCount() {
        return this.startData.getAuthCount(-1);
    }

    public final ArrayList<String> getStartNames() {
        return this.startData.getAuthNames(-1);
    }

    /**
     * Returns the loader's integer result; any payload it finds is parsed through the shared
     * handler.
     */
    public final int requestLocalSync() {
        return this.loader.requestLocalSync(this.mContentListener);
    }

    /**
     * The int is passed to the loader as is; the parsed result arrives through the shared handler,
     * and the listener hears about the task.
     */
    public final void request(UiDataTaskListener uiDataTaskListener, int i) {
        this.loader.request(uiDataTaskListener, i, this.mContentListener);
    }

    public final void dispose() {
        this.loader.dispose();
    }

    /**
     * The same flag that getThemeKey and getThemeNames check before reading.
     */
    public final boolean isCompleted() {
        return this.loader.completed;
    }

    /**
     * Holds a default marker and two integer values.
     */
    public static final class ValueFlags {
        public final boolean isDefault;
        public final int primaryValue;
        public final int secondaryValue;

        public ValueFlags(String str, int primaryValue, int secondaryValue) {
            // Only the exact, case-sensitive string "yes" sets isDefault; null or any other text
            // gives false.
            isDefault = "yes".equals(str);
            this.primaryValue = primaryValue;
            this.secondaryValue = secondaryValue;
        }
    }
}
