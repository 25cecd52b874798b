/*
 * Bridge for the Samsung-only methods the agent calls on Android classes (WallpaperManager's
 * backup wallpapers, View/Window.semSetRoundedCorners, LayoutParams.semAddExtensionFlags,
 * PackageManager.semGetSystemFeatureLevel, BluetoothDevice.semRemoveBond,
 * ScanSettings.Builder.semSetCustomScanParams). They are not in android-all, so they can't be
 * called directly: this calls the method by reflection where the platform has it, and otherwise
 * does nothing (call returns the given value for "absent").
 */
package stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SemMethods {
    private SemMethods() {
    }

    /** Calls target.name(args) if the platform has it; does nothing if not. */
    public static void run(Object target, String name, Object... args) {
        invoke(target, name, args);
    }

    /** Returns target.name(args) if the platform has it, absent if not. */
    @SuppressWarnings("unchecked")
    public static <T> T call(T absent, Object target, String name, Object... args) {
        Object[] result = invoke(target, name, args);
        return result == null ? absent : (T) result[0];
    }

    /** {result} when the method was found and called, null when the platform has no such method. */
    private static Object[] invoke(Object target, String name, Object[] args) {
        Method method = find(target.getClass(), name, args);
        if (method == null) {
            return null;
        }
        try {
            return new Object[] {method.invoke(target, args)};
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(name + " failed", cause);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static Method find(Class<?> type, String name, Object[] args) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                return method;
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = box(types[i]);
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
