package com.samsung.android.mateagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.common.uidata.ContentStorage;
import com.samsung.android.mateagent.common.uidata.PageCache;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.interact.AgentService;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.ColumnsService;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The state the agent leaves once an accessory is set up, written through the agent's own code:
 * its database rows, the activation, the legal agreement and the lock content it downloaded.
 */
public final class Accessory {
    public static final int SERVICE_ID = 0x01000001;
    public static final String SERIAL = "0123456789ABCDEF0123456789AB";
    public static final String NAME = "Friends Cover";
    /** The content's one wallpaper, as the download stored it. */
    public static final String WALLPAPER_URL = "https://content.example/wallpaper.jpg";

    private Accessory() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static Object storesOf;

    /**
     * Each test is a new process: the agent's stores open on this test's files. The database opens
     * in its plain mode, as the native crypto library of its encoded mode is not to be had here.
     */
    public static DatabaseManager db() {
        if (storesOf != context()) {
            storesOf = context();
            ReflectionHelpers.setStaticField(DatabaseManager.class, "sInstance", null);
            ReflectionHelpers.setStaticField(ActivationPolicy.class, "mDbManager", null);
            ReflectionHelpers.setStaticField(MatePreference.class, "sInstance", null);
            ReflectionHelpers.setStaticField(LockScreenStarter.class, "userPresentRegistered", false);
            ReflectionHelpers.setStaticField(LockScreenStarter.class, "pluginUserPresentRegistered", false);
            ReflectionHelpers.setStaticField(LockScreenStarter.class, "sWaitingCallState", false);
            ReflectionHelpers.setStaticField(LockScreenStarter.class, "activeActivity", null);
            DatabaseManager.getInstance(context(), false);
            org.robolectric.shadows.ShadowLog.stream = System.out;
            agentService();
        }
        return DbManagerProvider.getDbManager(context());
    }

    /** Registers and attaches the accessory; activated, it carries the lock screen (feature bit 2). */
    public static DatabaseManager attach(boolean activated) {
        return attach(activated, null);
    }

    /** portalVersion: the agent version the server last announced for the service. */
    public static DatabaseManager attach(boolean activated, String portalVersion) {
        DatabaseManager db = db();
        ColumnsService service = new ColumnsService(SERVICE_ID, 2, "cp-1", 0, null, null, "Cp", "1",
                "ss", null, null, 0, null, null, null, 0, 0L, portalVersion, NAME, 0L, 2L, null, false);
        db.upsertColumns(service, new AccessoryColumns().setSerialNumber(SERIAL)
                .setServerResourceId("res-1").setServiceId(SERVICE_ID), null);
        db.setSetupWizardState("res-1", 1);
        db.setAttachedState(SERIAL, true);
        db.setAttachedTimestamp(SERIAL, System.currentTimeMillis());
        db.setFeatureState(SERIAL, activated ? 2L : 0L);
        ActivationPolicy.setActivatedAccessory(SERIAL, activated);
        return db;
    }

    /** The terms agreed in setup, at the current legal version. */
    public static void agreeLegal() {
        db();
        LegalAgreement.getInstance();
        LegalAgreement.saveLegalVersion();
        LegalAgreement.setLegalAgreed(true);
        await(LegalAgreement::isLegalAgreed);
    }

    /** The lock content (test resource lock_content.json) and its wallpaper file, as the download left them. */
    public static void storeLockContent() throws Exception {
        db();
        ContentStorage storage = new ContentStorage(context(), SERVICE_ID, UiDataAuthContents.class, new Logger());
        storage.prepareFilesDir();
        File wallpaper = new File(storage.directoryPath, "wallpaper.jpg");
        try (FileOutputStream out = new FileOutputStream(wallpaper)) {
            Bitmap.createBitmap(8, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new PageCache(new PreferenceStoreImpl(), new Logger()).saveFileMap(storage.directoryPath,
                SERVICE_ID + "@" + UiDataAuthContents.class.getSimpleName(), resource("/lock_content.json"),
                Map.of(WALLPAPER_URL, wallpaper.getPath()), false);
    }

    /** The agent's binder service (its core) answers the friends SDK's bindings, as it does on the device. */
    public static void agentService() {
        Intent bind = new Intent(context(), AgentService.class);
        shadowOf((Application) context()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(AgentService.class, bind).create().get().onBind(bind));
    }

    public static String resource(String name) throws Exception {
        try (InputStream in = Accessory.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (work on the app's own threads included). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.yield();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
