package com.samsung.android.mateagent.setting.registered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.setting.serviceinformation.ServiceInformationActivity;
import com.samsung.android.mateagent.setup.remove.RemoveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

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

    @Test
    public void theCheckedAccessoryIsErasedOnceConfirmed() {
        Accessory.attach(true);
        Accessory.agreeLegal();
        EnfAccount.setDuid("duid-1");
        AccessoryListActivity screen = Robolectric.buildActivity(AccessoryListActivity.class,
                new Intent("friends.action.intent.REGISTERED_ACCESSORIES")).setup().get();
        RecyclerView rows = screen.findViewById(R.id.accessory_recyclerView);
        device.until(() -> rows.getChildCount() > 0);

        // Delete enters selection mode, a tap checks the row, and delete again asks to confirm.
        shadowOf(screen).clickMenuItem(R.id.delete);
        rows.getChildAt(0).findViewById(R.id.accessory_list_item_layout).performClick();
        shadowOf(screen).clickMenuItem(R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.run(Duration.ofMillis(100));
        Intent remove = device.started(RemoveService.class.getName());
        assertEquals(List.of(Accessory.SERIAL), remove.getStringArrayListExtra("arraySerialNo"));
    }
}
