package com.samsung.android.mateagent.viewer.badge;

/**
 * Icon resources and layout dimensions of a badge
 */
public final class BadgeLayoutItem<T> {
    // resource id of image to use for the badge icon
    public T iconResId;

    // resource id of image to use for help item in the help screen
    public T helpIconResId;

    /**
     * These hold dimen resource ids, not pixels. A value of 0 means no resource is given.
     */
    private int width;
    private int height;
    private int marginTop;
    private int marginLeft;
    private int marginRight;
    private int marginBottom;

    /**
     * T is Integer for drawable ids and String for the empty fallback entries keyed 999 in the
     * icon sets.
     */
    public BadgeLayoutItem(T iconResId, T helpIconResId, int width, int height, int marginTop,
            int marginLeft, int marginRight, int marginBottom) {
        this.iconResId = iconResId;
        this.helpIconResId = helpIconResId;
        this.width = width;
        this.height = height;
        this.marginTop = marginTop;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }
}
