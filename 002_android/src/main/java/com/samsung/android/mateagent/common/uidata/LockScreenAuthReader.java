package com.samsung.android.mateagent.common.uidata;

import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.model.beans.AuthLockScreenData;
import com.samsung.android.mateagent.model.beans.LocalizedText;
import com.samsung.android.matecommon.library.util.Logger;
import java.util.ArrayList;

/**
 * Reads lock screen auth settings, items and shortcuts out of an AuthLockScreenData for the UI.
 * Every public getter needs the loader to be completed. When reading the data fails, the failure
 * is logged and a sentinel is returned: false, -1 or null.
 */
public final class LockScreenAuthReader {

    private Logger mLogUtil;

    private AuthContentLoader uiState;

    AuthLockScreenData authData;

    private String defaultLabel;

    public LockScreenAuthReader(AuthContentLoader uiState, AuthLockScreenData authData, String defaultLabel, Logger mLogUtil) {
        this.uiState = uiState;
        this.authData = authData;
        this.defaultLabel = defaultLabel;
        this.mLogUtil = mLogUtil;
    }

    /**
     * The loader's completed flag gates every public getter.
     */
    private boolean isCompleted() {
        return uiState.completed;
    }

    public final boolean isSupportUserCustom() {
        // Calling this before loading completes is a caller error and is not caught. Only failures
        // that happen while reading the data are turned into a return value.
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            // Only a non-null value equal to "yes", in any case, counts as true. Any other value,
            // or a missing settings object, gives false.
            return this.authData.settings.supportUserCustom != null && this.authData.settings.supportUserCustom.equalsIgnoreCase("yes");
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return false;
        }
    }

    public final boolean isAuthEnabled() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            // Only the exact value 1 means enabled.
            return this.authData.settings.enabled == 1;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return false;
        }
    }

    // A type of -1 selects the user-customised item.
    private AuthLockScreenData.Item findItemByType(int type) {
        if (type == -1) {
            return this.authData.userCustomItem;
        } else {
            // A null items array throws here, and the callers treat that as a failure.
            for (AuthLockScreenData.Item item : this.authData.items) {
                if (item.type == type) {
                    return item;
                }
            }
        }
        return null;
    }

    public final int getItemCode(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            // Reads the user-customised item. A missing item throws a NullPointerException, which
            // becomes -1.
            return findItemByType(-1).code;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return -1;
        }
    }

    public final int getItemCount(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            return findItemByType(-1).count;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return -1;
        }
    }

    /**
     * Builds one title per counted content by looking up its pathKey in the loader's cached paths.
     */
    public final ArrayList<String> getItemTitles(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> itemTitles = new ArrayList<>();
            AuthLockScreenData.Item item = findItemByType(-1);
            // Loops over item.count, not contents.length, so a count larger than the array ends in
            // the catch and returns null instead of a partial list.
            for (int counter = 0; counter < item.count; counter++) {
                // A pathKey absent from cachedPaths adds a null entry rather than skipping it, so
                // positions stay aligned with the contents.
                itemTitles.add(uiState.cachedPaths.get(item.contents[counter].pathKey));
            }
            return itemTitles;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Returns one entry per content. A content without an icon is given -1 as its type, so indices
     * line up with getItemIconNames.
     */
    public final ArrayList<Integer> getItemTypes(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<Integer> contentTypes = new ArrayList<>();
            AuthLockScreenData.Item item = findItemByType(-1);
            for (AuthLockScreenData.Item.Content content : item.contents) {
                if (content.icon != null) {
                    contentTypes.add(content.icon.type);
                } else {
                    contentTypes.add(-1);
                }
            }
            return contentTypes;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * A content without an icon is given "" as its name, keeping the list aligned with
     * getItemTypes.
     */
    public final ArrayList<String> getItemIconNames(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> iconNames = new ArrayList<>();
            AuthLockScreenData.Item item = findItemByType(-1);
            for (AuthLockScreenData.Item.Content content : item.contents) {
                if (content.icon != null) {
                    iconNames.add(content.icon.iconName);
                } else {
                    iconNames.add("");
                }
            }
            return iconNames;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * A content without a wallpaperTime is given 0. For example, contents [timeA, none] produce
     * [timeA.startTime, 0].
     */
    public final ArrayList<Integer> getWallpaperTimeStartTimes(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<Integer> wallpaperTimes = new ArrayList<>();
            AuthLockScreenData.Item item = findItemByType(-1);
            for (AuthLockScreenData.Item.Content content : item.contents) {
                if (content.wallpaperTime != null) {
                    wallpaperTimes.add(content.wallpaperTime.startTime);
                } else {
                    wallpaperTimes.add(0);
                }
            }
            return wallpaperTimes;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen",
                    "getLockScreenItemsWallpaperTimeStartTime: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Uses the same defaulting as the start times, so both lists have the same length and order.
     */
    public final ArrayList<Integer> getWallpaperTimeEndTimes(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<Integer> wallpaperTimes = new ArrayList<>();
            AuthLockScreenData.Item item = findItemByType(-1);
            for (AuthLockScreenData.Item.Content content : item.contents) {
                if (content.wallpaperTime != null) {
                    wallpaperTimes.add(content.wallpaperTime.endTime);
                } else {
                    wallpaperTimes.add(0);
                }
            }
            return wallpaperTimes;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen",
                    "getLockScreenItemsWallpaperTimeEndTime: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Missing wallpaper timing is reported as the string "no", not as null.
     */
    public final ArrayList<String> getWallpaperTimeIsDefaults(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> wallpaperTimes = new ArrayList<>();
            AuthLockScreenData.Item item = findItemByType(-1);
            for (AuthLockScreenData.Item.Content content : item.contents) {
                if (content.wallpaperTime != null) {
                    wallpaperTimes.add(content.wallpaperTime.isDefault);
                } else {
                    wallpaperTimes.add("no");
                }
            }
            return wallpaperTimes;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen",
                    "getLockScreenItemsWallpaperTimeIsDefault: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Packs isDefault, startTime and endTime into one ValueFlags for each content that has timing.
     */
    public final ArrayList<UiDataAuthContents.ValueFlags> getWallpaperWeather(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<UiDataAuthContents.ValueFlags> wallpaperWeather = new ArrayList<>();
            AuthLockScreenData.Item item = findItemByType(-1);
            for (AuthLockScreenData.Item.Content content : item.contents) {
                // Contents without a wallpaperTime are skipped here. Unlike the other per-content
                // lists, this one can be shorter than contents and its indices may not line up
                // with theirs.
                if (content.wallpaperTime != null) {
                    wallpaperWeather.add(new UiDataAuthContents.ValueFlags(
                            content.wallpaperTime.isDefault,
                            content.wallpaperTime.startTime,
                            content.wallpaperTime.endTime
                    ));
                }
            }
            return wallpaperWeather;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen",
                    "getLockScreenWallpaperWeather: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Returns -1 when the settings are missing.
     */
    public final int getAuthType() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            return this.authData.settings.type;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return -1;
        }
    }

    public final int getAuthCount() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            return this.authData.settings.count;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return -1;
        }
    }

    /**
     * Returns one name per shortcut, using "" for a missing name.
     */
    public final ArrayList<String> getShortcutNames() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutNames = new ArrayList<>();
            for (AuthLockScreenData.Settings.Shortcut content : this.authData.settings.shortcuts) {
                if (content.name != null) {
                    shortcutNames.add(content.name);
                } else {
                    shortcutNames.add("");
                }
            }
            return shortcutNames;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    public final ArrayList<String> getShortcutTitles() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutTitles = new ArrayList<>();
            for (int counter = 0; counter < this.authData.settings.shortcuts.length; counter++) {
                // Checks for a null shortcut as well as a null pathKey, and writes "" in both
                // cases, so the result always has one entry per shortcut slot.
                if (this.authData.settings.shortcuts[counter] != null && this.authData.settings.shortcuts[counter].pathKey != null) {
                    shortcutTitles.add(uiState.cachedPaths.get(this.authData.settings.shortcuts[counter].pathKey));
                } else {
                    shortcutTitles.add("");
                }
            }

            return shortcutTitles;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    public final ArrayList<String> getShortcutLabels() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutLabels = new ArrayList<>();
            // A null shortcut entry throws on content.labels, and the whole call then returns
            // null.
            for (AuthLockScreenData.Settings.Shortcut content : this.authData.settings.shortcuts) {
                // The label comes from the current request language, with defaultLabel as the
                // fallback passed to LocalizedText.resolve.
                String str = LocalizedText.resolve(content.labels,
                        EnfRequestOption.getLanguage(),
                        this.defaultLabel);

                Logger.debug("UiDataAuthSubLockScreen",
                        "getLockScreenShortcutButtonsLabel str : " + str);

                shortcutLabels.add(str);
            }

            return shortcutLabels;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    public final ArrayList<Integer> getShortcutIds() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<Integer> shortcutIds = new ArrayList<>();
            for (AuthLockScreenData.Settings.Shortcut content : this.authData.settings.shortcuts) {
                // A null shortcut slot becomes -1 here, so ids stay index-aligned with the other
                // shortcut lists.
                if (content != null) {
                    shortcutIds.add(content.id);
                } else {
                    shortcutIds.add(-1);
                }
            }
            return shortcutIds;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * The icon path, action, target and uri getters all return "" when the intent or its field is
     * missing, so the lists stay parallel.
     */
    public final ArrayList<String> getShortcutIconPaths() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutIconPaths = new ArrayList<>();
            for (AuthLockScreenData.Settings.Shortcut content : this.authData.settings.shortcuts) {
                // A null shortcut entry is not guarded here, as it is in getShortcutIds, so it
                // reaches the catch and the method returns null.
                if (content.intent != null && content.intent.iconPath != null) {
                    shortcutIconPaths.add(content.intent.iconPath);
                } else {
                    shortcutIconPaths.add("");
                }
            }
            return shortcutIconPaths;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    public final ArrayList<String> getShortcutActions() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutActions = new ArrayList<>();
            for (AuthLockScreenData.Settings.Shortcut content : this.authData.settings.shortcuts) {
                if (content.intent != null && content.intent.action != null) {
                    shortcutActions.add(content.intent.action);
                } else {
                    shortcutActions.add("");
                }
            }
            return shortcutActions;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    public final ArrayList<String> getShortcutTargets() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutTargets = new ArrayList<>();
            for (AuthLockScreenData.Settings.Shortcut content : this.authData.settings.shortcuts) {
                if (content.intent != null && content.intent.target != null) {
                    shortcutTargets.add(content.intent.target);
                } else {
                    shortcutTargets.add("");
                }
            }
            return shortcutTargets;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    public final ArrayList<String> getShortcutUris() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutUris = new ArrayList<>();
            for (AuthLockScreenData.Settings.Shortcut content : this.authData.settings.shortcuts) {
                if (content.intent != null && content.intent.uri != null) {
                    shortcutUris.add(content.intent.uri);
                } else {
                    shortcutUris.add("");
                }
            }
            return shortcutUris;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * A missing subtitle or subtitle text becomes "".
     */
    public final ArrayList<String> getShortcutSubtitles() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutTitles = new ArrayList<>();
            for (AuthLockScreenData.Settings.Shortcut content : this.authData.settings.shortcuts) {
                if (content.subtitle != null && content.subtitle.text != null) {
                    shortcutTitles.add(content.subtitle.text);
                } else {
                    shortcutTitles.add("");
                }
            }
            return shortcutTitles;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Returns -1 when displayInfo is absent.
     */
    public final int getAuthDisplayType() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            return this.authData.displayInfo.type;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return -1;
        }
    }

}
