/*
 * Parses and validates a fixed-layout accessory record of 23 to 127 bytes, and builds the minimal
 * 23-byte form. Parsing runs through the private constructor, which checks the length and marker
 * bytes, reads the version, service ID, serial number and type, and verifies two check digits. It
 * throws on any failure, and parse and parseUnchecked catch that, log it and return null. Static
 * predicates classify a 16-bit type by its low twelve bits and a table of known ranges, or an
 * accessory ID mostly by its top byte. The sentinel 0x00FFFFFF stands for an unusable service ID
 * throughout.
 */
package com.samsung.android.matecommon.data;

import com.samsung.android.matecommon.library.util.Logger2;

import java.nio.ByteBuffer;
import java.util.Locale;

public final class MateData {

    /**
     * These are the low twelve-bit type values that count as known. Row i of knownTypeRanges holds
     * the allowed upper bits for entry i, so both arrays must keep the same length and order.
     */
    private static final int[] knownTypes = new int[] {
            0, 1, 2, 3, 4, 5, 256
    };

    // allowed values of the upper four type bits, one row per entry of knownTypes
    private static final int[][] knownTypeRanges = new int[][] {
            {0x0000, 0x0000},
            {0x0000, 0x0000},
            {0x0000, 0x0000},
            {0x0000, 0x0000},
            {0x0000, 0x0000},
            {0x0000, 0x0000},
            {0x0000, 0x0000}
    };
    public int version;
    public int type;
    public int mServiceId;
    public String serialNo;
    public long timeStamp;
    /**
     * Raw data. Its checksum is verified in this class.
     */
    public byte[] data;
    public byte[] extraData;
    private boolean validChecksum;

    /**
     * Layout read here: byte 0 is the length minus one, byte 1 is the marker 17, byte 2 is the
     * version, and bytes 3-4 are the big-endian type. Bytes 5-8 are the big-endian service ID, and
     * bytes 9-22 are the serial number, whose last two bytes are the check digits.
     */
    private MateData(byte[] data, byte[] extraData, long timeStamp, boolean verifyChecksum)
            throws IllegalArgumentException {
        // For example, a 23-byte record must begin with 22 then 17, and a 24-byte record with 23
        // then 17.
        if (!(data != null && data.length >= 23 && data.length <= 127
                && data.length == data[0] + 1 && data[1] == 17)) {
            throw new IllegalArgumentException("wrong data");
        }

        // Java bytes are signed, so only version bytes 0 to 127 pass.
        version = (data != null && data.length >= 3) ? data[2] : -1;
        if (version < 0) {
            throw new IllegalArgumentException("wrong version");
        }

        mServiceId = extractServiceId(version, data);

        // Reads 14 bytes from offset 9 as 28 lowercase hex digits. The length check above
        // guarantees those bytes exist.
        serialNo = (version >= 0) ? readHex(data, 9, 14) : null;

        validChecksum = !verifyChecksum || isChecksumValid(data, 9);
        if (!validChecksum) {
            throw new IllegalArgumentException("wrong checksum");
        }

        int type = 0;
        if (version >= 0 && data != null && data.length >= 23) {
            // getShort is big-endian and sign-extends, so a byte 3 of 0x80 or more gives a
            // negative int. The predicates mask with 0x0FFF and 0xF000, so the sign does not
            // change their result.
            type = ByteBuffer.wrap(data, 3, 2).getShort();
        }
        this.type = type;

        // 0x00FFFFFF is what extractServiceId returns for an unusable ID. This check rejects it
        // together with a zero type.
        if (serialNo == null || mServiceId == 0x00FFFFFF || this.type == 0) {
            throw new IllegalArgumentException(Logger2.format("wrong parameters: serialNo[0x%s], svcId"
                            + "[0x%08x], type[0x%04x]",
                    Logger2.maskSerial(serialNo),
                    Logger2.maskServiceId(mServiceId),
                    this.type));
        }

        this.timeStamp = timeStamp;

        this.data = data;
        this.extraData = extraData;
    }

    /**
     * Writes the 23-byte layout the constructor expects, with version 1. serialNo must hold at
     * least 28 hex digits, the form isValidSerialNo accepts. Those digits fill bytes 9-22,
     * including both check-digit bytes, which are copied rather than computed.
     */
    public static byte[] buildData(int type, int mServiceId, String serialNo) {
        byte[] ret = new byte[23];

        ret[0] = 22;
        ret[1] = 17;
        ret[2] = 1;

        ret[3] = (byte) (type >> 8);
        ret[4] = (byte) (type);

        // Shifts of 24, 16, 8 and 0 store the ID big-endian in bytes 5-8, so 0x1F000006 becomes 1F
        // 00 00 06.
        for (int i = 0; i < 4; ++i) {
            int offset = 24 - i * 8;
            ret[i + 5] = (byte) (mServiceId >> offset);
        }

        final int appendSize = 28;
        for (int i = 0; i < appendSize; i += 2) {
            int high = Character.digit(serialNo.charAt(i), 16);
            int low = Character.digit(serialNo.charAt(i + 1), 16);
            ret[i / 2 + 9] = (byte) ((high << 4) + low);
        }

        return ret;
    }

    public static MateData parse(byte[] data, byte[] extra, long timeStamp) {
        MateData mateData = null;
        try {
            mateData = new MateData(data, extra, timeStamp, true);
        } catch (IllegalArgumentException e) {
            if (Logger2.isLogEnabled()) {
                Logger2.warn("MateData", e.toString());
            }
        }
        return mateData;
    }

    public static MateData parseUnchecked(byte[] data, byte[] extra, long timeStamp,
            boolean verifyChecksum) {
        MateData mateData = null;
        try {
            // Checksum verification is off here. Every other check still applies, and a failure
            // logs and returns null as parse does.
            mateData = new MateData(data, extra, timeStamp, false);
        } catch (IllegalArgumentException e) {
            if (Logger2.isLogEnabled()) {
                Logger2.warn("MateData", e.toString());
            }
        }
        return mateData;
    }

    public static boolean isOtherValid(int type) {
        // Equivalent to: the type is known and its low twelve bits are neither 2 nor 5.
        return !(isKnownTypeAndRange(type) && (type & 0x0FFF) == 5)
                && (isKnownTypeAndRange(type) && (type & 0x0FFF) != 2);
    }

    /**
     * Floored modulo whose result takes the sign of b. For floorMod(-1, 10), the quotient starts
     * at 0, the signs differ and 0 * 10 != -1, so the quotient drops to -1 and the result is -1 +
     * 10 = 9.
     */
    private static int floorMod(int a, int b) {
        int mod = a / b;
        int sign = a ^ b;
        if (sign < 0 && mod * b != a) {
            mod--;
        }
        return a - mod * b;
    }

    public static int getAccessoryType(int accessoryId) {
        // Java masks an int shift distance to five bits, so 56 acts as 24 and this yields the top
        // byte, 0 to 255. For example, 0x1F000006 gives 31.
        int type = (accessoryId & 0xFF000000) >>> 56;
        Logger2.debug("MateData", "accessory type = " + type);
        return type;
    }

    public static boolean isInSetA(int accessoryId) {
        int type = getAccessoryType(accessoryId);

        switch (type) {
            case 1:
            case 6:
            case 8:
            case 10:
            case 27:
            case 31:
            case 34:
            case 41:
                return true;
            default:
                return false;
        }
    }

    /**
     * Accepts a subset of the values isInSetA accepts, and isInSetC accepts a subset of these.
     */
    public static boolean isInSetB(int accessoryId) {
        int type = getAccessoryType(accessoryId);

        switch (type) {
            case 1:
            case 6:
            case 8:
            case 10:
            case 27:
                return true;
            default:
                return false;
        }
    }

    public static boolean isKnownType(int accessoryId) {
        int type = getAccessoryType(accessoryId);

        switch (type) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 27:
            case 29:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
                return true;
            default:
                return false;
        }
    }

    /**
     * The low twelve bits must equal a knownTypes entry, and the upper four bits must equal a
     * value in the matching knownTypeRanges row. Only the first matching entry is checked, and any
     * other type gives false.
     */
    public static boolean isKnownTypeAndRange(int type) {
        int realType = type & 0x0FFF;
        int range = type & 0xF000;

        boolean known = false;
        for (int i = 0; i < knownTypes.length; i++) {
            if (realType == knownTypes[i]) {
                for (int j = 0; j < knownTypeRanges[i].length; ++j) {
                    if (range == knownTypeRanges[i][j]) {
                        known = true;
                        break;
                    }
                }
                break;
            }
        }
        return known;
    }

    public final char getSecondSerialChar() {
        // This is the low nibble of byte 9, as a lowercase hex digit.
        return serialNo.charAt(1);
    }

    public final boolean isType3To5Accessory() {
        return isType3To5(type);
    }

    public final boolean isOtherAccessory() {
        return isOtherValid(type);
    }

    public final boolean isKnownAccessory() {
        return isKnownTypeAndRange(type);
    }

    public final int getServiceId() {
        return mServiceId;
    }

    @Override
    public final String toString() {
        return Logger2.format(
                "version[0x%02x]|type[0x%04x]|svcId[0x%08x]|serialNo[0x%s]|timeStamp[%d]",
                version, type, Logger2.maskServiceId(mServiceId), Logger2.maskSerial(serialNo),
                timeStamp);
    }

    public static boolean isType2(int type) {
        return isKnownTypeAndRange(type) && (type & 0x0FFF) == 2;
    }

    public static boolean isType3(int type) {
        return isKnownTypeAndRange(type) && (type & 0x0FFF) == 3;
    }

    public static boolean isType256(int type) {
        return isKnownTypeAndRange(type) && (type & 0x0FFF) == 0x100;
    }

    public static boolean isType3To5(int type) {
        return (isKnownTypeAndRange(type)) && (((type & 0x0FFF) == 3) || ((type & 0x0FFF) == 4)
                || ((type & 0x0FFF) == 5));
    }

    // check digits at bytes 21 and 22, computed over the serial number bytes
    private static boolean isChecksumValid(byte[] data, int checkSumStart) {
        if (data == null || data.length < 23) {
            return false;
        }

        int[] checkSums = new int[] { 0, 0 };

        // First digit: indexes 5-11 cover bytes 14-20. Bytes 14, 16, 18 and 20 sum into
        // checkSums[1], and bytes 15, 17 and 19 into checkSums[0], each read unsigned.
        int csIndex = 5;
        while (csIndex < 12) {
            checkSums[csIndex % 2] += (data[csIndex + 9] & 0xFF);
            csIndex++;
        }

        // Example: checkSums[1] = 10 and checkSums[0] = 7 give 21 mod 10 = 1, then floorMod(10 -
        // 11, 10) = 9. The result always lies in 0 to 9.
        int calculatedCheckSum1 = floorMod(10 - (checkSums[1]
                + (floorMod(checkSums[0] * 3, 10))), 10);
        if (calculatedCheckSum1 == 10) {
            calculatedCheckSum1 = 0;
        }

        checkSums[0] = 0;

        // Second digit: bytes 9-20 are weighted 2 through 9 and then 2 through 5, from csIndex % 8
        // + 2.
        for (csIndex = 0; csIndex < 12; csIndex++) {
            checkSums[0] += ((data[csIndex + 9] & 0xFF) * (csIndex % 8 + 2));
        }

        // Before the remapping below, the value lies in 1 to 11. For example, a weighted sum of 25
        // gives floorMod(-14, 11) = 8, so the digit is 3.
        int calculatedCheckSum2 = 11 - (floorMod(11 - checkSums[0], 11));
        if (calculatedCheckSum2 == 10) {
            calculatedCheckSum2 = 0;
        }
        if (calculatedCheckSum2 == 11) {
            calculatedCheckSum2 = 1;
        }
        // The stored check digits are compared as raw byte values 0 to 9, not as hex characters.
        return data[21] == calculatedCheckSum1 && data[22] == calculatedCheckSum2;
    }

    private static String readHex(byte[] raw, int offset, int len) {
        // Returns null when fewer than offset + len bytes exist. Each byte otherwise becomes two
        // zero-padded lowercase hex digits.
        if (!(raw != null && raw.length >= offset + len)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + len; ++i) {
            String h = Integer.toHexString(raw[i] & 0xFF);
            if (h.length() == 1) {
                sb.append('0');
            }
            sb.append(h);
        }
        if (sb.length() != len * 2) {
            return null;
        }

        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    public static int extractServiceId(int version, byte[] data) {
        if (version >= 0) {
            // Parses as a long so that eight digits above 7FFFFFFF do not overflow, then casts
            // back to int keeping the bit pattern. A valid ID needs a nonzero top byte and nonzero
            // low 24 bits, so 0x01000000 fails and gets the sentinel.
            final int serviceId = (int) Long.parseLong(readHex(data, 5, 4), 16);
            if (serviceId != 0x00FFFFFF && (serviceId & 0xFF000000) != 0
                    && (serviceId & 0x00FFFFFF) != 0) {
                return serviceId;
            }
        }
        return 0x00FFFFFF;
    }

    // the given value is written into bytes 3-4 of a copy of the data
    public static MateData withServiceId(int serviceId, MateData data) {
        // Only the low 16 bits of serviceId are written. The copy is parsed again with checksum
        // verification, so the result is a new MateData or null.
        byte[] newData = data.data.clone();
        byte[] extraData = data.extraData;
        long timeStamp = data.timeStamp;
        byte[] dataToParse = newData.clone();
        if (dataToParse != null && newData.length >= 23) {
            ByteBuffer buffer = ByteBuffer.allocate(2).putShort((short) serviceId);
            byte[] intBytes = buffer.array();
            System.arraycopy(intBytes, 0, dataToParse, 3, intBytes.length);
        }
        return MateData.parse(dataToParse, extraData, timeStamp);
    }

    public static boolean isValidServiceId(int serviceId) {
        // Same validity rule as extractServiceId. A failure prints a stack trace in debug mode and
        // otherwise logs a warning, then returns false.
        boolean ret = 0x00FFFFFF != serviceId
                && (serviceId & 0xFF000000) != 0 && (serviceId & 0x00FFFFFF) != 0;
        if (ret) {
            return ret;
        } else {
            if (Logger2.isDebugMode()) {
                new Exception("wrong serviceId").printStackTrace();
            } else {
                Logger2.warn("MateData", "wrong serviceId");
            }
        }

        return ret;
    }

    public static boolean isSpecialId(int accessoryId) {
        switch (accessoryId) {
            case 0x1F000006:
                return true;
            default:
                return false;
        }
    }

    public static boolean isValidSerialNo(String serialNo) {
        // Exactly 28 hex digits of either case, which is the 14-byte serial length.
        return serialNo != null && serialNo.matches(String.format(Locale.ENGLISH, "[0-9A-Fa-f]{%d}",
                14 * 2));
    }

    public static boolean isInRange58To207(int accessoryId) {
        int type = getAccessoryType(accessoryId);
        // Both bounds are inclusive and apply to the top byte from getAccessoryType.
        return 58 <= type && type <= 207;
    }

    public static boolean isInSetC(int accessoryId) {
        int type = getAccessoryType(accessoryId);

        switch (type) {
            case 8:
            case 10:
            case 27:
                return true;
            default:
                return false;
        }
    }

    /**
     * isInSetE accepts a subset of these values, which is also a subset of isInSetA.
     */
    public static boolean isInSetD(int accessoryId) {
        int type = getAccessoryType(accessoryId);

        switch (type) {
            case 13:
            case 16:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
                return true;
            default:
                return false;
        }
    }

    public static boolean isInSetE(int accessoryId) {
        int type = getAccessoryType(accessoryId);

        switch (type) {
            case 31:
            case 34:
            case 41:
                return true;
            default:
                return false;
        }
    }

    public static boolean isCountryCode250(int accessoryId) {
        // As in getAccessoryType, the shift of 48 acts as 16, so this reads bits 16-23 of the ID.
        // For example, 0x1FFA0000 gives 250.
        int code = (accessoryId & 0x00FF0000) >>> 48;
        Logger2.info("MateData", "country code = " + code);
        return code == 250;
    }
}
