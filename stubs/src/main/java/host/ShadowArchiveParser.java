/*
 * Stand-in for the device's package parser where Robolectric can't run it: the framework's own
 * parser reads an APK archive, but its signature check needs native zip code that the JVM doesn't
 * have. The signatures are read here from the archive's JAR signature (v1), verified by the JDK.
 */
package host;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowArchiveParser extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
        if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
            info.signatures = signatures(archiveFilePath);
        }
        return info;
    }

    private static Signature[] signatures(String path) {
        try (JarFile jar = new JarFile(path, true)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    in.readAllBytes();
                }
                CodeSigner[] signers = entry.getCodeSigners();
                if (signers == null) {
                    return null;
                }
                Certificate cert = signers[0].getSignerCertPath().getCertificates().get(0);
                return new Signature[] {new Signature(cert.getEncoded())};
            }
        } catch (IOException | SecurityException | CertificateEncodingException e) {
            return null;
        }
        return null;
    }
}
