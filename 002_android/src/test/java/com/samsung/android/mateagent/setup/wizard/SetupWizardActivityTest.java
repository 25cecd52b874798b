package com.samsung.android.mateagent.setup.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import androidx.databinding.DataBindingUtil;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.binding.SplashBindingBase;
import com.samsung.android.mateagent.interact.AgentService;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.wizard.splash.SplashFragment;
import com.samsung.android.matecommon.data.MateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The setup wizard, opened for a new accessory as the setup trigger opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class SetupWizardActivityTest {
    private final Device device = new Device();
    private final AccessoryData accessory = new AccessoryData(MateData.parse(
            Device.frame(1, 0x0D000001, "160000000000000000000011"), null, 0), true);

    private SetupWizardActivity open() {
        device.runs(AgentService.class); // answers the wizard's friends SDK binding, as on the device
        SetupTrigger.getInstance().launchSetup(device.app, accessory, false);
        device.run(Duration.ofMillis(100));
        Intent intent = device.activities.get(0);
        assertEquals(SetupWizardActivity.class.getName(), intent.getComponent().getClassName());
        SetupWizardActivity wizard = Robolectric.buildActivity(SetupWizardActivity.class, intent).setup().get();
        device.run(Duration.ofMillis(500));
        return wizard;
    }

    @Test
    public void opensOnTheSplashPageAndWatchesForTheTaskBeingRemoved() {
        SetupWizardActivity wizard = open();
        assertFalse(wizard.isFinishing());
        android.app.Fragment page = wizard.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(page instanceof SplashFragment);

        // The user swipes the wizard away: the watcher it started tells of the abnormal end.
        Intent watch = device.started(SetupRemoveWatcher.class.getName());
        ServiceController<SetupRemoveWatcher> watcher =
                Robolectric.buildService(SetupRemoveWatcher.class, watch).create().startCommand(0, 1);
        watcher.get().onTaskRemoved(new Intent());
        assertTrue(shadowOf(watcher.get()).isStoppedBySelf());
        Notification abnormal = device.notifications().get(0);
        Intent reopen = shadowOf(abnormal.contentIntent).getSavedIntent();
        assertEquals(SetupWizardActivity.class.getName(), reopen.getComponent().getClassName());
    }

    @Test
    public void withoutANetworkTheSplashPageStops() {
        shadowOf(device.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SetupWizardActivity wizard = open();
        device.run(Duration.ofSeconds(1));
        // It stays on the splash page, without moving on or giving up.
        assertTrue(wizard.getFragmentManager().findFragmentById(android.R.id.content) instanceof SplashFragment);
        assertTrue(device.notifications().isEmpty());
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void aNewerAgentOnTheUpdateServerIsHandedToTheInstaller() throws Exception {
        PackageInfo installer = new PackageInfo();
        installer.packageName = "com.samsung.android.friendsinstaller";
        installer.versionCode = 104500000;
        shadowOf(device.app.getPackageManager()).installPackage(installer);
        host.UpdateServer server = Device.updateServer("/update/newer");
        try {
            SetupWizardActivity wizard = open();
            // The splash page binds its layout straight onto the activity.
            SplashBindingBase splash = DataBindingUtil.bind(((android.view.ViewGroup) wizard.findViewById(android.R.id.content)).getChildAt(0));
            device.until(() -> !device.notifications().isEmpty());
            splash.continueButton.performClick();
            device.until(() -> device.activityNames().contains("com.samsung.android.friendsinstaller.InstallerActivity"));
        } finally {
            server.stop();
        }
        Intent start = device.activities.get(device.activityNames().indexOf("com.samsung.android.friendsinstaller.InstallerActivity"));
        assertEquals("friends.intent.action.INSTALLER_START", start.getAction());
        assertEquals("com.samsung.android.mateagent", start.getStringExtra("AppID"));
        assertEquals("https://stub-update.example/apk/agent-3.0.0.apk", start.getStringExtra("Download Url"));
        assertEquals(String.valueOf(new java.io.File(Device.class.getResource("/update/newer/agent-3.0.0.apk").toURI()).length()),
                start.getStringExtra("Content Size"));
        assertEquals(host.UpdateServer.signature(new java.io.File(Device.class.getResource("/update/newer/agent-3.0.0.apk").toURI())),
                start.getStringExtra("Signature"));
    }
}
