/*
 * Declares how the blocked-accessory settings screen and its presenter talk to each other. The
 * view supplies localized strings by StringResourceIndex, refreshes its list and shows loading.
 * The presenter loads the blocked accessories and is handed the list adapter's model and view.
 */
package com.samsung.android.mateagent.setting.blocked;

import com.samsung.android.mateagent.setting.BaseView;
import com.samsung.android.mateagent.setting.blocked.adapter.BlockedAccAdapterContract;

public interface BlockedAccContract {

    enum StringResourceIndex {
        screen_settings_do_not_start_setup,
        event_settings_do_not_start_setup_delete_button,
        smart_cover, smart_cradle, smart_tag, smart_cable, smart_charger, smart_wireless_charger,
        smart_headphones, smart_ble_watch_wireless_charger, smart_wireless_headphones, smart_accessory,
    }

    interface View extends BaseView<Presenter> {
        String getString(BlockedAccContract.StringResourceIndex index);

        void refreshList();

        void showLoading();
    }

    /**
     * setModel and setView take the adapter's own model and view, not this screen's View.
     */
    interface Presenter {
        void loadBlockedAccessories();

        void setModel(BlockedAccAdapterContract.Model model);

        void setView(BlockedAccAdapterContract.View view);
    }
}
