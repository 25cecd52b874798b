package com.samsung.android.mateagent.interact.authenticator;

import com.samsung.android.mateagent.interact.connection.DataListener;

/**
 * Runs the authentication exchange over a Channel; it listens to that channel for the replies.
 */
public interface AuthenticateController extends DataListener {

    void requestAuthenticate();
}
