package com.samsung.android.appinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import host.ShadowArchiveParser;
import host.ShadowInstallSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Installing an APK through a PackageInstaller session, as the agent installs content apps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = {ShadowArchiveParser.class, ShadowInstallSession.class})
public class AppInstallerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    @Test
    public void installsAnApkAndReportsAFileThatIsNone() throws Exception {
        AppInstaller installer = new AppInstaller(context);
        installer.setListener((packageName, result) -> results.add(packageName + " " + result));
        installer.callbacks.add((success, message) -> results.add(success + " " + message));
        File apk = new File(context.getCacheDir(), "agent.apk");
        try (InputStream in = getClass().getResourceAsStream("/agent.apk")) {
            Files.copy(in, apk.toPath());
        }

        installer.installFromPath(apk.getPath());
        await(2);
        assertEquals(Arrays.asList("com.samsung.android.mateagent 1", "true 0"), results);
        assertNotNull(context.getPackageManager().getPackageInfo("com.samsung.android.mateagent", 0));

        // A file that is no APK fails with the parser's code, and a waiting callback hears of it.
        File broken = new File(context.getCacheDir(), "broken.apk");
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        installer.callbacks.add((success, message) -> results.add(success + " " + message));
        installer.installFromPath(broken.getPath());
        await(4);
        assertEquals(Arrays.asList("null -100", "false 0"), results.subList(2, results.size()));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAMissingFile() throws Exception {
        new AppInstaller(context).installFromPath(new File(context.getCacheDir(), "none.apk").getPath());
    }

    private void await(int count) {
        long end = System.currentTimeMillis() + 10_000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.yield();
        }
    }
}
