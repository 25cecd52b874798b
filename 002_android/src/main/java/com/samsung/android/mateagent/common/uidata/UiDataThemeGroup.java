/*
 * Collects UiDataTheme entries for one group and records where the default sits. addTheme stamps
 * each theme with the category "themes" and the current themeGroupId, so that id must be set
 * before adding.
 */
package com.samsung.android.mateagent.common.uidata;

import java.util.ArrayList;

public final class UiDataThemeGroup {
    public String themeGroupId;
    public ArrayList<UiDataTheme> themes = new ArrayList<>();
    int defaultIndex;

    public final void addTheme(String id, String name, String previewUrl, String path, String ratio, String isDefault) {
        addThemeAndTrackDefault(id, name, previewUrl, path, ratio, isDefault, "themes", themeGroupId);
    }

    private void addThemeAndTrackDefault(String id, String name, String previewUrl, String path, String ratio, String isDefault, String category, String groupId) {
        UiDataTheme theme = new UiDataTheme(id, name, previewUrl, path, ratio, isDefault, category, groupId);
        themes.add(theme);
        // A later default overwrites an earlier one, so defaultIndex ends at the last default
        // added; with none it stays 0.
        if (theme.isDefaultTheme()) {
            defaultIndex = themes.size() - 1;
        }
    }

    public final ArrayList<UiDataTheme> getThemes() {
        return themes;
    }
}
