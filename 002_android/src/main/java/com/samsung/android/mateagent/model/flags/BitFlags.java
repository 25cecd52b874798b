package com.samsung.android.mateagent.model.flags;

/**
 * BitFlags provides static helpers for checking and clearing bits in a long bitmask.
 */
public final class BitFlags {

    /**
     * Checks if bit 1 is set.
     */
    public static boolean hasBit2(final long flag) {
        // Tests mask 0x2, the bit at index 1.
        return hasAnyBits(flag, 0x2);
    }

    /**
     * Checks if bit 2 is set.
     */
    public static boolean hasBit4(final long flag) {
        return hasAnyBits(flag, 0x4);
    }

    /**
     * Checks if bit 12 is set.
     */
    public static boolean hasBit4096(final long flag) {
        // Tests mask 0x1000 = 4096, the bit at index 12.
        return hasAnyBits(flag, 0x1000);
    }

    /**
     * Clears bits 0x8, 0x40 and 0x800.
     */
    public static long clearOptionBits(final long flag) {
        // Clearing the three masks one by one equals one clear of 0x848; order does not matter.
        long result = flag;
        result = BitFlags.clearBits(result, 0x8);
        result = BitFlags.clearBits(result, 0x40);
        result = BitFlags.clearBits(result, 0x800);
        return result;
    }

    /**
     * Returns true if any bit of the value is set.
     */
    public static boolean isNonZero(final long flag) {
        return flag != 0;
    }

    /**
     * Generic check: returns true if any of the requested bits are set.
     */
    public static boolean hasAnyBits(final long value, final long bits) {
        // True when at least one bit of the mask is set, not all of them; a zero mask always gives
        // false.
        return (value & bits) != 0;
    }

    /**
     * Returns value with provided bits cleared.
     */
    public static long clearBits(final long value, final long bits) {
        // Example: value 0xFF with bits 0x0F gives 0xF0.
        return value & ~bits;
    }
}
