/*
 * Enumerates the outcomes of a b2b step, each tied to a fixed integer code: failures are negative,
 * from -5 to -1, and successes run from 101 to 103.
 */
package com.samsung.android.mateagent.b2b;

/**
 * Result codes of b2b processing.
 */
public enum B2BResult {
    /** B2B_RESULT_RESOURCE_NOT_MODIFIED(-5). */
    B2B_RESULT_RESOURCE_NOT_MODIFIED(-5),

    /** B2B_RESULT_GET_URL_FAILED(-4). */
    B2B_RESULT_GET_URL_FAILED(-4),

    /** B2B_RESULT_DOWNLOAD_FAILED(-3). */
    B2B_RESULT_DOWNLOAD_FAILED(-3),

    /** B2B_RESULT_INSTALL_FAILED(-2). */
    B2B_RESULT_INSTALL_FAILED(-2),

    /** B2B_RESULT_PKG_VALIDATION_FAILED(-1). */
    B2B_RESULT_PKG_VALIDATION_FAILED(-1),

    /** B2B_RESULT_DOWNLOAD_SUCCEED(101). */
    B2B_RESULT_DOWNLOAD_SUCCEED(101),

    /** B2B_RESULT_INSTALL_SUCCEED(102). */
    B2B_RESULT_INSTALL_SUCCEED(102),

    /** B2B_RESULT_PROCESS_DONE(103). */
    B2B_RESULT_PROCESS_DONE(103);


    /**
     * Integer code set in each constant's declaration, so callers can pass or compare the number
     * instead of the enum itself.
     */
    public final int value;

    B2BResult(int n) {
        this.value = n;
    }
}
