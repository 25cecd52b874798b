/*
 * Rebuilds the accessory state during an initialization pass from two inputs: attached accessories
 * stored in the database and accessory bundles reported by SecureStore. Entries judged still valid
 * are collected into index-aligned lists of MateData and paramInt0 values. These lists are handed
 * to every ItemSource in a single update call. Service bundles that are known accessories but are
 * neither dispatched nor the one currently attaching are re-posted through the public dispatcher.
 * That field therefore has to be assigned before initExecute meets a missed accessory.
 */
package com.samsung.android.mateagentsvc.accessory;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.mateagentsvc.callback.Initializer;
import com.samsung.android.mateagentsvc.callback.ItemSource;
import com.samsung.android.mateagentsvc.dispatch.ActionDispatcher;
import com.samsung.android.mateagentsvc.condition.DispatchedAccessory;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.data.MateDataBundles;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.service.client.SecureStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * <p>
 *     This class is used to distribute the accessory information when
 *     the initialization operation is executed.
 *
 */
public final class AccessoryInitializer implements Initializer {
    private static final String TAG = "AccessoryInitializer";

    /**
     * Dispatcher used to re-post the events of missed accessories.
     */
    public ActionDispatcher dispatcher;

    private final Context mContext;
    private final SecureStore mateService;
    private final DatabaseManager mDbManager;
    /**
     * Item sources that receive the restored accessories; null entries are skipped when notifying,
     * but the list itself must be non-null because its size is read.
     */
    private final List<ItemSource> handlers;

    /**
     * Initialize
     *
     * @param context Context
     * @param mate    mate server
     */
    public AccessoryInitializer(Context context, SecureStore mate, DatabaseManager dbManager, List<ItemSource> sources) {
        mContext = context;
        mateService = mate;
        mDbManager = dbManager;
        handlers = sources;
    }

    /**
     * The initialization operation is executed.
     * In this method, the accessory information is collected from the database and the mate service and
     * forwarded to the item sources.
     *
     * @param event of accessory connection state.
     * @param param associated with an event
     */
    @Override
    public final void initExecute(int event, Bundle param) {
        Logger2.logf(TAG, "initExecute 0x%x", event);

        // Database accessories seed the restored list. Each is rebuilt from its service type,
        // service id and serial number plus its attach timestamp. Only those passing
        // isType3To5Accessory and failing isInSetB are kept, each paired with paramInt0 -1 because
        // no bundle supplies one.
        List<AccessoryColumns> dbAccessoryList = mDbManager.getAttachedAccessoryInfos(true);
        Logger2.debug(TAG, "accessoryList(from db) size = " + dbAccessoryList.size());
        EventLogger.getLogger(mContext).log(
                String.format(Locale.getDefault(), "AccessoryInitializer: accessoryList(from db) size = %d",
                        dbAccessoryList.size())
        );

        List<MateData> restoredMateDataList = new ArrayList<>();
        List<Bundle> missedBundleList = new ArrayList<>();
        // Kept index-aligned with restoredMateDataList: every add to one list is matched by an add
        // to the other, and ItemSource.update receives both together.
        List<Integer> restoredParamInt0List = new ArrayList<>();

        MateData mateData;
        for (AccessoryColumns ac : dbAccessoryList) {
            mateData = MateData.parse(
                    MateData.buildData(
                            mDbManager.getServiceType(ac.mServiceId),
                            ac.mServiceId,
                            ac.mSerialNumber
                    ),
                    null,
                    ac.attachedTimestamp
            );
            if (mateData != null) {
                Logger2.debug(TAG, "from DB : serviceType() = " + mDbManager.getServiceType(ac.mServiceId));

                if (mateData.isType3To5Accessory() && !MateData.isInSetB(ac.mServiceId)) {
                    Logger2.debug(TAG, "from DB : ServiceId() = ", Logger2.loggableId(ac.mServiceId));
                    restoredMateDataList.add(mateData);
                    restoredParamInt0List.add(-1);
                }
            }
        }

        List<Bundle> bundleList = mateService.getAccessoryList();
        if (bundleList != null) {
            Logger2.debug(TAG, "bundleList(from mate_service) size = " + bundleList.size());
            EventLogger.getLogger(mContext).log(
                    String.format(Locale.getDefault(), "AccessoryInitializer: bundleList(from mate_service) size = %d",
                            bundleList.size())
            );
        }

        // Service ids already dispatched; null and empty lead to different paths below, since only
        // an empty list switches on matching against the database.
        List<Integer> serviceIdList = DispatchedAccessory.getDispatchedAccessory(mateService);

        // On a detach event, the event's own bundle is appended so the departing accessory is also
        // judged below; this happens only when the service returned a list.
        if (bundleList != null && event == 2162689
                && param != null && !param.getBoolean("attached")) {
            bundleList.add(param); // if it is disconnected accessory, then add it to bundle list
        }

        // Returns early only when neither the service nor the database produced anything, so
        // database entries alone still reach the item sources.
        if (bundleList == null || bundleList.size() == 0) {
            if(restoredMateDataList.size() == 0) {
                int nCount = serviceIdList != null ? serviceIdList.size() : 0;
                Logger2.logf(TAG, "no attached accessory and dispatched accessory count: " + nCount);
                return;
            }
        }

        mateData = null;
        // On an attach event, the accessory being attached is remembered so that it is not
        // re-posted as missed while this pass runs.
        if (event == 2162689 &&
            param != null && param.getBoolean("attached")) {
            mateData = MateDataBundles.fromBundle(param);
        }

        for (Bundle bundle : bundleList != null ? bundleList : Collections.<Bundle>emptyList()) {
            if (bundle == null) {
                continue;
            }

            MateData objData = MateDataBundles.fromBundle(bundle);
            if (objData == null) {
                continue;
            }

            if (AccessoryDataMapper.hasMappings()) {
                // Mapping may replace the bundle's data in place, so a bundle that turns out to be
                // missed is re-posted carrying the mapped bytes.
                objData = AccessoryDataMapper.mapBundle(bundle, objData);
            }

            if (!objData.isKnownAccessory()) {
                continue;
            }

            // With an empty, non-null dispatched list, service accessories whose id also appears
            // in the database are restored with the bundle's paramInt0.
            if (serviceIdList != null && serviceIdList.isEmpty()) { // checks the connection information based on the db.
                for (AccessoryColumns ac : dbAccessoryList) {
                    if (objData.mServiceId == ac.mServiceId) {
                        Logger2.debug(TAG, "from mate service with db : ServiceId() = " + Logger2.loggableId(objData.mServiceId));
                        restoredMateDataList.add(objData);
                        restoredParamInt0List.add(bundle.getInt("paramInt0"));
                    }
                }
            }
            // Three outcomes: a dispatched id is restored, the accessory of the current attach
            // event is left alone, and every other known accessory counts as missed.
            if (serviceIdList != null && serviceIdList.contains(objData.mServiceId)) {
                Logger2.debug(TAG, "from mate service : ServiceId() = " + Logger2.loggableId(objData.mServiceId));
                restoredMateDataList.add(objData);
                restoredParamInt0List.add(bundle.getInt("paramInt0"));
            } else if (mateData != null && mateData.mServiceId == objData.mServiceId) {

            } else {
                Logger2.debug(TAG, "initExecute - missing accessory: " + objData);
                missedBundleList.add(bundle);
            }
        }

        // Restored accessories are delivered to the item sources.

        if (restoredMateDataList.size() > 0 && handlers.size() > 0) {
            Logger2.debug(TAG, "restoredMateDataList.size() = " + restoredMateDataList.size());
            EventLogger.getLogger(mContext).log(
                    String.format(Locale.getDefault(), "AccessoryInitializer: restoredMateDataList(integrated) size = %d",
                            restoredMateDataList.size())
            );
            for (ItemSource source : handlers) {
                if (source != null) source.update(restoredMateDataList, restoredParamInt0List);
            }
        }

        int nMissed;
        if ((nMissed = missedBundleList.size()) > 0) {
            Logger2.debug(TAG, "missed count: " + nMissed);
            missedBundleList.stream()
                    .filter(missed -> Objects.nonNull(missed))
                    .forEach(this::dispatchMissed);
        }
    }

    /**
     * Re-posts the bundle under the same event code that PreExecAccessoryState registers for,
     * through the dispatcher field assigned from outside.
     */
    private void dispatchMissed(Bundle bundle) {
        dispatcher.enqueue(2162689, bundle, 1, 0);
    }
}
