/*
 * Stand-in for the device's "AndroidCAStore" key store, from which the app's TLS setup copies its
 * "system:" certificates: the certificates of the machine's trust store (the JKS store that
 * javax.net.ssl.trustStore names, else the JDK's cacerts), each under "system:" and its alias.
 */
package host;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class CaStore extends Provider {
    private CaStore() {
        super("DeviceCAStore", "1", "the device's system CA store");
        put("KeyStore.AndroidCAStore", Spi.class.getName());
    }

    static void install() {
        if (Security.getProvider("DeviceCAStore") == null) {
            Security.addProvider(new CaStore());
        }
    }

    public static final class Spi extends KeyStoreSpi {
        private final Map<String, Certificate> certificates = new HashMap<>();

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            String path = System.getProperty("javax.net.ssl.trustStore",
                    System.getProperty("java.home") + "/lib/security/cacerts");
            try (InputStream in = new FileInputStream(path)) {
                KeyStore store = KeyStore.getInstance("JKS");
                store.load(in, null);
                for (String alias : Collections.list(store.aliases())) {
                    certificates.put("system:" + alias, store.getCertificate(alias));
                }
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(certificates.keySet());
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return certificates.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return certificates.size();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
