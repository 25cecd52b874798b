/*
 * Callback for data received or sent, each tagged with an integer type.
 */
package com.samsung.android.mateagent.interact.connection;

public interface DataListener {

    void onDataReceived(int dataType, byte[] data);

    void onDataSent(int dataType, byte[] bytes);
}
