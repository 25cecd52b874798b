package com.samsung.android.mateagent.intent;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.mateagent.interact.charger.BleErrorDialogActivity;

/**
 * Builds the intents the accessory event path starts from a non-activity context.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /**
     * The dialog that tells the user background activity is blocked. It is started from the
     * application context (BleReceiver in DDM mode, the charger poller), so it needs its own task;
     * the dialog host closes without animation, and it opens without one too.
     */
    public static Intent createErrorDialogIntent(Context context) {
        Intent intent = new Intent(context, BleErrorDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }
}
