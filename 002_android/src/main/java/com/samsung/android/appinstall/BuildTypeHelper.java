/*
 * Decides once, when the class loads, whether the build counts as a development build, and keeps
 * the answer for isProductDev.
 */
package com.samsung.android.appinstall;

import android.os.Build;
import android.os.Debug;
import android.os.SystemProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BuildTypeHelper {
    private static final boolean productDev = computeProductDev();

    /**
     * Calls a hidden static Debug method chosen by SDK level: from N its Boolean is returned as
     * is, and at M and below an Integer other than 1 means development. If reflection throws, the
     * ro.product_ship property decides: development unless it is exactly "true", which its default
     * "false" also gives.
     */
    private static boolean computeProductDev() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Method getSemIsProductDev = Debug.class.getMethod("semIsProductDev", new Class[0]);
                if (getSemIsProductDev != null) {
                    return ((Boolean) getSemIsProductDev.invoke(null, new Object[0])).booleanValue();
                }
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                Method isProductShip = Debug.class.getMethod("isProductShip", new Class[0]);
                if (isProductShip != null) {
                    return ((Integer) isProductShip.invoke(null, new Object[0])).intValue() != 1;
                }
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return !"true".equals(SystemProperties.get("ro.product_ship", "false"));
    }

    public static boolean isProductDev() {
        return productDev;
    }
}
