/*
 * Full-screen help page for exclusive content that data-binds a HelpForExclusiveContentPresenter,
 * holds the item index passed in by the caller and returns it on OK. It registers with MediatorHub
 * and closes itself when setup is torn down or the service is removed. It also closes on
 * configuration changes or when the presenter finds no content. Every close goes through the
 * overridden finish, so no exit animation plays.
 */
package com.samsung.android.mateagent.viewer.badge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.binding.BadgeBinding;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.SetupMediator;
import com.samsung.android.matecommon.library.util.Logger;

public class HelpForExclusiveContentActivity extends Activity implements SetupMediator {
    private final static String TAG = "HelpForExclusiveContentActivity";

    private Logger mLogUtil = new Logger();
    private MediatorHub mMediator;

    private HelpForExclusiveContentPresenter presenter;
    private BadgeBinding binding;
    private int selectedItemIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate()");

        // Without extras the activity closes before presenter and mMediator exist; returning here
        // keeps the rest of onCreate from running, and the null check in onDestroy covers the
        // unset mediator.
        Bundle intentExtra = getIntent().getExtras();
        if (intentExtra == null) {
            finishAndRemoveTask();
            return;
        }

        presenter = new HelpForExclusiveContentPresenter(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_help_for_exclusive_content);
        binding.setPresenter(presenter);

        presenter.setHelpBodyDescription(getString(R.string.viewer_exclusive_images_help_body, AppNameUtil.getAppLabel(this)));
        // getInt yields 0 when the key is missing; the index is kept here for the result and
        // copied to the presenter for binding.
        int indexIntentExtra = intentExtra.getInt("selectedItemIndex");
        selectedItemIndex = indexIntentExtra;
        presenter.setSelectedItemIndex(indexIntentExtra);

        mMediator = MediatorHub.InstanceHolder.getInstance();
        mMediator.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so content that emptied while the page was in the background
        // closes it.
        if (!presenter.isDataValid()) {
            Logger.info(TAG, "data validation failed!");
            finish();
        }
    }

    public final void onOkButtonPressed() {
        // setResult must come before the back handling finishes the activity, or the caller does
        // not receive currentItemIndex.
        Intent intentResult = new Intent();
        intentResult.putExtra("currentItemIndex", selectedItemIndex);
        setResult(RESULT_OK, intentResult);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy()");
        if (mMediator != null) {
            mMediator.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        finish();
    }

    /**
     * These SetupMediator callbacks do nothing; this screen reports no setup in progress and no
     * setup data.
     */
    @Override
    public void onNewInstallRequested(Object reason) {
    }

    @Override
    public void onContentUpdateCompleted(boolean isServiceEmpty) {
    }

    @Override
    public Object getSetupOngoingData() {
        return null;
    }

    @Override
    public void onSetupWizardDestroyed() {
        Logger.info(TAG, "onSetupWizardDestroyed()");
        finish();
    }

    @Override
    public boolean isSetupOngoing() {
        return false;
    }

    @Override
    public void onServiceRemoved(Object reason) {
        Logger.info(TAG, "onServiceRemoved()");
        finish();
    }
}
