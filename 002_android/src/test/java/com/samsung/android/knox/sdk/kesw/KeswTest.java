package com.samsung.android.knox.sdk.kesw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.samsung.android.knox.sdk.kesw.enrollment.DeviceInfoProvider;
import com.samsung.android.knox.sdk.kesw.enrollment.callback.HrefCallback;
import com.samsung.android.knox.sdk.kesw.server.GSLBManager;
import com.samsung.android.knox.sdk.kesw.server.NetworkOperation;
import com.samsung.android.knox.sdk.kesw.server.OperationListener;
import com.samsung.android.knox.sdk.kesw.server.ServerConfig;
import com.samsung.android.knox.sdk.kesw.server.security.SecureDataGenerator;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The enrollment SDK: its result callbacks, the gateway's profile lookup on this machine, the signature. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeswTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    private int status = 200;
    private String body;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/profiles", exchange -> {
            queries.add(exchange.getRequestURI().getQuery() + " " + exchange.getRequestHeaders().getFirst("Accept"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void reportsTheUmcUrlOrTheFailureToTheApp() {
        DeviceInfoProvider provider = DeviceInfoProvider.Companion.getOrCreate(context);
        List<String> results = new ArrayList<>();
        provider.setUrlListener(results::add);
        provider.setResultListener(new HrefCallback());

        DeviceInfoProvider.notifyResult(200, "https://umc.example/latest_eng");
        DeviceInfoProvider.notifyResult(8801, "");
        assertEquals(Arrays.asList("https://umc.example/latest_eng", "Get UMC url failed"), results);
    }

    @Test
    public void looksUpProfilesAtTheGatewayTheGslbLookupFound() {
        DeviceInfoProvider.Companion.getOrCreate(context);
        // What a GSLB lookup leaves behind: the gateway endpoint, here on this machine.
        context.getSharedPreferences(GSLBManager.logTag, 0).edit()
                .putString("segd-api", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        ServerConfig gateway = ServerConfig.GatewayManagerHolder.getInstance();
        List<String> results = new ArrayList<>();
        gateway.addListener(new OperationListener() {
            @Override
            public void onOperationSucceeded(NetworkOperation operation) {
                results.add(operation + " ok");
            }

            @Override
            public void onOperationFailed(NetworkOperation operation, NetworkOperation.ReturnCode code, int statusCode) {
                results.add(operation + " " + statusCode);
            }
        });
        gateway.emailAddress = "user@corp.example";
        body = "{\"elements\":[{\"authentication\":{\"scheme\":\"BASIC\"},\"mdmUrl\":\"https://mdm.example/api\","
                + "\"management\":{\"primaryService\":{\"href\":\"https://svc.example/v1\"},"
                + "\"pinnedCertificates\":[{\"pem\":\"PEM-1\"}]}}]}";
        GSLBManager.getInstance().addListener(gateway);
        GSLBManager.getInstance().notifyOperationResult(NetworkOperation.GSLB_SEG_LOOKUP, NetworkOperation.ReturnCode.SUCCESS, 200);
        awaitResults(results, 1);

        assertEquals(Arrays.asList("emailAddress=user@corp.example application/json"), queries);
        assertEquals(Arrays.asList("GET_PROFILE ok"), results);
        assertEquals(Arrays.asList("mdm.example:443", "svc.example:443"), gateway.getProfileUrls("mdm.example:443"));
        assertEquals(Arrays.asList("PEM-1"), gateway.pinnedCertificates);

        // A 401 without a nonce is reported as 400.
        status = 401;
        body = "{}";
        GSLBManager.getInstance().addListener(gateway);
        GSLBManager.getInstance().notifyOperationResult(NetworkOperation.GSLB_SEG_LOOKUP, NetworkOperation.ReturnCode.SUCCESS, 200);
        awaitResults(results, 2);
        assertEquals("GET_PROFILE 400", results.get(1));
    }

    @Test
    public void signsTheLookupRequestSoTheServerCanCheckIt() throws Exception {
        String source = "{\"deviceid\":\"3f2a9c1d77e04b15\"}";
        String signature = new SecureDataGenerator().getSignatureData2(source, null, "GSLB", null, 0L);

        // Layout: 5 chars of the cipher text, the data format id 03, the masked time, the rest.
        assertEquals("03", signature.substring(5, 7));
        String enc = signature.substring(0, 5) + signature.substring(signature.length() - 59);
        long time = Long.parseUnsignedLong(signature.substring(7, signature.length() - 59), 16) ^ 0xfbef10298f2d223aL;
        assertTrue(Math.abs(System.currentTimeMillis() - time) < 60_000);
        byte[] f2 = sha256(ByteBuffer.allocate(1 + 16 + 4 + 8).put((byte) 3)
                .put("3f2a9c1d77e04b15".getBytes()).put("GSLB".getBytes()).putLong(time).array());
        boolean cbc = Math.abs(("GSLB".hashCode() + "3f2a9c1d77e04b15".hashCode()) % 2) == 0;
        Cipher cipher = Cipher.getInstance(cbc ? "AES/CBC/PKCS5Padding" : "AES/ECB/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(Arrays.copyOfRange(f2, 5, 21), "AES");
        if (cbc) {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(f2, 16)));
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }
        assertArrayEquals(sha256(source.getBytes()), cipher.doFinal(Base64.decode(enc, Base64.NO_WRAP)));

        // Without a device id there is nothing to sign.
        assertNull(new SecureDataGenerator().getSignatureData2("{}", null, "GSLB", null, 0L));
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static void awaitResults(List<String> results, int count) {
        long end = System.currentTimeMillis() + 10_000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.yield();
        }
    }
}
