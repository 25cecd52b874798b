package com.samsung.android.mateagent.interact.authenticator;

import com.samsung.android.mateagent.crypto.EcdsaVerifier;
import com.samsung.android.mateagent.interact.connection.Channel;
import com.samsung.android.matecommon.library.util.Logger;

import java.nio.ByteBuffer;

/**
 * Type B authentication over a Channel. It sends the challenge, waits for the accessory's reply and
 * checks it: the certificate read by the transport must be signed by an issuer key, and the reply
 * must carry the accessory's signature over the challenge. The reply then yields the accessory's
 * friends data and firmware version.
 *
 * Request: command 0x01 followed by the challenge. Reply: a status byte (0 = accepted), the
 * 42-byte challenge signature (r and s, 21 bytes each), the 22 bytes of friends data and the
 * firmware version as 4 big-endian bytes.
 */
public final class AuthenticateControllerImpl implements AuthenticateController {
    private static final String TAG = "AuthenticateController";

    static final byte CMD_AUTHENTICATE = 0x01;
    static final int SIGNATURE_LENGTH = 42;
    static final int FRIENDS_DATA_LENGTH = 22;
    static final int REPLY_LENGTH = 1 + SIGNATURE_LENGTH + FRIENDS_DATA_LENGTH + 4;

    public static final int ERROR_WRITE_FAILED = 1301;
    public static final int ERROR_INVALID_REPLY = 1302;
    public static final int ERROR_REJECTED = 1303;
    public static final int ERROR_CERTIFICATE = 1304;
    public static final int ERROR_SIGNATURE = 1305;

    private enum State { IDLE, REQUESTED, FINISHED }

    private final Channel channel;
    private final AuthenticatorCallback callback;
    private final TypeBAuthenticationData authenticationData;
    private final EcdsaVerifier verifier;
    private final Logger mLogUtil;
    private State state = State.IDLE;

    private AuthenticateControllerImpl(Builder builder) {
        this.channel = builder.channel;
        this.callback = builder.callback;
        this.authenticationData = builder.authenticationData;
        this.mLogUtil = builder.logger;
        this.verifier = new EcdsaVerifier(builder.logger);
    }

    @Override
    public synchronized void requestAuthenticate() {
        byte[] challenge = authenticationData.getChallenge();
        byte[] request = new byte[challenge.length + 1];
        request[0] = CMD_AUTHENTICATE;
        System.arraycopy(challenge, 0, request, 1, challenge.length);
        Logger.debug(TAG, "requestAuthenticate");
        state = State.REQUESTED;
        if (!channel.send(request)) {
            fail(ERROR_WRITE_FAILED);
        }
    }

    /**
     * Status reports of the channel: 100 means the request went out, so the channel is made ready
     * for the reply; anything else is a channel error.
     */
    @Override
    public synchronized void onDataReceived(int status, byte[] data) {
        if (state != State.REQUESTED) {
            return;
        }
        if (status == 100) {
            Logger.debug(TAG, "request sent, waiting for the reply");
            channel.isReady();
        } else {
            fail(status);
        }
    }

    /**
     * A complete message from the accessory.
     */
    @Override
    public synchronized void onDataSent(int status, byte[] reply) {
        if (state != State.REQUESTED) {
            return;
        }
        if (status != 100 || reply == null || reply.length < REPLY_LENGTH) {
            Logger.error(TAG, "invalid reply");
            fail(ERROR_INVALID_REPLY);
            return;
        }
        if (reply[0] != 0) {
            Logger.error(TAG, "rejected by the accessory: %d", reply[0]);
            fail(ERROR_REJECTED);
            return;
        }
        if (!authenticationData.isCertificateValid(verifier)) {
            Logger.error(TAG, "certificate is not valid");
            fail(ERROR_CERTIFICATE);
            return;
        }
        byte[] signature = new byte[SIGNATURE_LENGTH];
        System.arraycopy(reply, 1, signature, 0, SIGNATURE_LENGTH);
        if (!authenticationData.isChallengeSigned(verifier, signature)) {
            Logger.error(TAG, "challenge signature is not valid");
            fail(ERROR_SIGNATURE);
            return;
        }
        byte[] friendsData = new byte[FRIENDS_DATA_LENGTH];
        System.arraycopy(reply, 1 + SIGNATURE_LENGTH, friendsData, 0, FRIENDS_DATA_LENGTH);
        int firmwareVersion = ByteBuffer.wrap(reply, 1 + SIGNATURE_LENGTH + FRIENDS_DATA_LENGTH, 4).getInt();
        state = State.FINISHED;
        Logger.debug(TAG, "authenticated");
        callback.onSuccess(friendsData, firmwareVersion);
    }

    private void fail(int error) {
        state = State.FINISHED;
        callback.onError(error);
    }

    public static final class Builder {
        private final Logger logger;
        private Channel channel;
        private AuthenticatorCallback callback;
        private TypeBAuthenticationData authenticationData;

        public Builder(Logger logger) {
            this.logger = logger;
        }

        public Builder setDataInterface(Channel channel) {
            this.channel = channel;
            return this;
        }

        public Builder setAuthCallback(AuthenticatorCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setAuthenticationData(TypeBAuthenticationData authenticationData) {
            this.authenticationData = authenticationData;
            return this;
        }

        /**
         * Null when a part is missing; the caller treats a null controller as a failed start.
         */
        public AuthenticateController build() {
            if (channel == null || callback == null || authenticationData == null) {
                Logger.error(TAG, "channel, callback or authentication data is missing");
                return null;
            }
            return new AuthenticateControllerImpl(this);
        }
    }
}
