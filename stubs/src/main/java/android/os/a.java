/*
 * Stand-in for android.os.a, a minified platform helper that no registry serves: the installer
 * reads the sales code from it when SemSystemProperties has none. It reads the radio's copy.
 */
package android.os;

public final class a {
    public static String a() {
        return SystemProperties.get("ril.sales_code", "");
    }
}
