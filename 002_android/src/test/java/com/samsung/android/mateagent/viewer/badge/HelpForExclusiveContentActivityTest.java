package com.samsung.android.mateagent.viewer.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.viewer.data.ContentRepository;
import com.samsung.android.mateagent.viewer.presentation.model.DefaultContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help shown before the first exclusive item, opened for result by the content list. */
@RunWith(RobolectricTestRunner.class)
public class HelpForExclusiveContentActivityTest {
    /** The content list is the process's: each test starts and leaves it empty. */
    @Before
    @After
    public void clear() {
        ContentRepository.getInstance().clear();
    }

    @Test
    public void okHandsBackTheSelectedItem() {
        ContentRepository.getInstance().addItem(new DefaultContent());
        Activity help = start();
        ViewGroup screen = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.viewer_exclusive_images_help_body, AppNameUtil.getAppLabel(help)),
                ((TextView) screen.getChildAt(1)).getText().toString());
        screen.getChildAt(2).performClick();
        assertTrue(help.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
        assertEquals(1, shadowOf(help).getResultIntent().getIntExtra("currentItemIndex", -1));
    }

    @Test
    public void withTheContentListEmptiedItCloses() {
        assertTrue(start().isFinishing());
    }

    /** As ContentListActivity.launchDetailViewer opens it for item 1. */
    private static Activity start() {
        Intent intent = new Intent(Accessory.context(), HelpForExclusiveContentActivity.class)
                .putExtra("selectedItemIndex", 1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(HelpForExclusiveContentActivity.class, intent).setup().get();
    }
}
