/*
 * Classifies the display of a Configuration by comparing a device-type field read by reflection
 * with public constants on the same class. isSubDisplay and isMainDisplay return false for a null
 * configuration or a missing constant.
 */
package com.samsung.android.appinstall;

import android.content.res.Configuration;

import java.lang.reflect.Field;

public final class DisplayTypeHelper {
    /**
     * getDeclaredField with setAccessible also reaches a non-public field; a null configuration or
     * any lookup failure gives -1.
     */
    private static int getDisplayDeviceType(Configuration configuration) {
        if (configuration != null) {
            try {
                Field declaredField = configuration.getClass().getDeclaredField("semDisplayDeviceType");
                declaredField.setAccessible(true);
                return declaredField.getInt(configuration);
            } catch (NoSuchFieldException | NullPointerException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static boolean isSubDisplay(Configuration configuration) {
        if (configuration != null) {
            try {
                int type = getDisplayDeviceType(configuration);
                // If this lookup throws, the error is printed and the method falls through to
                // return false.
                int subType = configuration.getClass().getField("SEM_DISPLAY_DEVICE_TYPE_SUB").getInt(configuration);
                if (type == subType) {
                    return true;
                }
                return false;
            } catch (NoSuchFieldException | NullPointerException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isMainDisplay(Configuration configuration) {
        if (configuration != null) {
            try {
                int type = getDisplayDeviceType(configuration);
                int mainType = configuration.getClass().getField("SEM_DISPLAY_DEVICE_TYPE_MAIN").getInt(configuration);
                if (type == mainType) {
                    return true;
                }
                return false;
            } catch (NoSuchFieldException | NullPointerException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
