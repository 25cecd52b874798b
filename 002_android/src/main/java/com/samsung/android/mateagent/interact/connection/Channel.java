package com.samsung.android.mateagent.interact.connection;

/**
 * Outgoing side of a connection; write reports success as a boolean, the send methods do not.
 */
public interface Channel {

    void setTransport(Transport transport);

    void setDataListener(DataListener listener);

    boolean write(byte[] message);

    void sendCommand(byte[] data);

    void sendResponse(byte[] bytes);

    boolean isReady();
}
