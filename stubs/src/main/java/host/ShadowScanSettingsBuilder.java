/*
 * Stand-in for the device platform's ScanSettings.Builder, which takes the vendor scan modes (such
 * as 100, set together with semSetCustomScanParams) besides the public SCAN_MODE constants that
 * Android's own builder alone accepts. The public modes go through Android's builder as written.
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(ScanSettings.Builder.class)
public class ShadowScanSettingsBuilder {
    /** The first vendor scan mode. */
    private static final int VENDOR_SCAN_MODES = 100;

    @RealObject
    private ScanSettings.Builder realBuilder;

    @Implementation
    protected ScanSettings.Builder setScanMode(int scanMode) {
        if (scanMode < VENDOR_SCAN_MODES) {
            return reflector(BuilderReflector.class, realBuilder).setScanMode(scanMode);
        }
        ReflectionHelpers.setField(realBuilder, "mScanMode", scanMode);
        return realBuilder;
    }

    @ForType(ScanSettings.Builder.class)
    interface BuilderReflector {
        @Direct
        ScanSettings.Builder setScanMode(int scanMode);
    }
}
