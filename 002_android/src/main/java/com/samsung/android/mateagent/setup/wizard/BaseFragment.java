package com.samsung.android.mateagent.setup.wizard;

import android.app.Activity;
import android.app.Fragment;
import android.os.SystemClock;
import android.view.View;

import com.samsung.android.mateagent.common.notification.NotificationType;

/**
 * Base of the setup wizard pages. It reaches the wizard activity through the SetupWizard
 * interfaces (pages, dialogs, notifications, state) and only while the activity is alive, and it
 * drops clicks that follow another one too closely.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private static final long CLICK_INTERVAL_MS = 500;

    protected BasePresenter basePresenter;
    private long lastClickTime;

    /**
     * The host activity, or null once it is gone, finishing or destroyed.
     */
    protected final Activity getAliveActivity() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    protected void changeFragment(int page) {
        Activity activity = getAliveActivity();
        if (activity instanceof SetupWizard.FragmentChanger) {
            ((SetupWizard.FragmentChanger) activity).showFragment(page);
        }
    }

    protected void showFragment(int page, boolean isFromRetry) {
        Activity activity = getAliveActivity();
        if (activity instanceof SetupWizard.FragmentChanger) {
            ((SetupWizard.FragmentChanger) activity).changeFragment(page, isFromRetry);
        }
    }

    protected void setWizardState(SetupWizard.State state) {
        Activity activity = getAliveActivity();
        if (activity instanceof SetupWizard.SetupControl) {
            ((SetupWizard.SetupControl) activity).setState(state);
        }
    }

    /**
     * Ends the setup: true runs the completion steps, false reports a failed registration.
     */
    protected void setNavigationEnabled(boolean enabled) {
        Activity activity = getAliveActivity();
        if (activity instanceof SetupWizard.SetupControl) {
            ((SetupWizard.SetupControl) activity).setSetupRunning(enabled);
        }
    }

    protected void showDialog(int type) {
        showDialogWithArgsAndIndex(type, null, 0);
    }

    protected void showDialogWithArgs(int type, String[] args) {
        Activity activity = getAliveActivity();
        if (activity instanceof SetupWizard.DialogControl) {
            ((SetupWizard.DialogControl) activity).showDialog(type, args);
        }
    }

    protected void showDialogWithIndex(int type, int index) {
        showDialogWithArgsAndIndex(type, null, index);
    }

    protected void showDialogWithArgsAndIndex(int type, String[] args, int index) {
        Activity activity = getAliveActivity();
        if (activity instanceof SetupWizard.DialogControl) {
            ((SetupWizard.DialogControl) activity).showDialog(type, args, index);
        }
    }

    protected void dismissDialog(int type) {
        Activity activity = getAliveActivity();
        if (activity instanceof SetupWizard.DialogControl) {
            ((SetupWizard.DialogControl) activity).dismissDialogById(type);
        }
    }

    protected void dismissAllDialogs() {
        Activity activity = getAliveActivity();
        if (activity instanceof SetupWizard.DialogControl) {
            ((SetupWizard.DialogControl) activity).dismissDialog();
        }
    }

    protected void showNotification3(NotificationType type) {
        Activity activity = getAliveActivity();
        if (activity instanceof SetupWizard.NotificationControl) {
            ((SetupWizard.NotificationControl) activity).showNotification(type);
        }
    }

    /**
     * Shows the progress notification at the given percent.
     */
    protected void showNotificationById(int percent) {
        Activity activity = getAliveActivity();
        if (activity instanceof SetupWizard.NotificationControl) {
            ((SetupWizard.NotificationControl) activity).cancelNotification(percent);
        }
    }

    protected void setNotificationVisible(boolean visible) {
        Activity activity = getAliveActivity();
        if (activity instanceof SetupWizard.NotificationControl) {
            ((SetupWizard.NotificationControl) activity).setNotificationEnabled(visible);
        }
    }

    protected void finish() {
        Activity activity = getAliveActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Passes a click on to onClickDebounced unless it comes within CLICK_INTERVAL_MS of the last
     * one.
     */
    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onClickDebounced(v);
    }

    /**
     * Pages that take clicks through onClick override this; the others never receive one.
     */
    public void onClickDebounced(View v) {
    }
}
