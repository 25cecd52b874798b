package com.samsung.android.mateagent.lockscreen;

/**
 * Turns the date/time widget type of the service's lock screen content into the clock type the
 * system UI plug-in host draws in the service box (DynamicLockData ClockInfo "clock_type").
 */
public final class ClockTypeUtil {
    /** No type given: the host keeps its own clock (the value ClockInfo reads for an unset type). */
    static final int CLOCK_TYPE_DEFAULT = -1;
    /** The content shows no clock. */
    static final int CLOCK_TYPE_NONE = 0;
    /** Clock at the start edge. */
    static final int CLOCK_TYPE_START = 1;
    /** Clock centred; the containers pair it with Gravity.CENTER. */
    static final int CLOCK_TYPE_CENTER = 2;

    private ClockTypeUtil() {
    }

    /**
     * dateTimeType is LockScreenAuthReader.getDateTimeType(): -1 when the content has no
     * date/time widget, 0 for none, 1 for a start-aligned clock, 2 and 3 for the centred ones.
     */
    public static int toClockType(int dateTimeType) {
        switch (dateTimeType) {
            case 0:
                return CLOCK_TYPE_NONE;
            case 1:
                return CLOCK_TYPE_START;
            case 2:
            case 3:
                return CLOCK_TYPE_CENTER;
            default:
                return CLOCK_TYPE_DEFAULT;
        }
    }
}
