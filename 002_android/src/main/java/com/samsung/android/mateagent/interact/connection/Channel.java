package com.samsung.android.mateagent.interact.connection;

/**
 * Outgoing side of a connection; send reports success as a boolean, the other send methods do
 * not.
 */
public interface Channel {

    void setTransport(Transport transport);

    void setDataListener(DataListener listener);

    boolean send(byte[] message);

    void sendCommand(byte[] data);

    void sendResponse(byte[] bytes);

    boolean isReady();
}
