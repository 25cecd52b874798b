/*
 * Turns a payload into a list of fixed-layout frame blocks, or builds a single four-byte warp
 * request header. Each constructor routes through initialize, which fills the public blocks field
 * from buildBlocks for version 0 or buildHeaderBlock for version 2. A data block is made of one or
 * two four-byte headers, body words written in reversed byte order, and a four-byte little-endian
 * sum of everything before it. FrameParser reads the same layout back, including the 24-byte block
 * size and the 20 summed bytes.
 */
package com.samsung.android.mateagent.frame;

import com.google.common.primitives.Bytes;

import java.util.ArrayList;
import java.util.List;

public final class FrameBuilder {

  public byte[] payload;
  public int flags;
  public int version;
  public List<byte[]> blocks;

  public FrameBuilder(byte[] payload, int version, int flags){
  //version 0 builds data blocks
    initialize(payload, version, flags, 0, 0);

  }

  /**
   * The payload, version and flags arguments are discarded, so this constructor always produces
   * version 2 with flags 1.
   */
  public FrameBuilder(byte[] payload, int version, int flags, int warpType, int warpSize){
  //version 2, warp request; payload, version and flags are ignored
    initialize(null, 2, 1, warpType, warpSize);

  }

  private void initialize(byte[] payload, int version, int flags, int warpType, int warpSize){
    this.payload = payload;
    this.version = version;
    this.flags = flags;

    switch (version){
      case 0:
        this.blocks = buildBlocks(payload, 0, this.flags);
        break;
      case 2:
        this.blocks = buildHeaderBlock(0, warpType, warpSize);
        break;
      // Any other version leaves blocks null.
      default:
        break;
    }
  }

  private List<byte[]> buildBlocks(byte[] payload, int compression, int flags){
    List<byte[]> blockList = new ArrayList<>();
    // This 16-byte buffer is reused for every block, and buildBlock copies only the first
    // subPayloadLength bytes, so bytes left over from the previous block are not emitted.
    byte[] subPayload = new byte[16];

    if (payload != null && payload.length > 0){
      int payloadLength = payload.length;
      // the first block carries 12 payload bytes, every further block 16
      int blockCount = (payloadLength + 4 - 1) / 16 + 1;
      int blockSize = 12;

      int payloadCount = 0;
      for (int blockNum = 0; blockNum < blockCount; ++blockNum) {
        if (blockNum > 0) {
          blockSize = 16;
        }

        int subPayloadLength = 0;
        for (int blockLength = 0; blockLength < blockSize; ++blockLength) {
          if (payloadCount < payloadLength) {
            subPayload[blockLength] = payload[payloadCount++];
            subPayloadLength++;
          }
        }
        blockList.add(buildBlock(subPayload,subPayloadLength, 0,flags, payloadLength, (blockNum == 0), blockNum + 1));
      }


    } else {
      // empty payload, build a header-only block
      blockList.add(Bytes.toArray(buildFirstHeader(payload, 0, flags, 0)));
    }
    return blockList;
  }

  private static List<byte[]> buildHeaderBlock(int compression, int type, int warpSize){
    List<byte[]> blockList = new ArrayList<>();
    List<Byte> subPayload = new ArrayList<>();

    // low nibble of the type goes into the upper nibble of the third byte
    byte flags = 0;
    // For example, type 0x2A puts 0xA0 in the third byte.
    flags |= (0x0f & type) << 4;

    subPayload.add(0,(byte)0);
    subPayload.add(1,(byte)0);
    subPayload.add(2,flags);

    // fourth byte: upper nibble of the type, then the warp size shifted up by four
    byte size = 0;
    byte expandWarpSize = 0;

    // The cast to byte keeps only the low nibble of warpSize, so with type 0x2A and warpSize 3 the
    // fourth byte is 0x32.
    size |= (warpSize << 4);
    expandWarpSize |= (type & 0xF0) >>> 4;
    subPayload.add(3,(byte)(size | expandWarpSize));

    blockList.add(Bytes.toArray(subPayload));

    return blockList;
  }

  /**
   * Both block kinds come to 24 bytes: the first has a lead header, a timestamp and a 12-byte
   * body, later ones a timestamp and a 16-byte body, and each ends with a 4-byte checksum.
   */
  private byte[] buildBlock(byte[] subPayload, int subPayloadLength, int compression, int flags, int payloadLength, boolean hasHeaderFlag, int counter){
    List<Byte> frameBlock = new ArrayList<>();
    int blockSize = 16;
    if (hasHeaderFlag) {
      //if it is first sub frame, build header first
      blockSize = 12;
      frameBlock.addAll(buildFirstHeader(subPayload, compression, flags, payloadLength));
      frameBlock.addAll(buildTimestamp(subPayloadLength, payloadLength, counter));
    }else {
      //else build second header
      frameBlock.addAll(buildTimestamp(subPayloadLength, payloadLength, counter));
    }

    // build Body for every sub block
    for (int i = 0; i < blockSize / 4; ++i) {
      byte[] byteStream = {0, 0, 0, 0};

      for (int index = 0; index < 4; ++index) {
        int payloadCount = i * 4 + index;
        if (payloadCount < subPayloadLength) {
          byteStream[index] = subPayload[payloadCount];
        }
      }

      // Each word is stored in reversed byte order, so 01 02 03 04 is written as 04 03 02 01.
      frameBlock.addAll(reverseBytes(byteStream));
    }

    // The sum covers the 20 header and body bytes that precede it.
    frameBlock.addAll(checksum(frameBlock));
    return Bytes.toArray(frameBlock);
  }

  /*
   * Builds the four-byte lead header of the first block.
   */
  private static List<Byte> buildFirstHeader(byte[] payload, int compression, int flags, int payloadLength){
    List<Byte> headerList = new ArrayList<>();
    byte signatureType = 0;

    if (payload != null) {
      int length = payload.length;
      if(length > 0x01) {
        headerList.add(0, signatureType);
      }else {
        signatureType = payload[0];
        headerList.add(0, signatureType);
      }


      if (length > 12) {
        // On the data path the array passed in is the 16-byte buffer, so this branch is taken; 20
        // payload bytes give (20+12)/16 = 2, which matches the block count.
        headerList.add(1, (byte)((payloadLength + 12) / 16));
      }else {
        headerList.add(1, (byte)1);
      }
    }else {
      headerList.add(0, signatureType);
      headerList.add(1,(byte)0);
    }


    // second byte: bit 7 always set, bit 5 from compression, bit 4 from flags
    byte fourthByteInfo = headerList.get(1);
    // For example, with a count of 2, flags 1 and compression 0 the byte becomes 0x02|0x10|0x80 =
    // 0x92.
    byte sequenceSow = (byte)((byte)(((fourthByteInfo | (flags << 4)) | (compression << 5))) | 0x80);
    headerList.set(1, sequenceSow);

    headerList.add(2, (byte)0);

    headerList.add(3,(byte)0);

    return headerList;

  }

  private static List<Byte> buildTimestamp(int subPayloadLength, int payloadLength, int counter){

    List<Byte> headerList = new ArrayList<Byte>();
    headerList.add(0, (byte)subPayloadLength);
    headerList.add(1, (byte)payloadLength);
    headerList.add(2, (byte)(0x0));
    // Only the low four bits of counter survive the shift and cast, so block 16 would carry
    // counter 0.
    headerList.add(3, (byte)(counter << 4));

    return headerList;
  }

  private static List<Byte> reverseBytes(byte[] byteStream){
    List<Byte> byteList = new ArrayList<>();

    for (int index = 0; index < 4; index++){
      byteList.add(index, byteStream[3 - index]);
    }

    return byteList;
  }

  /**
   * Sums all bytes and writes the sum as four little-endian bytes.
   */
  private static List<Byte> checksum(List<Byte> buffer){
    List<Byte> byteList = new ArrayList<>();

    long sum = 0L;
    for (int i = 0; i < buffer.size(); i++){
      // Masking with 0xFF adds each byte as an unsigned value from 0 to 255, so negative bytes do
      // not lower the sum.
      sum = sum + (buffer.get(i) & 0xFF);
    }

    for (int index = 0; index < 4; index++) {
      byteList.add(index, (byte) ((sum >>> index * 8) & 0xFF));
    }
    return byteList;
  }
}
