package com.samsung.android.mateagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.ColumnsService;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The device around the agent in tests, as the host would be (the platform's services are the
 * stubs' host.Platform): the app's own services started when the app starts them, what the app
 * starts or posts, and scheduled jobs run as the scheduler would.
 */
public final class Device {
    private static final int PID = 5_000_000; // no such process: the name comes from the activity manager
    public final Application app = RuntimeEnvironment.getApplication();
    /** Class names of the app's services started (the log service the process binds aside), and the intents of activities started. */
    public final List<String> services = new ArrayList<>();
    public final List<Intent> activities = new ArrayList<>();
    /** The intents of the app's services started or bound. */
    public final List<Intent> started = new ArrayList<>();
    private final List<Class<? extends Service>> running = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> live = new HashMap<>();
    private int startId;

    {
        if (System.getProperty("device.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    /**
     * The agent in its main process, on a device with the mate service. Each test is a new
     * process: the app's static state of an earlier test in this JVM is dropped before it starts.
     */
    public static class App extends AgentApp {
        @Override
        protected void attachBaseContext(Context base) {
            ReflectionHelpers.setStaticField(DatabaseManager.class, "sInstance", null);
            ReflectionHelpers.setStaticField(com.samsung.android.mateagent.common.activation.ActivationPolicy.class, "mDbManager", null);
            ((Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
            ReflectionHelpers.setStaticField(com.samsung.android.mateagent.util.preference.MatePreference.class, "sInstance", null);
            ReflectionHelpers.setStaticField(com.samsung.android.mateagent.common.legal.LegalAgreement.class, "instance", null);
            ReflectionHelpers.setStaticField(com.samsung.android.mateagentsvc.condition.BootCompleted.class, "bootCompleted", false);
            ReflectionHelpers.setStaticField(com.samsung.android.mateagentsvc.core.ClientHost.class, "initialized", false);
            ReflectionHelpers.setStaticField(com.samsung.android.mateagent.interact.eventmanager.AgentLocalService.class, "agentCore", null);
            ReflectionHelpers.setStaticField(com.samsung.android.mateagent.lite.LiteUxManager.class, "sInstance", null);
            com.samsung.android.mateagent.eventdelegate.EventDelegatorUtil.available = false;
            for (String field : new String[] {"socketFactory", "trustManager"}) {
                ReflectionHelpers.setStaticField(com.samsung.android.matecommon.model.logic.services.http.SecureSocketFactory.class, field, null);
            }
            ReflectionHelpers.setStaticField(com.samsung.android.matecommon.model.logic.services.http.SecureHttpService.class, "sharedClient", null);
            ShadowProcess.setPid(PID);
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                    processName(), PID, new String[] {"com.samsung.android.mateagent"});
            shadowOf((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
            super.attachBaseContext(base);
        }

        String processName() {
            return "com.samsung.android.mateagent";
        }

        @Override
        public void onCreate() {
            super.onCreate();
            com.samsung.android.mateagent.common.event.EventManager events =
                    com.samsung.android.mateagent.common.event.EventManager.getInstance();
            ReflectionHelpers.setField(events, "mContext", this);
            ReflectionHelpers.setField(events, "accessoryRepository", DbManagerProvider.getDbManager(this));
            ReflectionHelpers.setField(events, "logger", com.samsung.android.matecommon.logging.EventLogger.getLogger(this));
            ReflectionHelpers.setField(events, "initialized", false);
            ReflectionHelpers.setField(events, "holding", false);
            events.workingTask = null;
            ReflectionHelpers.setField(events, "waitingTasks",
                    new java.util.concurrent.PriorityBlockingQueue<>(200, events));
            com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager accessories =
                    com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager.getInstance();
            ReflectionHelpers.setField(accessories, "mDbManager", null);
            ReflectionHelpers.setField(accessories, "pendingData", null);
            accessories.permissionPrompted = false;
            accessories.bleEventPermit = com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager.BleEventPermitState.BLE_EVENT_NOT_SET;
            com.samsung.android.mateagent.setup.wizard.SetupTrigger.getInstance().activity = null;
            for (java.lang.reflect.Field field : com.samsung.android.mateagent.mediator.MediatorHub.class.getDeclaredFields()) {
                if (field.getType() == List.class) {
                    ReflectionHelpers.setField(com.samsung.android.mateagent.mediator.MediatorHub.getInstance(), field.getName(), null);
                }
            }
        }
    }

    /** The agent's ":service" process, where the accessory components run. */
    public static class ServiceProcess extends App {
        @Override
        String processName() {
            return "com.samsung.android.mateagent:service";
        }

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // The log service this process binds answers the bind.
            Class<?> log = com.samsung.android.mateagent.interact.AgentLogService.class;
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, log),
                    new ComponentName(this, log), new android.os.Binder());
        }
    }

    /** The app's services that run when the app starts or binds them; others are only recorded. */
    @SafeVarargs
    public final Device runs(Class<? extends Service>... classes) {
        for (Class<? extends Service> cls : classes) {
            running.add(cls);
            Service service = controller(cls, new Intent(app, cls)).get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                    new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        }
        return this;
    }

    private ServiceController<? extends Service> controller(Class<? extends Service> cls, Intent intent) {
        ServiceController<? extends Service> controller = live.get(cls);
        if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
            controller = Robolectric.buildService(cls, intent).create();
            live.put(cls, controller);
        }
        return controller;
    }

    /** The platform tells the agent that the device has booted: the boot action through the agent's binder API. */
    public void boot() throws android.os.RemoteException {
        Intent bind = new Intent(app, com.samsung.android.mateagent.interact.AgentService.class);
        com.samsung.android.mateservice.IAgentService.Stub.asInterface(
                Robolectric.buildService(com.samsung.android.mateagent.interact.AgentService.class, bind).create().get()
                        .onBind(bind)).executeAction(0x260108, null);
    }

    /** Lets the main looper and the app's threads run for this much clock time, following what the app starts. */
    public void run(Duration time) {
        long steps = Math.max(1, time.toMillis() / 50);
        for (long i = 0; i < steps; i++) {
            step();
        }
    }

    /** Runs until the condition holds (at most 20 s of clock time). */
    public void until(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            step();
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            activities.add(next);
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            started.add(next);
            if (next.getComponent() != null
                    && next.getComponent().getClassName().equals("com.samsung.android.mateagent.interact.AgentLogService")) {
                continue;
            }
            ResolveInfo info = app.getPackageManager().resolveService(next, 0);
            if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                services.add(next.getComponent() != null ? next.getComponent().flattenToString() : next.getAction());
                continue;
            }
            services.add(info.serviceInfo.name);
            for (Class<? extends Service> cls : running) {
                if (cls.getName().equals(info.serviceInfo.name)) {
                    controller(cls, next).withIntent(next).startCommand(0, ++startId);
                }
            }
        }
    }

    /** The last start of the service of this class name, or null. */
    public Intent started(String className) {
        Intent last = null;
        for (Intent intent : started) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                last = intent;
            }
        }
        return last;
    }

    /** Activity class names started so far. */
    public List<String> activityNames() {
        List<String> names = new ArrayList<>();
        for (Intent intent : activities) {
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return names;
    }

    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public String notificationTitles() {
        StringBuilder titles = new StringBuilder();
        for (Notification notification : notifications()) {
            titles.append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append('|');
        }
        return titles.toString();
    }

    public JobInfo job(int id) {
        return app.getSystemService(JobScheduler.class).getPendingJob(id);
    }

    /** Runs a scheduled job's service as the scheduler would; returns the service (jobFinished is on its shadow). */
    public JobService runJob(int id) throws Exception {
        JobService service = host.Jobs.service(job(id));
        host.Jobs.start(service, job(id));
        return service;
    }

    /**
     * An accessory frame (the 23 bytes an NFC tag or BLE advert carries): type, service id and a
     * serial of 24 hex digits, completed with the two check digits it needs.
     */
    public static byte[] frame(int type, int serviceId, String serial) {
        for (int digits = 0; digits < 100; digits++) {
            byte[] data = MateData.buildData(type, serviceId, serial + String.format("%02x%02x", digits / 10, digits % 10));
            if (MateData.parse(data, null, 0) != null) {
                return data;
            }
        }
        throw new IllegalArgumentException(serial);
    }

    /** A BLE scan result whose record carries the frame as the advert structure at offset 9. */
    public static ScanResult scanResult(String address, byte[] frame) {
        byte[] record = new byte[9 + frame.length];
        byte[] head = {2, 1, 6, 5, (byte) 0xff, 0x75, 0x00, 0x02, 0x10};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(frame, 0, record, head.length, frame.length);
        return new ScanResult(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(record), -50, 0L);
    }

    /**
     * The app's servers on this machine: every Enf host of EnfUrl points at a server on 127.0.0.1
     * that answers each path with the status and body set for its longest matching prefix (404
     * otherwise) and records "METHOD path" of each request.
     */
    public static final class Server {
        public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
        private final Map<String, Object[]> answers = new java.util.concurrent.ConcurrentHashMap<>();
        private final com.sun.net.httpserver.HttpServer http;

        public Server() throws java.io.IOException {
            http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestMethod() + " " + path);
                Object[] answer = {404, ""};
                String best = "";
                for (Map.Entry<String, Object[]> entry : answers.entrySet()) {
                    if (path.startsWith(entry.getKey()) && entry.getKey().length() > best.length()) {
                        best = entry.getKey();
                        answer = entry.getValue();
                    }
                }
                byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
                if (body.length > 0) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            http.start();
            String[] urls = ReflectionHelpers.getStaticField(
                    com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl.class, "urls");
            java.util.Arrays.fill(urls, "http://127.0.0.1:" + http.getAddress().getPort());
        }

        public Server answer(String pathPrefix, int status, String body) {
            answers.put(pathPrefix, new Object[] {status, body});
            return this;
        }

        public void stop() {
            http.stop(0);
        }
    }

    /**
     * The app update server (the stubs' host.UpdateServer) on this machine, serving the APKs of
     * this test resource folder; the tests' JVM reads the hosts file of the test resources, and
     * the device's CA store trusts the server's certificate.
     */
    public static host.UpdateServer updateServer(String folder) throws Exception {
        java.io.File state = new java.io.File("target/update-server");
        host.UpdateServer server = new host.UpdateServer(new java.io.File(Device.class.getResource(folder).toURI()), state);
        System.setProperty("javax.net.ssl.trustStore", new java.io.File(state, "trust.jks").getPath());
        return server;
    }

    /** The service's content as a completed setup stores it: the content JSON and its file map. */
    public void content(int serviceId, String json) throws java.io.IOException {
        String key = serviceId + "@UiDataAuthContents";
        com.samsung.android.mateagent.util.preference.MatePreference.getInstance().putString(key + "_json", json);
        java.io.File dir = new java.io.File(app.getFilesDir(), key);
        dir.mkdirs();
        new java.io.File(dir, "file_map.properties").createNewFile();
    }

    /** An accessory set up on the device: its service row and its accessory row, setup completed. */
    public DatabaseManager register(int serviceId, int type, String serial, String resourceId) {
        DatabaseManager db = DbManagerProvider.getDbManager(app);
        ColumnsService service = new ColumnsService(serviceId, type, "cp-1", 0, null, null, "Cp", "1", "ss", null,
                null, 0, null, null, null, 0, 0L, null, "Friends", 0L, 0L, null, false);
        if (!db.upsertColumns(service, new AccessoryColumns().setSerialNumber(serial)
                .setServerResourceId(resourceId).setServiceId(serviceId), null)) {
            throw new IllegalStateException("not stored: " + serial);
        }
        db.setSetupWizardState(resourceId, 1);
        return db;
    }

    /** The theme center answers binds. */
    public void themeCenter() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.samsung.android.themecenter",
                "com.samsung.android.thememanager.ThemeManagerService"), new ThemeCenter());
    }

    /** The theme center, answering as a current one does with nothing to apply. */
    public static final class ThemeCenter extends com.samsung.android.theme.IThemeManager.ThemeManagerStub {
        public String getName(String type) { return ""; }
        public boolean isApplied(String name) { return false; }
        public boolean hasValue(String type, String name) { return false; }
        public boolean isInstalled(String packageName) { return false; }
        public void setUri(String type, android.net.Uri path, boolean trial) { }
        public void setValue(String type, String packageName) { }
        public boolean changeTheme(String type, String id, boolean trial, String extra1, String extra2) { return true; }
        public void registerListener(com.samsung.android.theme.StatusListener listener) { }
        public void unregisterListener(com.samsung.android.theme.StatusListener listener) { }
        public void reset() { }
        public void addObserver(String key, com.samsung.android.theme.StatusListener listener) { }
        public void removeItem(String key) { }
        public void setConfig(android.os.Bundle config) { }
        public boolean checkConfig(android.os.Bundle config) { return true; }
        public String getWallpaperPath() { return "9.0"; }
    }
}
