package com.samsung.android.mateagent.interact.connector;

import com.samsung.android.matecommon.library.util.Logger;

/**
 * The steps of a BLE connection to an accessory, in order: connect, discover the services, read
 * the certificate, enable the notifications, ready for data. Disconnecting and closing may follow
 * any step; a step may not be skipped or repeated.
 */
public final class BleFSM {
    private static final String TAG = "BleFSM";

    public enum State {
        IDLE, CONNECTING, DISCOVERING, READING_CERTIFICATE, ENABLING_NOTIFICATION, READY, DISCONNECTING, CLOSED
    }

    private State state = State.IDLE;

    public synchronized State getState() {
        return state;
    }

    public synchronized boolean is(State expected) {
        return state == expected;
    }

    /**
     * Moves to the next state when the step is allowed from the current one; a refused step leaves
     * the state as it is and returns false.
     */
    public synchronized boolean moveTo(State next) {
        if (!isAllowed(state, next)) {
            Logger.warn(TAG, "refused %s -> %s", state, next);
            return false;
        }
        Logger.debug(TAG, "%s -> %s", state, next);
        state = next;
        return true;
    }

    public synchronized void reset() {
        state = State.IDLE;
    }

    private static boolean isAllowed(State from, State to) {
        switch (to) {
            case CONNECTING:
                return from == State.IDLE;
            case DISCOVERING:
                return from == State.CONNECTING;
            case READING_CERTIFICATE:
                return from == State.DISCOVERING;
            case ENABLING_NOTIFICATION:
                return from == State.READING_CERTIFICATE;
            case READY:
                return from == State.ENABLING_NOTIFICATION;
            case DISCONNECTING:
                return from != State.IDLE && from != State.DISCONNECTING && from != State.CLOSED;
            case CLOSED:
                return from != State.IDLE && from != State.CLOSED;
            default:
                return false;
        }
    }
}
