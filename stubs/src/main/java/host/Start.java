/*
 * Stand-in for the Android host that starts an app (the system with `am start`, `am startservice`
 * and `am broadcast`): Robolectric runs the app from its own manifest, Application first; one
 * intent given on the command line goes to the component the manifest resolves; the main looper
 * runs in step with the clock; and what a user would see is printed: the resumed activity and its
 * visible views, dialogs, notifications, and the activities, services and broadcasts started.
 * Activities and services of the app itself that get started are started too, and the jobs it
 * schedules run (Jobs). The device has been provisioned and up for three minutes when the intent
 * comes, as one that a user acts on. Where the machine's Robolectric can draw, the screen is also
 * written to a PNG. It asserts nothing and is no test.
 * With --plugin Q|P, no intent is delivered: the system UI host (PluginHost) loads the agent's lock
 * plug-in, and the plug-in's view is printed.
 *
 * Usage: host.Start [start|startservice|broadcast] [-n PKG/CLASS] [-a ACTION] [-d URI] [-c CATEGORY]
 *        [--es K V] [--ei K V] [--el K V] [--ez K true|false] [--ndef URI] [--seconds N] [--png FILE]
 *        | host.Start --plugin Q|P [--seconds N]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class Start {
    private static final String ARGS = "host.start.args";
    private static final String BEGAN = "host.start.began";

    public static void main(String[] args) {
        System.setProperty(ARGS, String.join("\u001f", args));
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Drawn.class);
        if (!result.wasSuccessful() && System.getProperty(BEGAN) == null) {
            System.out.println("(this machine's Robolectric can't draw: no PNG)");
            result = new JUnitCore().run(Run.class);
        }
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run without native graphics. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, shadows = {ShadowArchiveParser.class, ShadowInstallSession.class, ShadowScanSettingsBuilder.class})
    public static class Run {
        @Test
        public void start() throws Exception {
            System.setProperty(BEGAN, "true");
            new Host(System.getProperty(ARGS).split("\u001f", -1), this instanceof Drawn).run();
        }
    }

    /** The same run, where Robolectric's native graphics can draw the screen. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Drawn extends Run {
    }

    static final class Host {
        private final Application app = RuntimeEnvironment.getApplication();
        private final Intent intent = new Intent();
        private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
        private final Jobs jobs = new Jobs();
        private String kind = "start";
        private long seconds = 15;
        private String png = "screen.png";
        private String plugin;
        private ViewGroup panel;
        private long began;
        private int broadcastsSeen;
        private final boolean drawn;

        Host(String[] args, boolean drawn) {
            this.drawn = drawn;
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                switch (arg) {
                    case "": break;
                    case "start": case "startservice": case "broadcast": kind = arg; break;
                    case "-n": intent.setComponent(ComponentName.unflattenFromString(args[++i])); break;
                    case "-a": intent.setAction(args[++i]); break;
                    case "-d": intent.setData(Uri.parse(args[++i])); break;
                    case "-c": intent.addCategory(args[++i]); break;
                    case "--es": intent.putExtra(args[++i], args[++i]); break;
                    case "--ei": intent.putExtra(args[++i], Integer.parseInt(args[++i])); break;
                    case "--el": intent.putExtra(args[++i], Long.parseLong(args[++i])); break;
                    case "--ez": intent.putExtra(args[++i], Boolean.parseBoolean(args[++i])); break;
                    case "--seconds": seconds = Long.parseLong(args[++i]); break;
                    case "--png": png = args[++i]; break;
                    case "--plugin": plugin = args[++i]; break;
                    case "--ndef": {
                        String uri = args[++i];
                        intent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
                        intent.setData(Uri.parse(uri));
                        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                                new Parcelable[] {new NdefMessage(NdefRecord.createUri(uri))});
                        break;
                    }
                    default: throw new IllegalArgumentException("unknown argument: " + arg);
                }
            }
        }

        void run() throws Exception {
            diskStats(Environment.getExternalStorageDirectory());
            diskStats(Environment.getDataDirectory());
            print("app started: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
            bindableServices();
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMinutes(3));
            began = System.currentTimeMillis();
            if (plugin != null) {
                panel = PluginHost.start(app, plugin, this::print);
            } else {
                print(kind + ": " + intent.toUri(0));
                switch (kind) {
                    case "startservice": startService(intent); break;
                    case "broadcast": app.sendBroadcast(intent); break;
                    default: startActivity(intent, true);
                }
            }
            long end = began + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                jobs.runDue(app, this::print);
                follow();
            }
            screen();
        }

        /** StatFs answers with this machine's real space, as a device's would. */
        private static void diskStats(File dir) {
            dir.mkdirs();
            long block = ShadowStatFs.BLOCK_SIZE;
            ShadowStatFs.registerStats(dir, (int) Math.min(Integer.MAX_VALUE, dir.getTotalSpace() / block),
                    (int) Math.min(Integer.MAX_VALUE, dir.getFreeSpace() / block),
                    (int) Math.min(Integer.MAX_VALUE, dir.getUsableSpace() / block));
        }

        /**
         * The app's services that can be bound (they override onBind) are created as the system
         * would on the first bind, so that a bind gets their binder rather than none.
         */
        private void bindableServices() throws Exception {
            ServiceInfo[] services = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                Class<?> cls;
                try {
                    cls = Class.forName(info.name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                if (!Service.class.isAssignableFrom(cls)
                        || cls.getMethod("onBind", Intent.class).getDeclaringClass() == Service.class
                        || java.lang.reflect.Modifier.isAbstract(cls.getModifiers())) {
                    continue;
                }
                ComponentName name = new ComponentName(info.packageName, info.name);
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                int posted = shadowOf(manager).getAllNotifications().size();
                try {
                    org.robolectric.android.controller.ServiceController<? extends Service> controller =
                            Robolectric.buildService(cls.asSubclass(Service.class), new Intent().setComponent(name)).create();
                    android.os.IBinder binder = controller.get().onBind(new Intent().setComponent(name));
                    if (binder != null) {
                        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                                new Intent().setComponent(name), name, binder);
                    } else {
                        // Not bindable after all: undo its start, as if it had never been created.
                        controller.destroy();
                        android.service.notification.StatusBarNotification[] active = manager.getActiveNotifications();
                        for (int i = posted; i < active.length; i++) {
                            manager.cancel(active[i].getTag(), active[i].getId());
                        }
                    }
                } catch (RuntimeException e) {
                    print("service can't be bound: " + info.name + ": " + e);
                }
            }
        }

        private void startActivity(Intent start, boolean first) throws Exception {
            ResolveInfo info = app.getPackageManager().resolveActivity(start, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                if (first) {
                    throw new IllegalStateException("no activity of " + app.getPackageName() + " takes " + start);
                }
                print("activity started outside the app: " + start.toUri(0));
                return;
            }
            print("activity started: " + info.activityInfo.name + " " + start.toUri(0));
            ActivityController<? extends Activity> previous = activities.peek();
            if (previous != null) {
                previous.pause();
            }
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, start).create();
            if (finished(controller.get())) {
                // As on the device, an activity that finishes in onCreate is neither started nor resumed.
                print("activity finished: " + cls.getName());
                controller.destroy();
                if (previous != null) {
                    previous.resume();
                }
                return;
            }
            if (previous != null) {
                previous.stop();
            }
            activities.push(controller);
            controller.start().postCreate(null).resume().visible();
        }

        /** Whether finish() was called, as the system knows it (an activity may override isFinishing). */
        private static boolean finished(Activity activity) {
            return org.robolectric.util.ReflectionHelpers.getField(activity, "mFinished");
        }

        private void startService(Intent start) throws Exception {
            ResolveInfo info = app.getPackageManager().resolveService(start, 0);
            if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                print("service started outside the app: " + start.toUri(0));
                return;
            }
            print("service started: " + info.serviceInfo.name + " " + start.toUri(0));
            Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            Robolectric.buildService(cls, start).create().startCommand(0, 1);
        }

        /** Starts what the app started, and drops activities that finished. */
        private void follow() throws Exception {
            ShadowApplication shadowApp = shadowOf(app);
            Intent next;
            while ((next = shadowApp.getNextStartedActivity()) != null) {
                startActivity(next, false);
            }
            while ((next = shadowApp.getNextStartedService()) != null) {
                startService(next);
            }
            List<Intent> broadcasts = shadowApp.getBroadcastIntents();
            for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
                print("broadcast sent: " + broadcasts.get(broadcastsSeen).toUri(0));
            }
            while (!activities.isEmpty() && finished(activities.peek().get())) {
                ActivityController<? extends Activity> done = activities.pop();
                print("activity finished: " + done.get().getClass().getName());
                done.pause().stop().destroy();
                if (!activities.isEmpty()) {
                    activities.peek().restart().resume();
                }
            }
        }

        private void screen() throws Exception {
            System.out.println();
            if (activities.isEmpty()) {
                System.out.println("resumed activity: none");
            } else {
                Activity activity = activities.peek().get();
                System.out.println("resumed activity: " + activity.getClass().getName());
                views(activity.getWindow().getDecorView(), "  ");
            }
            for (int i = 0; panel != null && i < panel.getChildCount(); i++) {
                View view = panel.getChildAt(i);
                boolean shown = view.getVisibility() == View.VISIBLE;
                System.out.println("plug-in view: " + view.getClass().getName() + (shown ? "" : " (not visible)"));
                for (int j = 0; shown && view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                    views(((ViewGroup) view).getChildAt(j), "  ");
                }
            }
            List<Dialog> dialogs = new ArrayList<>();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    dialogs.add(dialog);
                    System.out.println("dialog: " + dialog.getClass().getName());
                    views(dialog.getWindow().getDecorView(), "  ");
                }
            }
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                if (notification.actions != null) {
                    for (Notification.Action action : notification.actions) {
                        System.out.println("  action: " + action.title);
                    }
                }
            }
            if (drawn && !activities.isEmpty()) {
                draw(activities.peek().get(), dialogs);
            }
        }

        private void draw(Activity activity, List<Dialog> dialogs) throws Exception {
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            for (Dialog dialog : dialogs) {
                View view = dialog.getWindow().getDecorView();
                canvas.save();
                canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + new File(png).getAbsolutePath());
        }

        private void views(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(view.getClass().getSimpleName());
            if (view.getId() > 0) {
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException e) {
                    line.append(" #").append(view.getId());
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof CompoundButton) {
                line.append(((CompoundButton) view).isChecked() ? " checked" : " unchecked");
            }
            if (view instanceof ProgressBar) {
                ProgressBar bar = (ProgressBar) view;
                line.append(bar.isIndeterminate() ? " indeterminate" : " progress " + bar.getProgress() + "/" + bar.getMax());
            }
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                line.append(" image");
            }
            if (!view.isEnabled()) {
                line.append(" disabled");
            }
            boolean plain = view instanceof ViewGroup && line.indexOf(" ") < 0;
            if (!plain) {
                System.out.println(indent + line);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    views(group.getChildAt(i), plain ? indent : indent + "  ");
                }
            }
        }

        private void print(String line) {
            long at = began == 0 ? 0 : System.currentTimeMillis() - began;
            System.out.printf("[%5.1fs] %s%n", at / 1000.0, line);
        }
    }
}
