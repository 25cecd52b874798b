/*
 * Replacement for the app update server that the agent asks whether a newer app exists and where
 * to download it (`GET stub/stubUpdateCheck.as` and `GET stub/stubDownload.as` on
 * https://stub-update.example and https://vas.samsungapps.com). It serves the APK files of one
 * folder: for a request's appId it answers from the APK it holds for that package (version code
 * and name read with Debian's `aapt dump badging`, size, the signature string of its certificate,
 * a download URL on itself) and compares the version with the one the request sends.
 *
 * Usage: host.UpdateServer APK_FOLDER [STATE_DIR]   (STATE_DIR defaults to target/update-server)
 * It listens on 127.0.0.1:443, as the app's URLs have no port. In STATE_DIR it makes, where absent,
 * its key and certificate for both host names (keytool), a JKS trust store with that certificate
 * and a hosts file that points both names at 127.0.0.1; it prints the JVM options that make the
 * device use them (-Djdk.net.hosts.file, -Djavax.net.ssl.trustStore).
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer {
    private static final String PASSWORD = "changeit";
    private static final Pattern PACKAGE = Pattern.compile(
            "package: name='([^']*)' versionCode='([^']*)' versionName='([^']*)'");

    private final File folder;
    private final HttpsServer https;

    public static void main(String[] args) throws Exception {
        File state = new File(args.length > 1 ? args[1] : "target/update-server");
        new UpdateServer(new File(args[0]), state);
        System.out.println("update server on https://127.0.0.1:443 serving " + new File(args[0]).getAbsolutePath());
        System.out.println("START_JAVA_OPTS=\"" + jvmOptions(state) + "\"");
    }

    /** The options that point the device's host names and CA store at the server of this state folder. */
    private static String jvmOptions(File state) {
        return "-Djdk.net.hosts.file=" + new File(state, "hosts").getAbsolutePath()
                + " -Djavax.net.ssl.trustStore=" + new File(state, "trust.jks").getAbsolutePath();
    }

    public UpdateServer(File folder, File state) throws Exception {
        this.folder = folder;
        File keys = keys(state);
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/stub/stubUpdateCheck.as", exchange -> answer(exchange, false));
        https.createContext("/stub/stubDownload.as", exchange -> answer(exchange, true));
        https.createContext("/apk/", this::download);
        https.start();
    }

    public void stop() {
        https.stop(0);
    }

    /** The server's key store, made with the trust store and hosts file where they are absent. */
    private static File keys(File state) throws Exception {
        state.mkdirs();
        File keys = new File(state, "server.jks");
        if (!keys.exists()) {
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            File cert = new File(state, "server.cer");
            run(keytool, "-genkeypair", "-keystore", keys.getPath(), "-storetype", "JKS", "-storepass", PASSWORD,
                    "-keypass", PASSWORD, "-alias", "update", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stub-update.example", "-ext", "SAN=dns:stub-update.example,dns:vas.samsungapps.com");
            run(keytool, "-exportcert", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-alias", "update",
                    "-file", cert.getPath());
            run(keytool, "-importcert", "-noprompt", "-keystore", new File(state, "trust.jks").getPath(),
                    "-storetype", "JKS", "-storepass", PASSWORD, "-alias", "update", "-file", cert.getPath());
        }
        Files.writeString(new File(state, "hosts").toPath(),
                "127.0.0.1 localhost stub-update.example vas.samsungapps.com\n");
        return keys;
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + out);
        }
        return out;
    }

    /** The version check (result code 0: no such app, 1: the request's version is current, 2: newer) or the download info (1: available). */
    private void answer(HttpExchange exchange, boolean download) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
        element(xml, "appId", query.get("appId"));
        try {
            File apk = apk(query.get("appId"));
            if (apk == null) {
                element(xml, "resultCode", "0");
                element(xml, "resultMsg", "no application " + query.get("appId"));
            } else {
                Matcher badging = badging(apk);
                int code = Integer.parseInt(badging.group(2));
                if (download) {
                    element(xml, "resultCode", "1");
                    element(xml, "resultMsg", "SUCCESS");
                    element(xml, "downloadURI", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/apk/" + apk.getName());
                    element(xml, "signature", signature(apk));
                } else {
                    String asked = query.get("versionCode");
                    boolean newer = asked != null && code > Long.parseLong(asked);
                    element(xml, "resultCode", newer ? "2" : "1");
                    element(xml, "resultMsg", newer ? "an update exists" : "no update");
                }
                element(xml, "versionCode", String.valueOf(code));
                element(xml, "versionName", badging.group(3));
                element(xml, "contentSize", String.valueOf(apk.length()));
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] body = xml.append("</result>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        send(exchange, body);
    }

    private void download(HttpExchange exchange) throws IOException {
        File apk = new File(folder, exchange.getRequestURI().getPath().substring("/apk/".length()));
        if (!apk.isFile() || !apk.getParentFile().equals(folder)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
        send(exchange, Files.readAllBytes(apk.toPath()));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The APK of the folder whose package is appId, or null. */
    private File apk(String appId) throws Exception {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".apk"));
        for (File file : files == null ? new File[0] : files) {
            if (badging(file).group(1).equals(appId)) {
                return file;
            }
        }
        return null;
    }

    private static Matcher badging(File apk) throws Exception {
        String out = run("aapt", "dump", "badging", apk.getPath());
        Matcher matcher = PACKAGE.matcher(out);
        if (!matcher.find()) {
            throw new IOException("no package in " + apk);
        }
        return matcher;
    }

    /** The APK certificate's signature bytes written out as signed decimal numbers, as the installer checks it. */
    public static String signature(File apk) throws IOException {
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                in.readAllBytes();
            }
            StringBuilder text = new StringBuilder();
            for (byte b : ((X509Certificate) manifest.getCertificates()[0]).getSignature()) {
                text.append(b);
            }
            return text.toString();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(value == null ? "" : value
                .replace("&", "&amp;").replace("<", "&lt;")).append("</").append(name).append('>');
    }
}
