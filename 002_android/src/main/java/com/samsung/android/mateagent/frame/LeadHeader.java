package com.samsung.android.mateagent.frame;

public final class LeadHeader {
    private int extended;  // bit 7 of the second byte
    private int size;
    private int mode;   // bit 4 of the second byte
    public int param;
    int kind;
    private byte raw;

    /**
     * size is set only when bit 7 of the second byte is set, otherwise the first byte is kept in
     * raw. kind is bits 5 and 6, so 0 to 3.
     */
    public LeadHeader(byte[] response) {
        this.extended = (response[ 1 ] & 0x80) >>> 7;   //shift the byte, num >>> 7
        if (this.extended == 1) {
            //has it's extension
            this.size = response[ 0 ] & 0x3;
        } else {
            this.raw = response[ 0 ];
        }
        this.param = response[ 1 ] & 0xF;
        this.mode = (response[ 1 ] & 0x10) >>> 4;   //num >>> 4
        this.kind = (response[ 1 ] & 0x60) >>> 5;   //num >>> 5
    }
}
