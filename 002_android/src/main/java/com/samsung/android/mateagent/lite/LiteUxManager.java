/*
 * A lazily built singleton that works as a small dependency container. Its constructor builds one
 * instance of each collaborator from the application context and stores them in a map keyed by
 * class. onEvent scans a target's own declared fields and assigns each @InjectField field the map
 * entry whose key is exactly that field's declared type. LiteDetachNotifier calls onEvent from its
 * constructor to receive its launcher.
 */
package com.samsung.android.mateagent.lite;

import android.content.Context;
import android.util.ArrayMap;

import com.samsung.android.mateagent.common.settings.SettingPreferenceKeys;
import com.samsung.android.mateagent.common.util.build.BuildVersionHolder;
import com.samsung.android.mateagent.common.util.build.BuildVersionInfo;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.lite.domain.update.AccessoryDataLoader;
import com.samsung.android.mateagent.lite.domain.update.AppUpdateRequiredChecker;
import com.samsung.android.mateagent.lite.domain.update.InstallerLauncher;
import com.samsung.android.mateagent.lite.domain.update.RepoDownloadFetcher;
import com.samsung.android.mateagent.setup.datasource.SetupDataProvider;
import com.samsung.android.mateagent.setup.datasource.WifiChecker;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.handler.EventReceiver;
import com.samsung.android.mateagent.util.handler.InjectField;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.ContextHolder;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.lang.reflect.Field;
import java.util.Map;

public final class LiteUxManager implements EventReceiver {

    private static LiteUxManager sInstance;
    /**
     * These are static but assigned only in the private constructor, so they stay null until
     * getInstance has run once.
     */
    private static Map<Class, Object> mDependencies;
    private static Logger mLogUtil;

    private LiteUxManager(){
        // This one store is shared by the map entry, AccessoryDataLoader and LiteConfig.
        PreferenceStoreImpl mSettingsStore = new PreferenceStoreImpl();
        Context mContext = AppContextHolder.getContext();
        mLogUtil = new Logger();

        // Lookups match the exact Class key. A field declared as a supertype or interface of a
        // registered class finds nothing.
        mDependencies = new ArrayMap<>();
        mDependencies.put(Context.class, mContext);
        mDependencies.put(Logger.class, mLogUtil);
        mDependencies.put(PreferenceStoreImpl.class, mSettingsStore);
        mDependencies.put(AccessoryDataLoader.class, new AccessoryDataLoader(mLogUtil, mSettingsStore));
        mDependencies.put(AppUpdateRequiredChecker.class, new AppUpdateRequiredChecker(mContext, mLogUtil));
        mDependencies.put(InstallerLauncher.class, new InstallerLauncher(mContext, new WifiChecker(SetupDataProvider.createInitSource(mContext)), mLogUtil));
        mDependencies.put(RepoDownloadFetcher.class, new RepoDownloadFetcher(mContext, mLogUtil));
        mDependencies.put(LiteLauncher.class, new LiteLauncher(mContext, mLogUtil));
        mDependencies.put(LiteFSM.class, new LiteFSM());
        mDependencies.put(LiteConfig.class, new LiteConfig(mContext,new ContextHolder(mContext),
                new SettingPreferenceKeys(),
                new BuildVersionInfo(),
                new BuildVersionHolder(),
         mSettingsStore));
        mDependencies.put(DatabaseManager.class, DbManagerProvider.getDbManager(mContext));
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized LiteUxManager getInstance() {
        if (sInstance == null) {
            sInstance = new LiteUxManager();
        }
        return sInstance;
    }

    @Override
    public final void onEvent(Object target) {

        // getDeclaredFields covers fields of the target's own class, including private ones, but
        // not inherited fields.
        for (Field f : target.getClass().getDeclaredFields()) {

            if (f.getAnnotation(InjectField.class) == null) {
                continue;
            }

            Class clz = f.getType();

            // Lets private annotated fields be written through reflection.
            if (!f.isAccessible()) {
                f.setAccessible(true);
            }

            Object ob = mDependencies.get(clz);

            // A missing dependency is fatal. The class is logged and UnsupportedOperationException
            // is thrown, while fields already processed stay set.
            if (null == ob) {
                Logger.error("lite_LiteDependency", "[%s] is not injectable yet", clz);
                throw new UnsupportedOperationException();
            }

            // Inject dependency to target
            try {
                // An IllegalAccessException is printed and swallowed, leaving that field
                // unchanged.
                f.set(target, ob);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
