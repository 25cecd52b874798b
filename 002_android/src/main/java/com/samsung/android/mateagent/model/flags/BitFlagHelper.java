/*
 * Static helpers that test, set and clear bits in a long mask, mostly by forwarding to BitFlags.
 * Each hasBitN passes N as the mask to hasAnyBits, so hasBit64(0x41) is true and hasBit2(0x41) is
 * false.
 */
package com.samsung.android.mateagent.model.flags;

/**
 * BitFlagHelper - utilities for common bitwise flag operations.
 */
public final class BitFlagHelper {
    /**
     * Any set bit counts, the sign bit of a negative value included.
     */
    public static boolean isNonZero(final long flag) {
        return BitFlags.isNonZero(flag);
    }

    public static boolean hasBit4(final long lValue) {
        return BitFlags.hasAnyBits(lValue, 4);
    }

    public static boolean hasBit2(final long lValue) {
        return BitFlags.hasAnyBits(lValue, 2);
    }

    public static boolean hasBit64(final long lValue) {
        return BitFlags.hasAnyBits(lValue, 64);
    }

    public static boolean hasBit2048(final long lValue) {
        return BitFlags.hasAnyBits(lValue, 2048);
    }

    public static boolean hasBit4096(final long lValue) {
        return BitFlags.hasAnyBits(lValue, 4096);
    }

    public static boolean hasBit8192(final long lValue) {
        return BitFlags.hasAnyBits(lValue, 8192);
    }

    /**
     * Same test as hasBit64, so a value of 0x40 returns true.
     */
    public static boolean hasLocationFeature(final long lValue) { return hasBit64(lValue); }

    public static long clearFlag(final long lValue, final long lBits) { return clearBits(lValue, lBits); }

    public static long setFlag(final long lValue, final long lBits) { return setBits(lValue, lBits); }

    /**
     * Computes value & ~bits, so clearing 0x40 from 0x41 gives 0x1.
     */
    public static long clearBits(final long lValue, final long lBits) {
        return BitFlags.clearBits(lValue, lBits);
    }

    public static long setBits(final long lValue, final long lBits) {
        // Bits already set stay set, so setting 0x4 on 0x5 still gives 0x5.
        return lValue | lBits;
    }
}
