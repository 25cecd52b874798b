package com.samsung.android.mateagent.setting.registered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.setting.serviceinformation.ServiceInformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The registered accessories, reached through the settings-search action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class AccessoryListActivityTest {
    private final Device device = new Device();

    @Test
    public void theSearchActionListsTheRegisteredAccessoryAndOpensItsPage() {
        Accessory.attach(true);
        Accessory.agreeLegal();
        Intent action = new Intent("friends.action.intent.REGISTERED_ACCESSORIES").setPackage(device.app.getPackageName());
        assertEquals(AccessoryListActivity.class.getName(),
                device.app.getPackageManager().resolveActivity(action, 0).activityInfo.name);

        AccessoryListActivity screen = Robolectric.buildActivity(AccessoryListActivity.class, action).setup().get();
        device.until(() -> ((RecyclerView) screen.findViewById(R.id.accessory_recyclerView)).getChildCount() > 0);
        RecyclerView rows = screen.findViewById(R.id.accessory_recyclerView);
        TextView name = rows.getChildAt(0).findViewById(R.id.item);
        assertTrue(name.getText().toString().contains(Accessory.NAME));

        rows.getChildAt(0).findViewById(R.id.accessory_list_item_layout).performClick();
        device.run(Duration.ofMillis(100));
        Intent page = device.activities.get(device.activities.size() - 1);
        assertEquals(ServiceInformationActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Accessory.SERIAL, page.getStringExtra("serialNumber"));
    }
}
