package com.samsung.android.mateagent.lockscreen.data;

/* Field names are the JSON keys Gson reads. */
public class CustomShortcutInfo {

    /**
     * The key names must match the stored JSON exactly. Renaming either field silently leaves it
     * null.
     */
    String cEe;
    String mPackageName;
}
