/*
 * Forwards the intent it received, extras included, to SettingMainActivity on API 28 and later, or
 * to SettingMainLegacyActivity below that, and then finishes itself. This keeps it off the back
 * stack.
 */
package com.samsung.android.mateagent.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.samsung.android.mateagent.setting.main.SettingMainActivity;
import com.samsung.android.mateagent.setting.main.SettingMainLegacyActivity;

public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        // A missing launch intent is replaced by an empty one, so setClass has a target.
        if (getIntent() == null) {
            intent = new Intent();
        } else {
            intent = this.getIntent();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent.setClass(getApplicationContext(), SettingMainActivity.class);
        } else {
            intent.setClass(getApplicationContext(),SettingMainLegacyActivity.class);
        }
        // setFlags replaces every flag carried by the incoming intent with SINGLE_TOP alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
        finish();
    }
}
