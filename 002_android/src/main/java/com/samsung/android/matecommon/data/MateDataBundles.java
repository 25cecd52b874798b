/*
 * Rebuilds a MateData record from Bundle entries, and reads int Intent extras with the same
 * 0x00FFFFFF sentinel MateData uses for unusable IDs.
 */
package com.samsung.android.matecommon.data;

import android.content.Intent;
import android.os.Bundle;

public final class MateDataBundles {

    public static MateData fromBundle(Bundle bundle) {
        MateData result = null;
        if (bundle != null) {
            byte[] data = bundle.getByteArray("data");
            byte[] extra = bundle.getByteArray("extraData");
            // A missing timeStamp reads as 0. Parsing verifies the checksum, so a missing or bad
            // data array gives null.
            long timeStamp = bundle.getLong("timeStamp");
            result = MateData.parse(data, extra, timeStamp);
        }
        return result;
    }

    public static int readIntExtra(String extraData, Intent intent) {
        if (intent != null) {
            // Returns 0x00FFFFFF for a null intent or an absent extra, which matches the invalid
            // service ID sentinel.
            return intent.getIntExtra(extraData, 0x00FFFFFF);
        } else {
            return 0x00FFFFFF;
        }
    }
}
