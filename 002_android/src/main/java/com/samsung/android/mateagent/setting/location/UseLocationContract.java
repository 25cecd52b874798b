package com.samsung.android.mateagent.setting.location;

import com.samsung.android.mateagent.setting.BaseView;

/**
 * MVP contract use location setting
 */
public interface UseLocationContract {

    /**
     * The view side of the location setting, with the presenter supplied through BaseView.
     */
    interface View extends BaseView<Presenter> {
        void showPermissionDialog();
    }

    interface Presenter {

        /**
         * Gets the latest status of use location setting
         *
         * @return <code>true</code> if location is enabled by user.
         * <code>false</code> if location is disabled by user.
         */
        boolean isLocationEnabled();

        /**
         * Enables or disables use location setting
         *
         * @param isStateEnabled true if location is enabled otherwise false.
         */
        void setLocationEnabled(boolean isStateEnabled);

        /**
         * Asks for the runtime location permission; the view shows the dialog through
         * showPermissionDialog.
         */
        void requestLocationPermission();
    }
}
