/*
 * Stand-in for the device's package installer behind a PackageInstaller session. Robolectric's own
 * session drops the written bytes and reports no status; here the APK written into the session is
 * parsed on commit, installed into the package manager, and the status receiver gets what a device
 * sends: STATUS_SUCCESS with the package name, or STATUS_FAILURE_INVALID with the parse error.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

@Implements(value = PackageInstaller.Session.class, isInAndroidSdk = false)
public class ShadowInstallSession extends ShadowPackageInstaller.ShadowSession {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    @Implementation
    @Override
    protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
        return new FilterOutputStream(super.openWrite(name, offsetBytes, lengthBytes)) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                written.write(b, off, len);
            }

            @Override
            public void write(int b) {
                written.write(b);
            }
        };
    }

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        Context context = RuntimeEnvironment.getApplication();
        Intent status = new Intent();
        try {
            File apk = File.createTempFile("session", ".apk");
            Files.write(apk.toPath(), written.toByteArray());
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
            apk.delete();
            if (info == null) {
                status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INVALID)
                        .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_PARSE_FAILED_NOT_APK: not an APK");
            } else {
                shadowOf(context.getPackageManager()).installPackage(info);
                status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                        .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, info.packageName);
            }
            statusReceiver.sendIntent(context, 0, status, null, null);
        } catch (IOException | IntentSender.SendIntentException e) {
            throw new IllegalStateException(e);
        }
    }
}
