/*
 * Turns loader callbacks into overall progress and performs the final commit of a renewal. Each
 * task reports 0 to 100. Finished tasks add to the updater's progressOffset, so the overall
 * percent is (offset + progress) / total steps. Success of task 0 swaps the content folders,
 * records the content version and feature flags, restores the stored renewal response, sets the
 * scan option and reports success. Any task error ends the renewal through sendFailedCallback2.
 */
package com.samsung.android.mateagent.setup.update;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.contentLoading.action.ContentLoadingCallback;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.common.util.BleEventPermissionUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import android.content.ContentValues;

final class LoadProgressListener implements ContentLoadingCallback {

    final ContentRenewalUpdater updater;

    LoadProgressListener(ContentRenewalUpdater _updater) {
        updater = _updater;
    }

    /**
     * Cancellation and start are ignored, so a cancelled loader task sends no callback.
     */
    @Override
    public void onCancelled(int taskId) {
    }

    @Override
    public void onStart(int i, String message) {
    }

    @Override
    public void onProgress(int taskId, int progress) {

        if (progress % 10 == 0) {
            Logger.d("fupdate_ContentRenewal", "onProgress : " + taskId + " : " + progress);
        }

        // total is actionCount, at least 1, plus one step for every theme of task 7 beyond the
        // first. For example, 3 actions and a limit of 4 give 6. An offset of 200 with progress 50
        // then gives 250 / 6 = 41 by integer division.
        int total = 1;

        if (updater.contentLoader != null) {

            total = updater.contentLoader.actionCount > 0 ? updater.contentLoader.actionCount : 1;
            int theme = updater.contentLoader.getLimit(7);

            if (theme > 1) total += (theme - 1);
        }

        int percent = ((updater.progressOffset + progress) / total);

        if (progress % 10 == 0) {
            Logger.d("fupdate_ContentRenewal", "%d = (%d + %d) / %d",
                    percent, progress, updater.progressOffset, total);
        }

        if (updater.progressCallback != null) {
            // Task ids 9 and 7 are the ids updateTheme passes to loadThemeForCurrentDevice.
            boolean isCompleted = (taskId == 9)
                    || (taskId == 7);

            updater.progressCallback.onPhaseChanged(percent, isCompleted);
        }
    }

    @Override
    public void onSuccess(int taskId) {
        Logger.d("fupdate_ContentRenewal", "onSuccess : " + taskId);

        switch (taskId) {
            case 0:
                // 100 is reported before the commit. A failed folder swap then reports 711 and
                // stops before any database change.
                if (updater.progressCallback != null) {
                    updater.progressCallback.onPhaseChanged(100, false);
                }

                if (!updater.contentDirRename()) {
                    Logger.w("fupdate_ContentRenewal", "ERROR. updateStorage");
                    updater.sendFailedCallback2(711);
                    return;
                }

                String version = updater.renewalContents.getContentVersion();
                // Falls back to the server content version stored for this service when the
                // renewal carries none.
                if (Strings.isNullOrEmpty(version)) {
                    version = updater.mDbManager.getServerContentVersion(
                            String.valueOf(updater.mServiceId), true);
                }

                Logger.d("fupdate_ContentRenewal", "mUiDataRenewal :: getContentVersion : " + version);

                DatabaseManager dbManager = updater.mDbManager;
                ContentValues values = new ContentValues();
                values.put("content_ver", version);

                // content_ver is written only when the service row is found. A failed update is
                // only logged.
                long rowId = dbManager.findServiceRowId(dbManager.mDbWrite, updater.mServiceId);
                if (rowId > -1L && !dbManager.updateRow(dbManager.mDbWrite, "service", "_id", rowId, values)) {
                    Logger2.e("DbMgr", "contents version: failed to update table");
                }

                updater.mDbManager.setThemeUpdatedVersion(updater.mServiceId, updater.renewalKey);

                long supportedFeatures = updater.mDbManager.getSupportedFeature(updater.mServiceId);

                boolean hasLockscreen = BitFlags.hasAnyBits(supportedFeatures, 64L);

                long features = updater.renewalContents.getFlags();

                // Bit 64 from the previously supported features is kept even if the renewal flags
                // lack it. For example, supported 65 with renewal 2 stores 66.
                if (hasLockscreen) {
                    features |= 64L;
                }

                updater.mDbManager.setSupportedFeature(updater.mServiceId, features);

                // When bit 4 differs between the current and renewal flags, it is cleared from the
                // serial's feature state. For example, 7 becomes 3.
                if (BitFlags.hasAnyBits(updater.currentContents.getFlags(), 4L) !=
                        BitFlags.hasAnyBits(updater.renewalContents.getFlags(), 4L)) {

                    long state = updater.mDbManager.getFeatureState(updater.mSerialNumber);
                    state &= ~4L;
                    updater.mDbManager.setFeatureState(updater.mSerialNumber, state);
                }

                resetRenewalResponse();

                Logger.d("fupdate_ContentRenewal", "updateScanWithoutTxID is called");
                // Version code 1 enables the scan, and any other value disables it.
                if (updater.renewalContents.getVersionCode() == 1) {
                    BleEventPermissionUtil.enableScanWithoutTxId(updater.mServiceId);
                } else {
                    BleEventPermissionUtil.disableScanWithoutTxId(updater.mServiceId);
                }

                updater.sendSuccessCallback();
                break;

            case 7: {
                // Every theme in the batch counts as a full step of progress
                int count = 1;
                if (updater.contentLoader != null) {
                    int themeCount = updater.contentLoader.getLimit(taskId);
                    if (themeCount > 0) {
                        count = themeCount;
                    }
                }
                // For example, a limit of 3 adds 300, and no loader or a limit of 0 adds 100.
                updater.progressOffset += count * 100;
                break;
            }

            default:
                updater.progressOffset += 100;
                break;
        }

    }

    /**
     * Copies the saved renewal JSON under the key held in renewal_json_id, only when both are
     * non-empty. Both temporary entries are removed in every case.
     */
    private void resetRenewalResponse() {

        MatePreference preference = MatePreference.getInstance();
        String jsonId = preference.getString("renewal_json_id", "");
        String json = preference.getString("renewal_json", "");

        if (!Strings.isNullOrEmpty(jsonId) && !Strings.isNullOrEmpty(json)) {
            preference.putString(jsonId, json);
        }

        Logger.d("fupdate_ContentRenewal", "resetRenewalResponse() json_id: " + Logger.mask(jsonId));
        Logger.d("fupdate_ContentRenewal", "resetRenewalResponse() json: " + Logger.mask(json));

        preference.remove("renewal_json_id");
        preference.remove("renewal_json");
    }

    @Override
    public void onError(int taskId, int errorCode) {
        Logger.d("fupdate_ContentRenewal", "onError :: %d, %d", taskId, errorCode);
        updater.sendFailedCallback2(errorCode);
    }

}
