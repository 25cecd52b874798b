package com.samsung.android.mateagent.viewer.presentation.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.viewer.data.ContentRepository;
import com.samsung.android.mateagent.viewer.presentation.model.DefaultContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The full-screen viewer, opened for result by the content list on the item tapped. */
@RunWith(RobolectricTestRunner.class)
public class ContentViewerActivityTest {
    /** The viewer measures against its window's display, which an activity has as on the device. */
    @Before
    public void displayContexts() {
        System.setProperty("robolectric.createActivityContexts", "true");
        ContentRepository.getInstance().clear();
    }

    @After
    public void clear() {
        System.clearProperty("robolectric.createActivityContexts");
        ContentRepository.getInstance().clear();
    }

    @Test
    public void backHandsTheListTheItemViewedLast() {
        Accessory.attach(true);
        for (long id = 1; id <= 3; id++) {
            DefaultContent item = new DefaultContent();
            item.setItemId(id);
            ContentRepository.getInstance().addItem(item);
        }
        // As ContentListActivity.launchDetailViewer opens it for item 1.
        Intent intent = new Intent(Accessory.context(), ContentViewerActivity.class).putExtra("selectedItemIndex", 1)
                .putExtra("svcType", 2).putExtra("svcId", Accessory.SERVICE_ID).putExtra("serialNo", Accessory.SERIAL)
                .putExtra("svcName", Accessory.NAME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity viewer = Robolectric.buildActivity(ContentViewerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) viewer.findViewById(R.id.stub_no_network).getParent()).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2);
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(2, shadowOf(viewer).getResultIntent().getIntExtra("currentItemIndex", -1));
    }
}
