/*
 * Contract for reading lock-screen shortcut settings: date-time type, shortcut type and count,
 * per-button lists, and three flags. Implementations here read a synced UiDataAuthContents or a
 * stored Bundle, or forward to another source.
 */
package com.samsung.android.mateagent.lockscreen.data;

import java.util.ArrayList;

public interface ShortcutDataSource {
    boolean isSupportUserCustom();

    boolean isUseUploadedIcon();

    boolean isChargingAccessoryRestricted();

    public abstract ArrayList<String> getShortcutButtonIndexes();

    public abstract ArrayList<String> getShortcutButtonIcons();

    ArrayList<String> getShortcutButtonLabels();

    ArrayList<Integer> getShortcutButtonExecTypes();

    ArrayList<String> getShortcutButtonPackages();

    ArrayList<String> getShortcutButtonInstallUrls();

    ArrayList<String> getShortcutButtonDeepLinks();

    ArrayList<String> getShortcutButtonClasses();

    public abstract ArrayList<String> getShortcutButtonWebLinkUrls();

    int getDateTimeType();

    int getShortcutType();

    public abstract int getShortcutCount();
}
