package com.samsung.android.mateagent.contentLoading;

import static org.junit.Assert.assertEquals;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.matecommon.library.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A theme task's queue, which the task's progress counts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class LoadingThemeActionTest {
    @Test
    public void aThemeListedTwiceIsQueuedOnce() {
        ArrayList<UiDataTheme> themes = new ArrayList<>(List.of(new UiDataTheme("com.example.theme", "themes", "10"),
                new UiDataTheme("com.example.theme", "themes", "10")));

        LoadingThemeAction action = new LoadingThemeAction(RuntimeEnvironment.getApplication(), new Logger(), null, 7, themes);
        assertEquals(1, action.themeQueue.size());
    }
}
