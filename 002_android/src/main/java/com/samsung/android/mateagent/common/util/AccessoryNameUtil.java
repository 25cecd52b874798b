/*
 * Maps an accessory id to a localized display name. The type code taken from the id's top byte
 * selects a string resource, and any code not listed gets the generic accessory name.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;

import com.samsung.android.mateagent.R;

public final class AccessoryNameUtil {
    public static String getAccessoryName(Context context, int accessoryId)   {
        // Without a context or its resources no string can be looked up, so an empty name is
        // returned instead.
        if (context == null || context.getResources() == null) {
            return "";
        }

        byte typeCode = AccessoryNameUtil.extractTypeCode(accessoryId);

        switch (typeCode) {
            case 6:
                return context.getResources().getString(R.string.smart_cable);
            case 4:
            case 5:
                return context.getResources().getString(R.string.smart_tag);
            case 40:
                return context.getResources().getString(R.string.smart_charger_for_watches);
            case 8:
                return context.getResources().getString(R.string.smart_charger);
            case 10:
            case 11:
                return context.getResources().getString(R.string.smart_cradle);
            case 42:
                return context.getResources().getString(R.string.smart_wireless_headphones);
            case 31:
                return context.getResources().getString(R.string.smart_wireless_charger);
            case 27:
                return context.getResources().getString(R.string.smart_headphone);
            case 1:
                return context.getResources().getString(R.string.smart_cover);
            default:
                return context.getResources().getString(R.string.smart_accessory);
        }
    }

    // The type code is held in the top byte of the id.
    public static byte extractTypeCode(int id) {
        // Shifting and masking isolates bits 24 to 31, so 0x2A001234 gives 42. The byte cast turns
        // codes above 127 negative, and those fall to the default name.
        return (byte) ((id >> 24) & 0xFF);
    }
}
