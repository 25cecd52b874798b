/*
 * Flattens a DeviceWallpaperConfig into single values and per-entry lists that a lock screen UI
 * can read. Each public getter first checks the loader's completed flag outside its try block. It
 * then reads nested config fields inside the try, so a missing section, a null array or an index
 * past the end is caught and logged instead of thrown. Item getters reach a WallpaperGroup through
 * findItemByType, and shortcut getters walk shortcut.buttons. Image and icon urls are turned into
 * paths through the loader's cachedPaths map, and labels are resolved with the current request
 * language and defaultLabel.
 */
package com.samsung.android.mateagent.common.uidata;

import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.model.beans.DeviceWallpaperConfig;
import com.samsung.android.mateagent.model.beans.LocalizedText;
import com.samsung.android.matecommon.library.util.Logger;
import java.util.ArrayList;

/**
 * Reads lock screen auth settings, items and shortcuts out of a DeviceWallpaperConfig for the UI.
 * Every public getter needs the loader to be completed. When reading the data fails, the failure
 * is logged and a sentinel is returned: false, -1 or null.
 */
public final class LockScreenAuthReader {

    private Logger mLogUtil;

    /**
     * Shared loader state: its completed flag gates the getters, and its cachedPaths map turns
     * image and icon urls into local paths.
     */
    private AuthContentLoader uiState;

    /**
     * Read again on every call rather than copied, so each getter sees the config object's field
     * values at the moment it runs.
     */
    DeviceWallpaperConfig authData;

    /**
     * Passed to LocalizedText.resolve for every shortcut label in getShortcutButtonLabels.
     */
    private String defaultLabel;

    /**
     * Stores references without checks. A null uiState makes isCompleted throw
     * NullPointerException outside any try, so the caller gets the exception rather than a
     * sentinel.
     */
    public LockScreenAuthReader(AuthContentLoader uiState, DeviceWallpaperConfig authData, String defaultLabel, Logger mLogUtil) {
        this.uiState = uiState;
        this.authData = authData;
        this.defaultLabel = defaultLabel;
        this.mLogUtil = mLogUtil;
    }

    /**
     * Reads the flag live on each call, so a getter called before the loader sets completed fails,
     * and one called afterwards succeeds.
     */
    private boolean isCompleted() {
        return uiState.completed;
    }

    public final boolean isSupportUserCustom() {
        // Thrown before the try, so this exception reaches the caller instead of being logged and
        // turned into a sentinel; the same holds in every getter below.
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            // Only a non-null value equal to "yes", in any case, counts as true. Any other value,
            // or a missing shortcut object, gives false.
            return this.authData.shortcut.userCustom != null && this.authData.shortcut.userCustom.equalsIgnoreCase("yes");
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Delegates unchanged, so both names share one result and one completed check.
     */
    public final boolean isUseUploadedIcon() { return isShortcutUseUploadedIcon(); }

    public final boolean isShortcutUseUploadedIcon() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            // Only exactly 1 counts as true, so 0, 2 or any other number gives false. A missing
            // shortcut section throws inside the try and also gives false.
            return this.authData.shortcut.useUploadedIcon == 1;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return false;
        }
    }

    // A type of -1 selects the user-customised item.
    private DeviceWallpaperConfig.WallpaperGroup findItemByType(int type) {
        if (type == -1) {
            return this.authData.wallpaper;
        } else {
            // For any other type, a linear scan returns the first group whose type matches, so
            // duplicates after the first are never reached. A null multiWallpapers array throws
            // NullPointerException to the caller's catch.
            for (DeviceWallpaperConfig.WallpaperGroup item : this.authData.multiWallpapers) {
                if (item.type == type) {
                    return item;
                }
            }
        }
        // A null result, like a null wallpaper for -1, makes each caller dereference null and end
        // in its catch with -1 or null.
        return null;
    }

    public final int getItemCode(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            // Reads rule from the group that findItemByType(-1) returns, which is
            // authData.wallpaper; a null group gives -1.
            return findItemByType(-1).rule;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return -1;
        }
    }

    public final int getItemCount(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            // Returns the stored count field as is. It is not compared with items.length, so it
            // can differ from the size of the per-content lists below.
            return findItemByType(-1).count;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return -1;
        }
    }

    /**
     * Builds one title per counted content by looking up its image url in the loader's cached paths.
     */
    public final ArrayList<String> getItemTitles(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> itemTitles = new ArrayList<>();
            DeviceWallpaperConfig.WallpaperGroup item = findItemByType(-1);
            // Loops over item.count, not items.length, so a count larger than the array ends in
            // the catch and returns null instead of a partial list.
            for (int counter = 0; counter < item.count; counter++) {
                // An image url absent from cachedPaths adds a null entry rather than skipping it, so
                // positions stay aligned with the contents.
                itemTitles.add(uiState.cachedPaths.get(item.items[counter].imageUrl));
            }
            // The list has exactly item.count entries, so a count of 0 or less yields an empty
            // list, not null.
            return itemTitles;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return null;
        }
    }

    public final ArrayList<Integer> getItemTypes(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<Integer> contentTypes = new ArrayList<>();
            DeviceWallpaperConfig.WallpaperGroup item = findItemByType(-1);
            // Iterates items itself rather than item.count, so this list's length follows
            // items.length and can differ from getItemTitles when the two disagree. A null items
            // array or null element throws, and the result is null.
            for (DeviceWallpaperConfig.WallpaperGroup.WallpaperGroupItem content : item.items) {
                if (content.weather != null) {
                    // Contents [weather type 3, no weather] give [3, -1], keeping one entry per
                    // content.
                    contentTypes.add(content.weather.type);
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

    public final ArrayList<String> getItemIconNames(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> iconNames = new ArrayList<>();
            DeviceWallpaperConfig.WallpaperGroup item = findItemByType(-1);
            for (DeviceWallpaperConfig.WallpaperGroup.WallpaperGroupItem content : item.items) {
                if (content.weather != null) {
                    // The icon name is the weather's time field, and "" fills the slot when a
                    // content has no weather, so the list stays parallel with getItemTypes.
                    iconNames.add(content.weather.time);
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
     * A content without a time is given 0. For example, contents [timeA, none] produce
     * [timeA.startTime, 0].
     */
    public final ArrayList<Integer> getTimeStartTimes(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<Integer> wallpaperTimes = new ArrayList<>();
            DeviceWallpaperConfig.WallpaperGroup item = findItemByType(-1);
            for (DeviceWallpaperConfig.WallpaperGroup.WallpaperGroupItem content : item.items) {
                if (content.time != null) {
                    wallpaperTimes.add(content.time.startTime);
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
     * Same walk and 0 filler as getTimeStartTimes, so index i of the start, end and default lists
     * always refers to the same content.
     */
    public final ArrayList<Integer> getTimeEndTimes(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<Integer> wallpaperTimes = new ArrayList<>();
            DeviceWallpaperConfig.WallpaperGroup item = findItemByType(-1);
            for (DeviceWallpaperConfig.WallpaperGroup.WallpaperGroupItem content : item.items) {
                if (content.time != null) {
                    wallpaperTimes.add(content.time.endTime);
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

    public final ArrayList<String> getTimeIsDefaults(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> wallpaperTimes = new ArrayList<>();
            DeviceWallpaperConfig.WallpaperGroup item = findItemByType(-1);
            for (DeviceWallpaperConfig.WallpaperGroup.WallpaperGroupItem content : item.items) {
                if (content.time != null) {
                    // Copied as stored; a time present with a null defaultTime adds null, while
                    // only a missing time adds "no".
                    wallpaperTimes.add(content.time.defaultTime);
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
     * For example, contents [timeA, none, timeC] give two flags, and flag index 1 describes
     * content index 2, not content index 1.
     */
    public final ArrayList<UiDataAuthContents.ValueFlags> getValueFlags(int type) {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<UiDataAuthContents.ValueFlags> wallpaperWeather = new ArrayList<>();
            DeviceWallpaperConfig.WallpaperGroup item = findItemByType(-1);
            for (DeviceWallpaperConfig.WallpaperGroup.WallpaperGroupItem content : item.items) {
                // Contents without a time are skipped here. Unlike the other per-content
                // lists, this one can be shorter than contents and its indices may not line up
                // with theirs.
                if (content.time != null) {
                    // Argument order is defaultTime, then startTime, then endTime, matching the
                    // order the ValueFlags constructor takes here.
                    wallpaperWeather.add(new UiDataAuthContents.ValueFlags(
                            content.time.defaultTime,
                            content.time.startTime,
                            content.time.endTime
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
     * Returns -1 when the shortcut section is missing.
     */
    public final int getShortcutType() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            // A present shortcut whose type is stored as -1 cannot be told apart from a missing
            // section by this value alone.
            return this.authData.shortcut.type;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return -1;
        }
    }

    public final int getShortcutCount() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            // The stored count, not buttons.length; callers that index the button lists should use
            // the list size.
            return this.authData.shortcut.count;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return -1;
        }
    }

    public final ArrayList<String> getShortcutButtonIndexes() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutNames = new ArrayList<>();
            // A null button entry throws on content.index and makes the whole call return null.
            // This differs from getShortcutButtonIcons and getShortcutButtonExecTypes, which check
            // each entry for null.
            for (DeviceWallpaperConfig.ShortcutConfig.ShortcutButtonItem content : this.authData.shortcut.buttons) {
                if (content.index != null) {
                    shortcutNames.add(content.index);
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

    public final ArrayList<String> getShortcutButtonIcons() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutTitles = new ArrayList<>();
            for (int counter = 0; counter < this.authData.shortcut.buttons.length; counter++) {
                // Checks for a null shortcut as well as a null icon url, and writes "" in both
                // cases, so the result always has one entry per shortcut slot.
                if (this.authData.shortcut.buttons[counter] != null && this.authData.shortcut.buttons[counter].iconUrl != null) {
                    // An icon url that is present but absent from cachedPaths adds null, not "",
                    // so callers see null for an uncached icon and "" for a missing one.
                    shortcutTitles.add(uiState.cachedPaths.get(this.authData.shortcut.buttons[counter].iconUrl));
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

    public final ArrayList<String> getShortcutButtonLabels() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutLabels = new ArrayList<>();
            // A null shortcut entry throws on content.label, and the whole call then returns
            // null.
            for (DeviceWallpaperConfig.ShortcutConfig.ShortcutButtonItem content : this.authData.shortcut.buttons) {
                // Resolves each label against the language from EnfRequestOption.getLanguage(),
                // passing defaultLabel as the default, so every button yields one entry in button
                // order.
                String str = LocalizedText.resolve(content.label,
                        EnfRequestOption.getLanguage(),
                        this.defaultLabel);

                // Logs each resolved label once per button at debug level, which makes the
                // language choice visible per call.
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

    public final ArrayList<Integer> getShortcutButtonExecTypes() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<Integer> shortcutIds = new ArrayList<>();
            for (DeviceWallpaperConfig.ShortcutConfig.ShortcutButtonItem content : this.authData.shortcut.buttons) {
                // A null slot becomes -1, so this list always has buttons.length entries, and it
                // never returns null just because of an empty slot.
                if (content != null) {
                    shortcutIds.add(content.execType);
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
     * Alias that returns exactly what getShortcutButtonAppPackages returns.
     */
    public final ArrayList<String> getShortcutButtonPackages() { return getShortcutButtonAppPackages(); }

    /**
     * The app package, class, deep link and install url getters all return "" when the
     * application or its field is missing, so the lists stay parallel.
     */
    public final ArrayList<String> getShortcutButtonAppPackages() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutIconPaths = new ArrayList<>();
            for (DeviceWallpaperConfig.ShortcutConfig.ShortcutButtonItem content : this.authData.shortcut.buttons) {
                // Only a null application or package gives ""; a null button entry still throws on
                // content.application and the whole list becomes null.
                if (content.application != null && content.application.appPackage != null) {
                    shortcutIconPaths.add(content.application.appPackage);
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

    /**
     * Alias that returns exactly what getShortcutButtonAppClasses returns.
     */
    public final ArrayList<String> getShortcutButtonClasses() { return getShortcutButtonAppClasses(); }

    public final ArrayList<String> getShortcutButtonAppClasses() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutActions = new ArrayList<>();
            for (DeviceWallpaperConfig.ShortcutConfig.ShortcutButtonItem content : this.authData.shortcut.buttons) {
                if (content.application != null && content.application.appClass != null) {
                    shortcutActions.add(content.application.appClass);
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

    public final ArrayList<String> getShortcutButtonDeepLinks() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutTargets = new ArrayList<>();
            for (DeviceWallpaperConfig.ShortcutConfig.ShortcutButtonItem content : this.authData.shortcut.buttons) {
                // Same rule as the package and class lists: index i matches button i as long as no
                // button entry is null.
                if (content.application != null && content.application.deepLink != null) {
                    shortcutTargets.add(content.application.deepLink);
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

    public final ArrayList<String> getShortcutButtonInstallUrls() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutUris = new ArrayList<>();
            for (DeviceWallpaperConfig.ShortcutConfig.ShortcutButtonItem content : this.authData.shortcut.buttons) {
                // The install url comes from the same application object as the package and deep
                // link, so one missing application blanks all four lists at that index.
                if (content.application != null && content.application.installUrl != null) {
                    shortcutUris.add(content.application.installUrl);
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
     * A missing web link or link url becomes "".
     */
    public final ArrayList<String> getShortcutButtonWebLinkUrls() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            ArrayList<String> shortcutTitles = new ArrayList<>();
            for (DeviceWallpaperConfig.ShortcutConfig.ShortcutButtonItem content : this.authData.shortcut.buttons) {
                // Reads only the web section. A button that also has an application still gets its
                // web link here, and its application fields appear in the other lists.
                if (content.web != null && content.web.linkUrl != null) {
                    shortcutTitles.add(content.web.linkUrl);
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
     * Returns -1 when dtWidget is absent.
     */
    public final int getDateTimeType() {
        if (!this.isCompleted())
            throw new IllegalStateException();
        try {
            // A config without dtWidget throws NullPointerException on this read, which the catch
            // turns into the -1 sentinel.
            return this.authData.dtWidget.type;
        } catch (Exception e) {
            Logger.error("UiDataAuthSubLockScreen", e.getLocalizedMessage());
            return -1;
        }
    }

}
