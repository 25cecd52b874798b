package com.samsung.android.friendsinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import host.ShadowArchiveParser;
import host.ShadowInstallSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/** The installer's job, started by the agent's intent, against the app update server and an APK server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowArchiveParser.class, ShadowInstallSession.class})
public class InstallerActivityTest {
    private static final String AGENT = "com.samsung.android.mateagent";
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private byte[] apk;
    private int status = 200;
    private int requests;

    @Before
    public void setUp() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/mateagent.apk")) {
            apk = in.readAllBytes();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/agent.apk", exchange -> {
            requests++;
            exchange.sendResponseHeaders(status, status == 200 ? apk.length : -1);
            if (status == 200) {
                exchange.getResponseBody().write(apk);
            }
            exchange.close();
        });
        server.start();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        Environment.getDataDirectory().mkdirs();
        PackageInfo agent = new PackageInfo();
        agent.packageName = AGENT;
        agent.applicationInfo = new ApplicationInfo();
        agent.applicationInfo.packageName = AGENT;
        shadowOf(context.getPackageManager()).installPackage(agent);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void installsTheDownloadAndStartsTheAgentsSelfUpdateService() throws Exception {
        // The agent's extras, as the app update server answered it for the agent's package.
        java.io.File state = new java.io.File("target/update-server");
        host.UpdateServer update = new host.UpdateServer(
                new java.io.File(getClass().getResource("/mateagent.apk").toURI()).getParentFile(), state);
        System.setProperty("javax.net.ssl.trustStore", new java.io.File(state, "trust.jks").getPath());
        ActivityController<InstallerActivity> controller;
        try (InputStream in = new java.net.URL("https://stub-update.example/stub/stubDownload.as?appId=" + AGENT).openStream()) {
            String info = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            controller = start(element(info, "downloadURI"), element(info, "contentSize"), element(info, "signature"));
            idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        } finally {
            update.stop();
        }

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AGENT + ".interact.SelfUpdateService", service.getComponent().getClassName());
        assertEquals("SN-0001", service.getStringExtra("Serial Number"));
        assertEquals(7, service.getIntExtra("Service ID", 0));
        assertEquals(2, service.getIntExtra("Service Type", 0));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aPackageOfTheWrongSignerFailsWithTheInstallFailBroadcast() throws Exception {
        start("0");
        idleUntil(() -> dialog() != null);

        assertEquals(context.getString(R.string.sw_update_failed_wrong_apk), message());
        assertEquals(811, lastBroadcast("friends.intent.action.INSTALL_FAIL").getIntExtra("result code", 0));
    }

    @Test
    public void noNetworkOffersRetryAndLaterAndNotifiesWhenHidden() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<InstallerActivity> controller = start(signatureOf(apk));
        idleUntil(() -> dialog() != null);
        assertEquals(context.getString(R.string.sw_update_failed_no_network), message());

        controller.pause();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(context.getString(R.string.retry), posted.get(0).actions[0].title.toString());

        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, lastBroadcast("friends.intent.action.INSTALL_FAIL").getIntExtra("result code", -1));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aRefusedDownloadReportsTheServiceUnavailable() throws Exception {
        status = 403;
        start(signatureOf(apk));
        idleUntil(() -> dialog() != null);
        assertEquals(context.getString(R.string.the_service_is_not_available_try_again_later), message());

        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(lastBroadcast("friends.intent.action.INSTALL_FAIL"));
    }

    @Test
    public void tooLittleStorageStopsBeforeTheDownload() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 0, 0);
        start(signatureOf(apk));
        idleUntil(() -> dialog() != null);

        assertEquals(context.getString(R.string.setupwizard_not_enough_internal_memory_dlg_msg), message());
        assertEquals(0, requests);
    }

    private ActivityController<InstallerActivity> start(String signature) {
        return start("http://127.0.0.1:" + server.getAddress().getPort() + "/agent.apk", String.valueOf(apk.length), signature);
    }

    private static String element(String xml, String name) {
        return xml.substring(xml.indexOf("<" + name + ">") + name.length() + 2, xml.indexOf("</" + name + ">"));
    }

    private ActivityController<InstallerActivity> start(String url, String size, String signature) {
        Intent intent = new Intent("friends.intent.action.INSTALLER_START")
                .putExtra("Sender", "SplashFragment")
                .putExtra("AppID", AGENT)
                .putExtra("Download Url", url)
                .putExtra("Content Size", size)
                .putExtra("Signature", signature)
                .putExtra("Serial Number", "SN-0001")
                .putExtra("Service ID", 7)
                .putExtra("Service Type", 2);
        return Robolectric.buildActivity(InstallerActivity.class, intent).setup();
    }

    /** The decimal bytes of the signer certificate's own signature, read from the APK's JAR signature. */
    static String signatureOf(byte[] apk) throws Exception {
        try (JarInputStream jar = new JarInputStream(new java.io.ByteArrayInputStream(apk))) {
            JarEntry entry;
            while ((entry = jar.getNextJarEntry()) != null) {
                jar.readAllBytes();
                if (entry.getCodeSigners() != null) {
                    X509Certificate cert = (X509Certificate) entry.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0);
                    StringBuilder text = new StringBuilder();
                    for (byte b : cert.getSignature()) {
                        text.append(b);
                    }
                    return text.toString();
                }
            }
        }
        throw new AssertionError("unsigned test APK");
    }

    private static AlertDialog dialog() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
