/*
 * Callback that receives an integer message together with a string tag.
 */
package com.samsung.android.mateagent.interact.connection;

public interface MessageListener {

    void onMessage(String tag, int message);
}
