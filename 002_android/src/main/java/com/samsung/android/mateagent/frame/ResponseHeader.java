/*
 * Decodes a long header into a total length from byte 0, an index from byte 1, and a code from the
 * upper nibble of byte 3.
 */
package com.samsung.android.mateagent.frame;

public final class ResponseHeader {
    public int totalLength;
    int index;
    public int code;

    public ResponseHeader(byte[] response) {
        this.totalLength = response[ 0 ] & 0xFF;
        this.index = response[ 1 ] & 0xFF;
        this.code = (response[ 3 ] & 0xF0) >>> 4;
    }
}
