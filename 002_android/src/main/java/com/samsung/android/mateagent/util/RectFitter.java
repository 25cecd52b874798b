package com.samsung.android.mateagent.util;

import android.graphics.RectF;

/**
 * Rectangle geometry for laying out media.
 */
public final class RectFitter {
    private RectFitter() {
    }

    /**
     * Scales content, keeping its aspect ratio, to the largest size that fits inside box. The
     * result starts at (0, 0), so right and bottom are its width and height.
     */
    public static RectF fitInside(RectF box, RectF content) {
        float scale = Math.min(box.width() / content.width(), box.height() / content.height());
        return new RectF(0, 0, content.width() * scale, content.height() * scale);
    }
}
