/*
 * Declares the contracts through which internal code drives a setup wizard: notifications,
 * fragment navigation, dialogs, window properties and setup state, each in its own nested
 * interface so a caller can depend on just one. State lists the setup phases that
 * SetupControl.setState accepts, and AccessoryState declares no methods. No implementation,
 * transition order or call order is fixed here.
 */
package com.samsung.android.mateagent.setup.wizard;

import com.samsung.android.mateagent.common.notification.NotificationType;

/**
 * Setup wizard interface for internal APIs
 */
public interface SetupWizard {

    /**
     * State
     */
    enum State {
        SETUP_WIZARD,
        RESET_LAUNCHER,
        PERMISSION_REQUESTED,
        SW_UPDATE_AVAILABLE,
        SW_UPDATE_ON_GOING,
        SERVICE_EXPIRED,
        ACCESSORY_EXPIRED,
        NO_SHOW_SETUPWIZARD,
        WRITING_FAILED_NO_SHOW_SETUPWIZARD,
        REGISTERING_FAILED,
        REGISTERING_STARTED,
        REGISTERING_DONE,
        THEME_APPLIED,
        FINISH_BY_OTHER_REQUESTED
    }

    /**
     * Accessory state interface
     */
    interface AccessoryState {
    }

    /**
     * Notification control interface
     */
    interface NotificationControl {

        void showNotification(NotificationType notificationType);

        void cancelNotification(int type);

        void setNotificationEnabled(boolean enabled);
    }

    /**
     * Fragment change interface
     */
    interface FragmentChanger {

        void showFragment(int type);

        void changeFragment(int fragmentType, boolean isFromRetry);

        void goBack();
    }

    /**
     * Dialog control interface
     */
    interface DialogControl {

        void showDialog(int type, String[] args, int screenId);

        /**
         * Overload without a screen id; what the other overload's screenId becomes in that case is
         * left to the implementation.
         */
        void showDialog(int type, String[] args);

        void dismissDialog();

        void dismissDialogById(int type);
    }

    /**
     * Window property control interface
     */
    interface WindowPropertyControl {

        void setWindowProperty(boolean isReadyLaunch);
    }

    /**
     * State control interface
     */
    interface SetupControl {

        /**
         * Takes one of the State constants above; nothing in this interface restricts which state
         * may follow which.
         */
        void setState(State newState);

        void setSetupRunning(boolean isRunning);
    }
}
