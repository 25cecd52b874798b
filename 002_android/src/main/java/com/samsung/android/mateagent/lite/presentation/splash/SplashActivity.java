/*
 * Splash screen for one accessory service. It reads svcId, svcType and serialNo from its launch
 * Intent, builds an AccessoryData from them and passes it to a SplashViewModel created by
 * SplashViewModelFactory. Each onResume asks the view model for init data. After that the activity
 * acts only through four observed LiveData values: finish, navigate to StartActivity, show an
 * error dialog, or stop the loading animation. A LiteDetachNotifier registration lets a detach
 * event dispose the loader and close the screen. onDestroy undoes that registration, the
 * SvcServerChecker entry and the watchdog timer.
 */
package com.samsung.android.mateagent.lite.presentation.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityOptionsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.binding.SplashBinding2;
import com.samsung.android.mateagent.lite.DialogHost;
import com.samsung.android.mateagent.lite.LiteDetachNotifier;
import com.samsung.android.mateagent.lite.LiteUxManager;
import com.samsung.android.mateagent.lite.presentation.BaseActivity2;
import com.samsung.android.mateagent.lite.presentation.start.StartActivity;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.handler.EventReceiver;
import com.samsung.android.mateagent.util.handler.InjectField;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

public class SplashActivity extends BaseActivity2 {

    private DialogHost errorDialog;
    private SplashViewModel viewModel;
    private SplashBinding2 binding;
    private String mSerialNumber;
    private int mServiceType;
    /**
     * Package-private, not private; the watchdog task reads it and passes it to onDetached.
     */
    int mServiceId;
    private AccessoryData mAccessoryData;

    @InjectField
    Logger mLogUtil;
    private LiteDetachNotifier liteManager;
    private Timer loadingTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventReceiver diComponent = LiteUxManager.getInstance();
        // The same component is later passed to the detach notifier and to the view model factory.
        diComponent.onEvent(this);

        liteManager = LiteDetachNotifier.getInstance(diComponent);
        // Paired with unregister2 in onDestroy; detachListener is a field, so both calls get the
        // same instance.
        liteManager.register2(detachListener);

        Logger.debug("lite_SplashActivity", "onCreate()");

        Intent intent = getIntent();
        // Missing extras give 0 for both ints and null for the serial number; a service id of 0
        // then fails the view model's first precondition check.
        mServiceId = intent.getIntExtra("svcId", 0);
        mServiceType = intent.getIntExtra("svcType", 0);
        mSerialNumber = intent.getStringExtra("serialNo");

        mAccessoryData = new AccessoryData.AccessoryDataBuilder()
            .setServiceId(mServiceId)
            .setSerialNumber(mSerialNumber)
            .setServiceType(mServiceType)
            .build();

        SplashViewModelFactory factory = new SplashViewModelFactory(diComponent, mAccessoryData);

        // On recreation the provider returns the existing SplashViewModel from this activity's
        // store, so the factory only runs when no instance is stored yet.
        viewModel = (new ViewModelProvider(getViewModelStore(), factory)).get(SplashViewModel.class);

        binding = DataBindingUtil.setContentView(this, R.layout.layout_lite_splash);

        binding.setViewModel(viewModel);
        // Removed again in onDestroy.
        SvcServerChecker.addServiceId(mServiceId);

        viewModel.finishActivity.observe(this, this::onFinishObserved);
        viewModel.shouldStartNextActivity.observe(this, this::navigateToStart);
        viewModel.uiResult.observe(this, this::showErrorDialog);
        viewModel.stopLoadingAnimation.observe(this, this::onLoadingStopObserved);
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
        Logger.debug("lite_SplashActivity", "onResume()");
        // Runs on every resume; the view model's loading flag makes repeat calls return early
        // while a request is pending.
        requestData();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key does not leave the splash screen.
        Logger.debug("lite_SplashActivity", "onBackPressed");
    }

    private void onFinishObserved(Boolean aBoolean) {
        if (aBoolean != null && aBoolean) {
            Logger.debug("lite_SplashActivity", "observe isFinishActivity() true");
            finish();
        }
    }

    /**
     * After the loading animation is told to stop, a 5 second watchdog closes the screen if
     * navigation has not cancelled it. The TimerTask runs on the timer thread and hands the close
     * to the main thread.
     */
    private void onLoadingStopObserved(Boolean aBoolean) {
        if (aBoolean != null && aBoolean) {
            Logger.debug("lite_SplashActivity", "observe isStopLoadingAnimation() true");

            if (loadingTimer == null) {
                loadingTimer = new Timer();
            }
            loadingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mLogUtil.warn("lite_SplashActivity", "Time over for stop loading animation. finish lite_splash activity");
                    runOnUiThread(() -> onDetached(mServiceId));
                }
            }, 5000L);
        }
    }

    public final void requestData() {
        Logger.debug("lite_SplashActivity", "requestData()");
        viewModel.requestLiteUxInitData();
    }

    private void close() {
        Logger.debug("lite_SplashActivity", "close()");
        finish();
        // Called after finish to suppress the exit animation, matching the zero transition set in
        // onResume.
        overridePendingTransition(0, 0);
    }

    private void showErrorDialog(DialogHost.LiteUxResult result) {
        Logger.debug("lite_SplashActivity", "showErrorDialog() %s", result);
        if (errorDialog == null) {
            errorDialog = new DialogHost(this);
        }

        // Dismisses a dialog that is still showing so only one error dialog is visible; the
        // DialogHost is created once and reused.
        if (errorDialog.dialog != null && errorDialog.dialog.isShowing()) {
            errorDialog.dismissDialog();
        }

        errorDialog.showDialogFromRequest(result);
    }

    private void navigateToStart(boolean navigate) {
        if (navigate) {
            Logger.debug("lite_SplashActivity", "callNextActivity()");
            // Stops the watchdog first, so the 5 second task cannot close the screen after
            // navigation has started.
            cancelLoadingTimer();
            Logger.debug("lite_SplashActivity", "callStartActivity()");
            // Forwards the same three extras this activity received and animates the shared logo
            // view through the transition name logo_animation.
            Intent intent = new Intent(this, StartActivity.class);
            intent.putExtra("svcId", mServiceId);
            intent.putExtra("svcType", mServiceType);
            intent.putExtra("serialNo", mSerialNumber);
            // noinspection AndroidLintUnusedAttribute
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, binding.logoView, "logo_animation").toBundle());
            close();
        }
    }

    private void cancelLoadingTimer() {
        if (loadingTimer != null) {
            loadingTimer.cancel();
            loadingTimer = null;
        }
    }

    /**
     * Used by both the detach listener and the watchdog; the id is only logged.
     */
    final void onDetached(int serviceId) {
        Logger.debug("lite_SplashActivity", "onDetached() %d", serviceId);
        viewModel.disposeDataRepository();
        close();
    }

    private final Consumer<Integer> detachListener = id -> onDetached(id);

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("lite_SplashActivity", "onDestroy");

        try {
            // If viewModel is null this line throws; the catch logs the exception and
            // removeServiceId is skipped.
            if (viewModel.shouldStartNextActivity != null) {
                SvcServerChecker.removeServiceId(mServiceId);
            }
        } catch (NullPointerException npe) {
            Logger.warn("lite_SplashActivity", "getShouldStartNextActivity is null");
        }

        liteManager.unregister2(detachListener, false);
        // Cancels a pending watchdog so it cannot call onDetached after the activity is gone.
        cancelLoadingTimer();
    }
}
