package com.samsung.android.mateagent.frame;

/**
 * Decodes a short header into type bits from byte 2, an eight-bit window spanning bytes 2 and 3,
 * and a count.
 */
public final class FrameFlags {
  int type;
  private int window;
  private int count;

  public FrameFlags(byte[] response) {
    this.type = response[2] & 0x0C;
    this.window = ((response[2] & 0xf0 ) >>> 4) + ((response[3] & 0x0F ) << 4);
    this.count = (response[3] & 0xf0) >>> 4;
  }
}
