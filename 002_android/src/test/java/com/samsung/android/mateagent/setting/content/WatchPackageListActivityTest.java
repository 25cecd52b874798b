package com.samsung.android.mateagent.setting.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.appinstall.aidl.CheckAppUninstallStateCallback;
import com.samsung.android.appinstall.aidl.InstallCallback;
import com.samsung.android.appinstall.aidl.WatchService;
import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.uidata.ContentStorage;
import com.samsung.android.mateagent.common.uidata.PageCache;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The watch faces of the activated accessory's content, applied on the watch through the watch manager's service. */
@RunWith(RobolectricTestRunner.class)
public class WatchPackageListActivityTest {
    private static final String CONTENT = "{\"default_lang\":\"eng\",\"content_ver\":\"1\",\"maintenance\":{\"wearable\":{\"watch\":{\"count\":2,\"items\":["
            + "{\"apppkg\":\"com.example.face\",\"apptype\":0,\"pkgsize\":\"1\",\"pkgurl\":\"Cover Face\"},"
            + "{\"apppkg\":\"com.example.app\",\"apptype\":1,\"pkgsize\":\"1\",\"pkgurl\":\"Cover App\"}]}}}}";
    private final List<String> executed = new ArrayList<>();

    @Test
    public void theInstalledWatchFaceIsAppliedOnTheWatch() throws Exception {
        Accessory.attach(true);
        ContentStorage storage = new ContentStorage(Accessory.context(), Accessory.SERVICE_ID, UiDataAuthContents.class, new Logger());
        storage.prepareFilesDir();
        new PageCache(new PreferenceStoreImpl(), new Logger()).saveFileMap(storage.directoryPath,
                Accessory.SERVICE_ID + "@UiDataAuthContents", CONTENT, Map.of(), false);
        watchManager();

        Intent intent = new Intent(Accessory.context(), WatchPackageListActivity.class).putExtra("WATCH_PACKAGE_TYPE", 0);
        Activity list = Robolectric.buildActivity(WatchPackageListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rcv_watch_package_list);
        Accessory.await(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tv_watch_package_list_item_sub_title).isShown());
        assertEquals("Cover Face", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_watch_package_list_item_title)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.rl_watch_package_list_item_whole_layout).performClick();
        Accessory.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(List.of("com.example.face"), executed);
        assertEquals(list.getString(R.string.settings_content_applied_to_your_watch, "Cover Face"), ShadowToast.getTextOfLatestToast());
    }

    /** The watch manager app, whose service has the face installed on a connected watch. */
    private void watchManager() {
        ComponentName service = new ComponentName("com.samsung.android.app.watchmanager", "com.example.WatchAppService");
        shadowOf(Accessory.context().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(Accessory.context().getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.samsung.android.app.watchmanager.INSTALL_WATCH_APP"));
        shadowOf((android.app.Application) Accessory.context()).setComponentNameAndServiceForBindService(service, new WatchService.Stub() {
            public boolean isWatchConnected() { return true; }
            public boolean isWatchCharging() { return false; }
            public void installPackage(String packageName, Uri packageUri, InstallCallback callback) { }
            public void removePackage(String packageName, CheckAppUninstallStateCallback callback) { }
            public String getAppVersion(String packageName) { return packageName.equals("com.example.face") ? "1.0" : ""; }
            public boolean executePackage(String packageName) { return executed.add(packageName); }
            public String getWearableInfo(int requestCode) { return null; }
            public boolean isSupportedFeature(int requestCode) { return true; }
        });
    }
}
