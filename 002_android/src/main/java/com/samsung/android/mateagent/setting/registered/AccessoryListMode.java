package com.samsung.android.mateagent.setting.registered;

/**
 * Holder for the current list mode as a plain mutable int, shared by presenter and adapter model.
 */
public final class AccessoryListMode {
    /**
     * Single shared companion instance, built through the byte-taking constructor because the
     * no-arg one is private.
     */
    public static final Companion Companion = new Companion((byte) 0);
    public int mode;

    public static final class Companion {
        private Companion() {
        }

        // Marker-argument constructor used to create the static instance
        public Companion(byte b) {
            this();
        }
    }
}
