/*
 * Defines how the registered-accessories settings screen and its presenter talk. View lists what
 * the presenter may ask the screen to show or hide: loading, empty state, edit mode, the remove
 * dialog and its progress, errors, item menus, messages and refresh. Presenter lists list
 * building, selection state, lifecycle hooks and the erase actions the screen triggers. The
 * presenter also receives the list adapter's view and model halves through setView and setModel.
 */
package com.samsung.android.mateagent.setting.registered;

import android.content.Context;

import com.samsung.android.mateagent.setting.BaseView;
import com.samsung.android.mateagent.setting.registered.adapter.AccessoryListAdapterContract;
import com.samsung.android.mateagent.setting.registered.adapter.AccessoryListItem;

import java.util.ArrayList;
import java.util.List;

public interface AccessoryListContract {

    /**
     * Keys for View.getString: the presenter names a text by constant and the view supplies the
     * string. They cover the screen title, accessory kind names, erase and remove prompts and
     * their results.
     */
    enum StringResourceIndex {
        screen_settings_registered_accessories,
        event_settings_registered_accessory_service_name,
        smart_cover,
        smart_cradle,
        smart_tag,
        smart_cable,
        smart_charger,
        smart_wireless_charger,
        smart_headphones,
        smart_ble_watch_wireless_charger,
        smart_wireless_headphones,
        smart_accessory,
        event_settings_cancel_erase_all_data,
        event_settings_erase_all_data,
        event_settings_cancel_erase_data,
        event_settings_erase_data,
        settings_remove_service_no_network,
        setupwizard_unknown_error_dlg_msg,
        settings_remove_service_fail,
        settings_default_theme_will_be_applied,
        settings_smart_accessory_data_erased,
        settings_processing_please_wait,
        settings_remove_service_setupwizard_is_running
    }

    interface View extends BaseView<Presenter> {

        Context getContext();

        void showLoading();

        void showEmpty();

        void hideEmpty();

        void showEditMode();

        void hideEditMode();

        void showRemoveDialog();

        void dismissRemoveDialog();

        void showRemoveProgress();

        void hideRemoveProgress();

        void showRemoveError();

        String getString(StringResourceIndex indexId);

        /**
         * Written as android.view.View in full because the nested View interface shadows that name
         * inside this contract.
         */
        void showItemMenu(android.view.View v, AccessoryListItem item);

        void showItem(AccessoryListItem item);

        void showMessage(String message);

        void setEditEnabled(boolean enabled);

        void setRefreshing(boolean refreshing);
    }

    interface Presenter {

        int getMode();

        void setMode(int mode);

        /**
         * Builds list items from the registered accessories; items whose serial number is in the
         * given list start out checked. No registered accessory gives null.
         */
        List<AccessoryListItem> getRegisteredAccessoryList(List<String> serialNumbers);

        AccessoryListItem getItem(int position);

        void updateSelectionMode();

        int getSelectedCount();

        boolean isAllSelected();

        boolean isLegalAccepted();

        boolean isDeviceStateBusy();

        void onResume();

        void onPause();

        void refreshView();

        /**
         * The boxed Boolean (the "all" checkbox) accepts null, so implementations must decide what
         * a null value means before unboxing.
         */
        void eraseServices(Boolean eraseAllAction);

        /**
         * Takes the same nullable Boolean as eraseServices, so the same null rule applies before
         * unboxing.
         */
        void showEraseCancelMessage(Boolean eraseAllAction);

        void showRemoveResult(boolean checked);

        /**
         * setView, setModel and setAccessoryListMode give the presenter the adapter pieces it
         * works with. The adapter's Model declares matching getItem, getSelectedCount and
         * isAllSelected queries.
         */
        void setView(AccessoryListAdapterContract.View view);

        void setModel(AccessoryListAdapterContract.Model model);

        void setAccessoryListMode(AccessoryListMode mode);

        void exitSelectionMode();

        /**
         * The two lists are filled side by side: the serial number and the service type of each
         * checked item.
         */
        void collectSerialsAndServices(ArrayList<String> serialNumbers, ArrayList<Integer> serviceTypes);
    }
}
