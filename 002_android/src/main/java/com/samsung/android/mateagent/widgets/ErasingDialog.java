package com.samsung.android.mateagent.widgets;

import android.content.Context;

import com.samsung.android.mateagent.R;

/**
 * The progress dialog shown while accessory data is being erased; it says so until setText gives
 * it other words.
 */
public class ErasingDialog extends LoadingDialog {

    public ErasingDialog(Context context) {
        super(context);
        setText(R.string.settings_erasing_data);
    }
}
