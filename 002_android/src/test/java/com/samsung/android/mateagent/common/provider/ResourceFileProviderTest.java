package com.samsung.android.mateagent.common.provider;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.viewer.support.VideoIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A saved viewer video handed to the video player through the app's file provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class ResourceFileProviderTest {
    private final Device device = new Device();

    @Test
    public void thePlayerOpensASavedVideoThroughAContentUri() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/GalaxyFriends/clip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), "video".getBytes(StandardCharsets.UTF_8));

        Intent play = VideoIntents.createVideoPlayIntent(device.app, video.getPath(), true);
        assertEquals("content://com.samsung.android.mateagent.common.provider.FileProvider/viewer_downloads/clip.mp4",
                play.getData().toString());
        try (InputStream in = device.app.getContentResolver().openInputStream(play.getData())) {
            assertEquals("video", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
