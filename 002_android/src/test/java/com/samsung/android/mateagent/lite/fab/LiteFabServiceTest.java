package com.samsung.android.mateagent.lite.fab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.lite.presentation.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

/** The lite UX's floating shortcut button, an overlay window bound by LiteFabManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class LiteFabServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void aTapOnTheFloatingButtonReopensTheLiteScreens() throws Exception {
        File icon = new File(context.getCacheDir(), "fab.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent bind = new Intent(context, LiteFabService.class).putExtra("fab_icon_path", icon.getPath())
                .putExtra("svcId", Accessory.SERVICE_ID).putExtra("svcType", 2).putExtra("serialNo", Accessory.SERIAL);
        ServiceController<LiteFabService> service = Robolectric.buildService(LiteFabService.class, bind).create().bind();
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(WindowManager.class));
        assertTrue(windows.getViews().contains(service.get().mainFabView));

        // The button is the container the controller listens on (the overlay is not laid out here).
        View button = service.get().mainFabView.findViewById(R.id.main_fab_main_container);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent splash = shadowOf(context).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Accessory.SERVICE_ID, splash.getIntExtra("svcId", 0));
        assertEquals(Accessory.SERIAL, splash.getStringExtra("serialNo"));
    }

    @Test
    public void withoutItsIconNoButtonIsShown() {
        Intent bind = new Intent(context, LiteFabService.class).putExtra("serialNo", Accessory.SERIAL);
        ServiceController<LiteFabService> service = Robolectric.buildService(LiteFabService.class, bind).create();
        assertNull(service.get().onBind(bind));
        assertNull(service.get().mainFabView);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
