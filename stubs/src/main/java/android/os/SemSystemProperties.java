/*
 * Stand-in for Samsung's platform class android.os.SemSystemProperties, which no registry serves.
 * It hands every read on to android.os.SystemProperties, so a run or a test sets the values there.
 */
package android.os;

public class SemSystemProperties {
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static String getSalesCode() {
        return SystemProperties.get("ro.csc.sales_code", "");
    }

    public static String getCountryIso() {
        return SystemProperties.get("ro.csc.countryiso_code", "");
    }
}
