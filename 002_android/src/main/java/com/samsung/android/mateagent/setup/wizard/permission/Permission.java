/*
 * Contract between the permission step's screen and its presenter: the view holds a presenter,
 * which reports which permission sections are needed and takes the user's confirmation.
 */
package com.samsung.android.mateagent.setup.wizard.permission;

import com.samsung.android.mateagent.setup.wizard.BasePresenter;
import com.samsung.android.mateagent.setup.wizard.BaseView;

public interface Permission {

    interface Presenter extends BasePresenter {
        void submit();

        boolean isStorageRequired();
        boolean isPhoneRequired();
        boolean isLocationRequired();
    }

    interface View extends BaseView<Permission.Presenter> {
    }
}
