/*
 * Starts HttpErrorPopupActivity with the error code and, when one is given, the accessory data as
 * extras.
 */
package com.samsung.android.mateagent.common.http;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger2;

public final class HttpErrorPopupLauncher {

    public static void showDialog2(Context context, int errorCode, AccessoryData accessoryData) {
        Logger2.logErrorNoFile("HttpErrorPopupStater", "showDialog() " + errorCode);

        Intent intent = new Intent(context, HttpErrorPopupActivity.class);
        intent.putExtra("KEY_ERROR_CODE", errorCode);

        if (accessoryData != null) {
            intent.putExtra("KEY_ACCESSORY_DATA", accessoryData);
        }

        // NEW_TASK lets a non-Activity Context start the activity. SINGLE_TOP with CLEAR_TOP
        // reuses a popup that is already on top instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }
}
