package com.samsung.android.mateagent.lockscreen.usecase;

import android.content.ContentResolver;
import android.content.Context;

import com.samsung.android.mateagent.common.provider.PrefsProviderClient;
import com.samsung.android.mateagent.common.util.AppExecutors;
import com.samsung.android.mateagent.lockscreen.preference.SecureFriendsPluginStore;
import com.samsung.android.mateagent.lockscreen.data.ForwardingFriendsPluginStore;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.handler.EventReceiver;
import com.samsung.android.mateagent.util.handler.InjectField;
import com.samsung.android.mateagent.util.preference.PreferenceStore;
import com.samsung.android.matecommon.library.util.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class implements to use dependency injection instead of using duplicated instance.
 */
public final class DependencyContainer implements EventReceiver {

    private static DependencyContainer sInstance;

    private Map<Class, Object> mServices = new HashMap<>();

    /**
     * Register the services built from the application context
     */
    private DependencyContainer() {
        // Used by getInstance; it depends on AppContextHolder already holding a context.
        Context context = AppContextHolder.getContext();
        Logger logger = new Logger();
        SecureFriendsPluginStore lockSource = new SecureFriendsPluginStore(context);
        ForwardingFriendsPluginStore forwardingLockSource = new ForwardingFriendsPluginStore(lockSource);
        PrefsProviderClient preferenceStore = new PrefsProviderClient(context);
        registerServices(context, logger, AppExecutors.getInstance(), forwardingLockSource, preferenceStore);
    }

    /**
     * Register the services built from the given context
     * @param context represents current context of application
     */
    private DependencyContainer(Context context) {
        // The given context is used only if no instance exists yet. Once created, the singleton
        // keeps its first context.
        SecureFriendsPluginStore lockSource = new SecureFriendsPluginStore(context);
        Logger logger = new Logger();
        ForwardingFriendsPluginStore forwardingLockSource = new ForwardingFriendsPluginStore(lockSource);
        PrefsProviderClient preferenceStore = new PrefsProviderClient(context);
        registerServices(context, logger, AppExecutors.getInstance(), forwardingLockSource, preferenceStore);
    }

    /**
     * Singleton pattern for DependencyContainer
     * @return DependencyContainer instance
     */
    public static synchronized DependencyContainer getInstance() {
        if (sInstance == null) {
            sInstance = new DependencyContainer();
        }

        return sInstance;
    }

    /**
     * Singleton pattern for DependencyContainer
     * @param context input Context for initialization
     * @return DependencyContainer instance
     */
    public static synchronized DependencyContainer getInstanceWithContext(Context context) {
        // A later call with a different context still returns the existing instance.
        if (sInstance == null) {
            sInstance = new DependencyContainer(context);
        }
        return sInstance;
    }

    /**
     * Check if it is destroyed with sInstance variable
     * @return true if sInstance is null, false if sInstance is not null
     */
    public static synchronized boolean isDestroyed() {
        return sInstance == null;
    }

    /**
     * Register Dependencies data needed to put into Hash map of mServices
     */
    private void registerServices(Context context, Logger logger, AppExecutors executors,
            ForwardingFriendsPluginStore forwardingFriendsPluginStore, PreferenceStore preferenceStore) {
        // Keys are the exact declared field types, so a field typed by a subclass or an interface
        // not listed here will not match.
        mServices.clear();
        mServices.put(Context.class, context);
        mServices.put(Logger.class, logger);

        // With a null context no ContentResolver is registered, and injecting a ContentResolver
        // field then throws.
        if (context != null && context.getContentResolver() != null) {
            mServices.put(ContentResolver.class, context.getContentResolver());
        }

        mServices.put(AppExecutors.class, executors);
        mServices.put(ForwardingFriendsPluginStore.class, forwardingFriendsPluginStore);
        mServices.put(PreferenceStore.class, preferenceStore);
    }

    @Override
    public final void onEvent(Object receiver) {
        // Only fields declared directly on the receiver class are injected, not inherited ones.
        injectFields(false, receiver);
    }

    /**
     * Inject fields of receiver's superclass which have annotation "InjectField"
     * @param receiver object whose superclass fields are injected
     */
    public final void injectSuper(Object receiver) { injectFields(true, receiver); }

    /**
     * Inject fields which have annotation "InjectField"
     * @param injectSuperClass true to inject the fields declared by the receiver's superclass
     * @param receiver object whose fields are injected
     */
    public void injectFields(boolean injectSuperClass, Object receiver) {
        Field[] allFields;
        if (injectSuperClass) {
            // Covers exactly one level up; fields declared further up the hierarchy are skipped.
            // This is how ProviderRequestHandler injects for its subclasses.
            allFields = receiver.getClass().getSuperclass().getDeclaredFields();
        } else {
            allFields = receiver.getClass().getDeclaredFields();
        }

        for (Field field : allFields) {
            InjectField injectField = field.getAnnotation(InjectField.class);
            if (injectField != null) {
                Class<?> type = field.getType();
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                Object mapObject = mServices.get(type);
                if (mapObject == null) {
                    // A missing service fails fast here, so construction fails instead of leaving
                    // a null field.
                    throw new UnsupportedOperationException();
                }

                try {
                    field.set(receiver, mapObject);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Destroy Instance
     */
    public final synchronized void destroy() {
        // After this, getInstance builds a fresh container with new store instances. Objects
        // injected earlier keep the old ones.
        mServices.clear();
        sInstance = null;
    }
}
