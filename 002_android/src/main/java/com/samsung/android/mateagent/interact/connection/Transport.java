/*
 * Connection contract paired with a Channel and a StateListener: connect, disconnect and reset,
 * plus challenge, response, secret-key and verify steps.
 */
package com.samsung.android.mateagent.interact.connection;

public interface Transport {

    void setStateListener(StateListener listener);

    void setChannel(Channel channel);

    void connect();

    void disconnect();

    boolean verify(byte[] nonceB);

    byte[] getChallenge();

    byte[] getSecretKey();

    byte[] getResponse();

    void reset();
}
