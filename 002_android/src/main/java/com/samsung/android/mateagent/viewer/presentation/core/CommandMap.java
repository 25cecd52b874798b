/*
 * Maps each command name accepted by CommandDispatcher to its Command class. The constructor fills
 * in the two entries when the map is created.
 */
package com.samsung.android.mateagent.viewer.presentation.core;

import java.util.HashMap;

class CommandMap extends HashMap<String, Class<? extends Command>> {
    CommandMap() {
        put("PLAY_VIDEO_CLIP", PlayVideoClipCmd.class);
        put("DELETE_VIDEO_CLIP", DeleteVideoClipCmd.class);
    }
}
