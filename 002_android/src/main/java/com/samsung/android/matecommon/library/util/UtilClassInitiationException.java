package com.samsung.android.matecommon.library.util;

/**
 * This class allows us to make sure that util classes are never used incorrectly.
 * Util classes should never be instantiated through constructor. In this case, this exception is thrown.
 */
public class UtilClassInitiationException extends IllegalStateException {

    /**
     * Meant to be thrown from a utility class constructor. The message is fixed.
     */
    public UtilClassInitiationException() {
        super("Utility class shouldn't instantiate");
    }
}
