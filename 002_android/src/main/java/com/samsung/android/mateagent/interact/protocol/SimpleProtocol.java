/*
 * Frame channel that adds a two-byte checksum trailer to outgoing data and checks the same trailer
 * on incoming frames. A send completes only when two things have happened in either order: a valid
 * response payload arrived through sendResponse, and an exact echo of the sent frame arrived
 * through sendCommand. Whichever comes second reports status 100 with the payload and clears both
 * flags. Invalid frames are reported with status 1203.
 */
package com.samsung.android.mateagent.interact.protocol;

import com.samsung.android.mateagent.interact.connection.Channel;
import com.samsung.android.mateagent.interact.connection.DataListener;
import com.samsung.android.mateagent.interact.connection.Transport;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.Arrays;

public final class SimpleProtocol implements Channel {
    private DataListener listener;
    private Transport sink;
    /**
     * Last framed message, kept so sendCommand can match its echo byte for byte.
     */
    private byte[] sentFrame;
    /**
     * Completion flags, each set by its own path; they are cleared together once both are true.
     */
    private boolean payloadReceived;
    private boolean echoReceived;
    private byte[] payload;
    private Logger mLogUtil;

    public SimpleProtocol(Logger logger) {
        this.mLogUtil = logger;
    }

    /**
     * Example: data {0x10, 0xF0, 0xFF} sums to 511, which is 0x01FF, giving the frame {0x10, 0xF0,
     * 0xFF, 0x01, 0xFF}. Sums above 65535 keep only their low 16 bits. Returns true whether or not
     * a transport is set.
     */
    @Override
    public boolean send(byte[] data) {
        int length = data.length;
        byte[] frame = new byte[length + 2];
        System.arraycopy(data, 0, frame, 0, length);
        // trailer: 16-bit big-endian sum of the payload bytes
        int sum = 0;
        for (byte value : data) {
            sum += value & 0xff;
        }
        byte[] checksum = new byte[]{(byte) ((sum >>> 8) & 0xff), (byte) ((sum >>> 0) & 0xff)};
        System.arraycopy(checksum, 0, frame, length, 2);
        this.sentFrame = frame;
        Transport transport = this.sink;
        if (transport != null) {
            transport.verify(frame);
        }
        return true;
    }

    /**
     * Example: {0x05, 0x00, 0x05} has a payload sum of 5, so its trailer must be 0x00 0x05, and
     * the payload {0x05} is kept. Frames shorter than two bytes always fail and are reported as
     * 1203.
     */
    @Override
    public void sendResponse(byte[] data) {
        boolean valid = false;
        int length = data.length;
        // a trailer of 0x01 or 0x02 followed by 0x00 is accepted without a checksum
        if (length >= 2 && (data[length - 2] == 1 || data[length - 2] == 2)) {
            // {0x07, 0x01, 0x00} is accepted by the special-trailer rule, giving payload {0x07}.
            if (data[length - 1] == 0) {
                valid = true;
            }
        }
        if (!valid && length >= 2) {
            int sum = 0;
            for (int i = 0; i < length - 2; i++) {
                sum += data[i] & 0xff;
            }
            byte[] checksum = new byte[]{(byte) ((sum >>> 8) & 0xff), (byte) ((sum >>> 0) & 0xff)};
            valid = true;
            if (data[length - 2] == checksum[0] && data[length - 1] == checksum[1]) {
                // valid
            } else {
                valid = false;
            }
        }
        // A valid payload replaces any earlier one that has not been reported yet.
        if (valid) {
            int payloadLength = data.length - 2;
            byte[] payload = new byte[payloadLength];
            System.arraycopy(data, 0, payload, 0, data.length - 2);
            this.payload = payload;
            this.payloadReceived = true;
            if (this.payloadReceived && this.echoReceived && this.listener != null) {
                this.listener.onDataSent(100, this.payload);
                this.payloadReceived = false;
                this.echoReceived = false;
            }
            return;
        }
        Logger.error("SimpleProtocol", "Received message is invalid");
        if (this.listener != null) {
            this.listener.onDataReceived(1203, data);
        }
    }

    @Override
    public void sendCommand(byte[] command) {
        // Only an exact copy of the last sent frame counts as the echo; any other command is
        // ignored.
        if (Arrays.equals(this.sentFrame, command)) {
            this.echoReceived = true;
            if (this.payloadReceived && this.echoReceived && this.listener != null) {
                this.listener.onDataSent(100, this.payload);
                this.payloadReceived = false;
                this.echoReceived = false;
            }
        }
    }

    @Override
    public boolean isReady() {
        // Always false for this channel.
        return false;
    }

    @Override
    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTransport(Transport sink) {
        this.sink = sink;
    }
}
