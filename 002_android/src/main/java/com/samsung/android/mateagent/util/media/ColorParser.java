package com.samsung.android.mateagent.util.media;

import android.graphics.Color;

/**
 * Reads the colour strings of the downloaded content ("#RRGGBB" or "#AARRGGBB").
 */
public final class ColorParser {
    public ColorParser() {
    }

    /**
     * A missing or malformed colour gives the default.
     */
    public static int parseColor(String color, int defaultColor) {
        if (color == null || color.isEmpty()) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
