/*
 * Parses one received frame. Bytes 0–3 become a LeadHeader, and bytes 4–7 (or bytes 0–3 again when
 * only four bytes arrive) become either a ResponseHeader or FrameFlags. Frames longer than eight
 * bytes also have their payload words unpacked into data and their checksum verified. valid is
 * decided in stages, and each later stage overrides the earlier ones.
 */
package com.samsung.android.mateagent.frame;

import java.util.ArrayList;
import java.util.List;

public final class FrameParser {

  public LeadHeader header;   //lead header
  private FrameFlags shortHeader; //short header
  public ResponseHeader extHeader;  //extened header
  public int payloadLength;
  private boolean isLong; //has long header
  public boolean valid;   //check the response if complete
  private int sequence;
  public List<Byte> data;


  public FrameParser(byte[] response){
    this.parseHeader(response);
  }

  //parse the lead header, the second header and any payload
  private void parseHeader(byte[] response){
    byte[] firstHeader = {0, 0, 0, 0};
    byte[] nextHeader = {0, 0, 0, 0};

    if (response == null || response.length < 4) {
      this.valid = false;
      return;
    }

    for (int index = 0; index < 4; ++index) {
      firstHeader[index] = response[index];
    }

    this.header = new LeadHeader(firstHeader);
    // A four-byte response has no separate second header, so the same four bytes are read again as
    // one.
    if (4 == response.length) {
      //either a long header or a short header
      System.arraycopy(response, 0, nextHeader, 0, 4);
      this.parseSubHeader(nextHeader);
    }else if (4 < response.length) {
      System.arraycopy(response, 4, nextHeader, 0, Math.min(4, response.length - 4));
      this.parseSubHeader(nextHeader);
    }

    // A lead header of kind 2 or 3 leaves valid at its default of false.
    if (this.header.kind == 0 || this.header.kind == 1) {
      this.valid = true;
    }

    // With a short header, valid depends only on its type bits being zero.
    if (this.shortHeader != null && this.isShortHeader(nextHeader)) {
      this.valid = this.shortHeader.type == 0;
    }


    if (response.length > 8) {
      //has the data
      this.data = new ArrayList<>();
      // A body without a long header marks the frame invalid and leaves data as an empty list.
      if (null == this.extHeader) {
        this.valid = false;
        return;
      }

      payloadLength = this.extHeader.totalLength;
      this.appendData(response, 8);
      this.sequence = this.extHeader.index;
      // The checksum result replaces every earlier verdict, and it needs at least 24 bytes.
      this.valid = this.verifyChecksum(response);
    }
  }

  public void parseSubHeader(byte[] nextHeader){
    if (this.isLongHeader(nextHeader)) {
      this.extHeader = new ResponseHeader(nextHeader);
      this.isLong = true;
    } else if (this.isShortHeader(nextHeader)) {
      this.shortHeader = new FrameFlags(nextHeader);
      this.isLong = false;
    }
  }

  public void appendData(byte[] response, int offset) {
    // The word count is (payloadLength-1)/4+1, so 12 gives 3 words and 5 gives 2. Positions past
    // the end of the response stay zero.
    for (int i = 0; i < (payloadLength - 1) / 4 + 1; ++i) {
      byte[] current4Bytes = {0, 0, 0, 0};
      for (int j = 0; j < 4; ++j) {
        int position = i * 4 + j + offset;
        if (position >= 0 && position < response.length) {
          current4Bytes[j] = response[position];
        }
      }

      data.addAll(reverseBytes(current4Bytes));
    }
  }

  /**
   * Reverses the order of four bytes.
   *
   * @param bytes four bytes
   * @return list of the bytes in reverse order
   */
  private static List<Byte> reverseBytes(byte[] bytes) {
    List<Byte> list = new ArrayList<>();

    for (int i = 0; i < 4; ++i) {
      list.add(i, bytes[3 - i]);
    }
    return list;
  }

  private static boolean isLongHeader(byte[] bytes) {
    // Four bytes can match both tests, and parseSubHeader checks the long form first, so the long
    // form wins.
    return 0 == bytes[2] && 0 == (bytes[3] & 0x0F);
  }

  private static boolean isShortHeader(byte[] bytes) {
    return 0 == bytes[0] && 0 == bytes[1] && 0 == (bytes[2] & 0x0F);
  }

  private static boolean verifyChecksum(byte[] bytes) {
    long sum = 0L;

    if (bytes == null || bytes.length < 24) {
      return false;
    }

    // The first 20 bytes are summed, matching the 24-byte blocks that FrameBuilder produces.
    for (int i = 0; i < 20; ++i) {
      sum += bytes[i] & 0xFF;
    }

    // compare with the four little-endian checksum bytes
    for (int i = 0; i < 4; ++i) {
      if (bytes[i + 20] !=
          (byte) ((sum >>> i * 8) & 0xFF)) {
        return false;
      }
    }
    return true;
  }
}
