package com.samsung.android.mateagent.lite.presentation.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.wifi.WifiConnector;
import com.samsung.android.mateagent.common.wifi.WifiCredential;
import com.samsung.android.mateagent.common.uidata.ContentStorage;
import com.samsung.android.mateagent.common.uidata.PageCache;
import com.samsung.android.mateagent.lite.domain.model.UiDataLiteUx;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** The lite start pages, opened by the lite splash once the service's content is loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class StartActivityTest {
    private static final String PROMO = "https://event.promo.example/cover";
    private final Device device = new Device();

    @Test
    public void afterTheLogoThePageAndItsShortcutShowAndTheShortcutOpensThePromo() throws Exception {
        ContentStorage storage = new ContentStorage(device.app, Accessory.SERVICE_ID, UiDataLiteUx.class, new Logger());
        storage.prepareCacheDir();
        File page = new File(storage.directoryPath, "page.jpg");
        try (FileOutputStream out = new FileOutputStream(page)) {
            Bitmap.createBitmap(8, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new PageCache(new PreferenceStoreImpl(), new Logger()).saveFileMap(storage.directoryPath,
                Accessory.SERVICE_ID + "@UiDataLiteUx", "{\"default_lang\":\"eng\",\"cnt_type\":\"lt\",\"svc_name\":\"Cover\","
                        + "\"startscreen\":{\"count\":1,\"backgrounds\":[{\"type\":1,\"url\":\"https://content.example/page.jpg\"}],"
                        + "\"shortcut\":{\"count\":1,\"type\":1,\"buttons\":[{\"exectype\":3,\"web\":{\"linkurl\":\"" + PROMO + "\"},"
                        + "\"label\":{\"eng\":\"Promo\"}}]}}}",
                Map.of("https://content.example/page.jpg", page.getPath()), false);

        // As the lite SplashActivity opens it.
        Intent intent = new Intent(device.app, StartActivity.class).putExtra("svcId", Accessory.SERVICE_ID)
                .putExtra("svcType", 3).putExtra("serialNo", Accessory.SERIAL);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        LinearLayout shortcuts = start.findViewById(R.id.lite_ux_shortcut_main);
        device.until(() -> shortcuts.getChildCount() == 1);
        assertEquals(1, start.viewPager.getAdapter().getCount());
        assertEquals("Promo", ((TextView) shortcuts.getChildAt(0)).getText().toString());

        shortcuts.getChildAt(0).performClick();
        device.run(java.time.Duration.ofMillis(100));
        Intent web = device.activities.get(device.activities.size() - 1);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PROMO, web.getStringExtra("web_url"));
        assertEquals("Cover", web.getStringExtra("web_service_name"));
    }

    @Test
    public void aNetworkWhosePasswordCannotBeReadLeavesTheNextOneToJoin() {
        shadowOf(device.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WifiCredential unreadable = new WifiCredential();
        unreadable.ssid = "Shop";
        unreadable.password = "not base64!";
        WifiCredential home = new WifiCredential();
        home.ssid = "Home";
        home.password = "secret12";
        WifiConnector.connectWifi2(List.of(unreadable, home), WifiConnector.toHexId(Accessory.SERVICE_ID));
        List<WifiConfiguration> joined = device.app.getSystemService(WifiManager.class).getConfiguredNetworks();
        assertEquals(1, joined.size());
        assertEquals("\"Home\"", joined.get(0).SSID);
    }
}
