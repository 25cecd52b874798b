/*
 * Multi-frame channel built on FrameBuilder and FrameParser. send starts a transfer: the message
 * is split into blocks and the first is written, and each valid response then writes the next
 * block until all are sent and status 100 is reported. isReady instead starts a receive. The first
 * incoming frame gives the expected frame count, later frames add their data after a four-byte sub
 * header, and each frame is answered with a block from a reply builder. sendCommand completes the
 * receive once the last expected frame has been answered. send and receive share the sequence,
 * state and msgType fields.
 */
package com.samsung.android.mateagent.interact.protocol;

import com.google.common.primitives.Bytes;
import com.samsung.android.mateagent.interact.connection.Channel;
import com.samsung.android.mateagent.interact.connection.DataListener;
import com.samsung.android.mateagent.interact.connection.Transport;
import com.samsung.android.mateagent.frame.FrameBuilder;
import com.samsung.android.mateagent.frame.FrameParser;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.StringUtil;

import java.util.List;

public final class UvdmProtocol implements Channel {
    private DataListener listener;
    private Transport sink;
    /**
     * msgType and state are copied from the current builder's version and flags; sendResponse and
     * sendCommand choose their path from them.
     */
    private int msgType;
    private int state;
    /**
     * Index of the last written block. It starts at -1, so the first writeNextFrame writes block
     * 0.
     */
    private int frameIndex;
    /**
     * Set to -1 until the first received frame supplies the count. receivedCount is then 0 and
     * grows by one for each follow-up frame.
     */
    private int expectedCount;
    private int receivedCount;
    private FrameParser message;
    private FrameBuilder sequence;
    private Logger mLogUtil;

    public UvdmProtocol(Logger logger) {
        this.mLogUtil = logger;
        // Both resets run so the constructor starts with no active send or receive.
        resetSend();
        resetReceive();
    }

    @Override
    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTransport(Transport sink) {
        this.sink = sink;
    }

    /**
     * Starts a receive rather than only reporting readiness, and always returns true.
     */
    @Override
    public boolean isReady() {
        return startTransfer(null, 0, 1);
    }

    @Override
    public void sendResponse(byte[] data) {
        Logger.verbose("UvdmProtocol", "onNewDataReceived");
        // state starts at 0, so a valid response that arrives before any transfer reaches
        // writeNextFrame with no sequence and is reported as -1.
        if (this.state == 0) {
            Logger.verbose("UvdmProtocol", "In sending msg. start check response is valid");
            this.message = new FrameParser(data);
            if (!this.message.valid) {
                Logger.error("UvdmProtocol", "Not Valid message.");
                notifyResult(1203, data);
            } else {
                writeNextFrame();
            }
            return;
        }
        // The first received frame is parsed whole; its header param becomes the number of frames
        // expected.
        if (this.expectedCount < 0) {
            this.message = new FrameParser(data);
            if (!this.message.valid) {
                notifyResult(1203, data);
                return;
            }
            this.expectedCount = this.message.header.param;
            this.receivedCount = 0;
        } else {
            FrameParser message = this.message;
            // Follow-up frames shorter than four bytes are rejected as 1203 before any parsing.
            if (data == null || data.length < 4) {
                notifyResult(1203, data);
                return;
            }
            // the first four bytes of a follow-up frame carry its sub header
            byte[] subHeader = {0, 0, 0, 0};
            System.arraycopy(data, 0, subHeader, 0, 4);
            message.parseSubHeader(subHeader);
            message.payloadLength = message.extHeader.totalLength;
            message.appendData(data, 4);
            // Example: expectedCount 3 gives receivedCount 0 after the first frame, then 1 and 2
            // after two follow-ups.
            this.receivedCount += 1;
            if (!this.message.valid) {
                notifyResult(1203, data);
                return;
            }
        }
        Logger.verbose("UvdmProtocol", "[RECEIVE MESSAGE] :: size %d, order %d", this.expectedCount, this.receivedCount + 1);
        // Each received frame is answered with the first block of a reply builder. That builder
        // also updates state and msgType, which sendCommand checks.
        this.sequence = new FrameBuilder(null, 2, 1,
                this.message.extHeader.totalLength, this.message.extHeader.code);
        this.state = this.sequence.flags;
        this.msgType = this.sequence.version;
        write(this.sequence.blocks.get(0));
    }

    @Override
    public void sendCommand(byte[] command) {
        // With expectedCount 3, completion needs receivedCount of at least 2: the header frame
        // plus two follow-ups. The parsed data is copied into a new array before being reported
        // with status 100.
        if (this.state == 1 && this.msgType == 2 && this.expectedCount - 1 <= this.receivedCount) {
            resetReceive();
            if (this.listener != null) {
                byte[] payload = this.message != null ? Bytes.toArray(this.message.data) : null;
                this.listener.onDataSent(100, payload);
            }
        }
    }

    @Override
    public boolean send(byte[] data) {
        return startTransfer(data, 0, 0);
    }

    /**
     * mode 1 resets receive counters and mode 0 resets send progress. Both rebuild the shared
     * sequence and write its first block.
     */
    private boolean startTransfer(byte[] data, int length, int mode) {
        if (mode == 1) {
            resetReceive();
        } else {
            resetSend();
        }
        this.sequence = new FrameBuilder(data, length, mode);
        Logger.verbose("UvdmProtocol", "[START %s MSG] :: " + StringUtil.toHexWithSpaces(data),
                mode == 1 ? "RECEIVE" : "SEND");
        writeNextFrame();
        return true;
    }

    private void writeNextFrame() {
        if (this.sequence == null) {
            Logger.error("UvdmProtocol", "Illegal Access");
            notifyResult(-1, null);
            return;
        }
        // A missing or empty block list is reported as 1202 with the builder's payload.
        List<byte[]> frames = this.sequence.blocks;
        if (frames == null || frames.size() <= 0) {
            Logger.error("UvdmProtocol", "Failed to make msg or msg is Empty");
            notifyResult(1202, this.sequence.payload);
            return;
        }
        this.frameIndex++;
        // Once the index passes the last block, the transfer is reported as 100 and notifyResult
        // resets send progress.
        if (this.frameIndex >= frames.size()) {
            notifyResult(100, this.sequence.payload);
        } else {
            this.state = this.sequence.flags;
            this.msgType = this.sequence.version;
            Logger.verbose("UvdmProtocol", "write. ::size:%d, order:%d", frames.size(), this.frameIndex + 1);
            write(frames.get(this.frameIndex));
        }
    }

    private void resetSend() {
        this.frameIndex = -1;
        this.sequence = null;
    }

    /**
     * Also clears the shared sequence, so starting a receive discards any send in progress.
     */
    private void resetReceive() {
        this.expectedCount = -1;
        this.receivedCount = -1;
        this.sequence = null;
    }

    /**
     * Resets only send progress; receive counters are left as they are. Every status, success or
     * failure, goes to onDataReceived.
     */
    private void notifyResult(int status, byte[] data) {
        resetSend();
        if (this.listener != null) {
            this.listener.onDataReceived(status, data);
        }
    }

    private void write(byte[] frame) {
        if (this.sink == null) {
            Logger.verbose("UvdmProtocol", "device interface is empty");
        } else {
            // With no transport set, the frame is only logged and dropped.
            this.sink.verify(frame);
        }
    }
}
