/*
 * Lists the notification kinds, each tied to a lowercase string code, and maps a code back to its
 * constant. The lookup uses a map filled once in a static initializer when the enum class loads.
 */
package com.samsung.android.mateagent.common.notification;

import java.util.HashMap;
import java.util.Map;

public enum NotificationType
{
    ABNORMAL_TERMINATE("abnormal_terminate"),  FINISH_SETUPWIZARD("finish_setupwizard"),  PROGRESS("progress"),  DOWNLOAD_COMPLETED("download_completed"),  RESTORE_PREVIOUS_SCREEN("restore_previous_screen"),  SW_UPDATE_AVAILABLE("sw_update_available"),  SW_UPDATE_AVAILABLE_UNKNOWN("sw_update_available_unknown"),  SW_UPDATE_COMPLETED("sw_update_completed"),  SW_UPDATE_FAILED_NO_NETWORK("sw_update_failed_no_network"),  SW_UPDATE_FAILED_WRONG_APK("sw_update_failed_wrong_apk"),  INSTALL_COMPLETE_APK("install_complete_apk"),  INSTALL_COMPLETE_APKS("install_complete_apks"),  INSTALL_COMPLETE_NO_APK("install_complete_no_apk"),  READY_TO_INSTALL_THEMES("ready_to_install_themes"),  LOADING_WAITING("loading_waiting"),  THEME_PROGRESS("theme_progress"),  THEME_INSTALL("theme_install"),  THEME_DELETE("theme_delete"),  DETECTED_NEW_ACC("detected_new_acc"),  BEFORE_BOOT_COMPLETE("before_boot_complete"),  THEME_UPDATE_NEEDED("theme_update_needed"),  WATCH_CONTENT_IS_NOT_INSTALLED("watch_content_is_not_installed"),  TEST_MODE_ENABLED("test_mode_enabled");

    /**
     * Sized to the number of constants. Enum static fields initialize after the constants are
     * built, so values() is already complete here.
     */
    private static final Map<String, NotificationType> TYPES_BY_CODE = new HashMap(values().length);

    final String mCode;

    /**
     * Runs after every constant's constructor, so each mCode is set. The shown codes are all
     * distinct; if two were equal, only the later constant would be reachable through fromCode.
     */
    static
    {
        NotificationType[] types = values();
        int count = types.length;
        for (int i = 0; i < count; i++)
        {
            NotificationType type = types[i];
            TYPES_BY_CODE.put(type.mCode, type);
        }
    }

    private NotificationType(String code)
    {
        this.mCode = code;
    }

    /**
     * Looks up an exact, case-sensitive code: "progress" gives PROGRESS, while "Progress", an
     * unknown code or null gives null. Callers must handle that null.
     */
    public static NotificationType fromCode(String code)
    {
        return (NotificationType)TYPES_BY_CODE.get(code);
    }
}
