/*
 * Bridge for the Samsung-only methods the agent calls on Android classes (WallpaperManager's
 * backup wallpapers, View/Window.semSetRoundedCorners, LayoutParams.semAddExtensionFlags,
 * PackageManager.semGetSystemFeatureLevel, BluetoothDevice.semRemoveBond,
 * ScanSettings.Builder.semSetCustomScanParams) and the Samsung-only constant Build.VERSION
 * .SEM_PLATFORM_INT. They are not in android-all, so they can't be used directly: this calls the
 * method (reads the static field) by reflection where the platform has it, and otherwise does
 * nothing (call and get return the given value for "absent").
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

    /** Returns the static field type.name if the platform has it, absent if not. */
    @SuppressWarnings("unchecked")
    public static <T> T get(T absent, Class<?> type, String name) {
        try {
            return (T) type.getField(name).get(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return absent;
        }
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
        Method[] methods;
        try {
            methods = type.getMethods();
        } catch (LinkageError e) {
            // A platform whose class names types it does not ship can't list its methods: it has
            // none of these either.
            return null;
        }
        for (Method method : methods) {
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
