/*
 * Answers "getResourceUri" calls by locating a resource file for the currently activated accessory
 * and returning a readable content URI for it. handleResourceRequest builds a lowercase name from
 * the request and finds a matching file in that accessory's content storage directory. On the
 * first eligible request it turns feature bit 0x1000 on in the database for the accessory. It
 * returns a URI only when that bit is set in the accessory's feature state, after granting read
 * access on it to three fixed packages. Any failed step returns null.
 */
package com.samsung.android.mateagent.interact.provider.earphone.wireless;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.provider.ResourceFileProvider;
import com.samsung.android.mateagent.common.uidata.ContentStorage;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.interact.provider.SupportProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.io.File;

public class WirelessEarphoneSupportProvider extends SupportProvider {
    private static final String TAG = "WirelessEarphoneSupportProvider";
    private static final String PERMISSION_E_SETUP = "com.samsung.android.easysetup";
    private static final String PERMISSION_ONE_CONNECT = "com.samsung.android.oneconnect";

    @Override
    public final Bundle handleResourceRequest(Bundle extras) {

        // Missing keys fall back to "" and -1, so a request with neither value looks for names
        // containing "_-1".
        String deviceName = extras.getString("deviceName", "");
        Logger2.debug(TAG, "Requested device name : [%s]", deviceName);
        int resourceCode = extras.getInt("resourceCode", -1);
        Logger2.debug(TAG, "Requested resource code : [%d]", resourceCode);

        // Device name "Dev" with code 3 gives "dev_3". The whole name is lowercased and the later
        // match is case-sensitive, so only file names holding it in lowercase can match.
        String rawResourceName = (deviceName.concat("_")).concat(String.valueOf(resourceCode)).toLowerCase();
        AccessoryData accessoryData = ActivationPolicy.getActivatedAccessory2();
        if (accessoryData == null) {
            Logger2.error(TAG, "There is no activated accessory");
            return null;
        }
        File resourceFile = findResourceFile(accessoryData, rawResourceName);
        if (resourceFile == null) {
            Logger2.error(TAG, "Resource not found");
            return null;
        }

        DatabaseManager dbManager = DbManagerProvider.getDbManager(getContext());
        // Supported features are stored per service id, while the feature state below is stored
        // per serial number.
        boolean isFeatureBudsNotExistsInSupportedFeature =
                (dbManager.getSupportedFeature(AccessoryData.InternalState.getServiceId(accessoryData.internalState)) & 0x1000L) == 0;

        // The preference defaults to true when it has never been written.
        boolean isFirstTimeRequestFromSmartThings = MatePreference.getInstance()
                .getBoolean("key_is_first_time_request_from_smart_things", true);

        Logger2.debug(TAG, "isFeatureBudsNotExistsInSupportedFeature : [%s]," +
                "isFirstTimeRequestFromSmartThings : [%s]", isFeatureBudsNotExistsInSupportedFeature, isFirstTimeRequestFromSmartThings);

        // Enabling runs at most once, because the flag is cleared before the two database updates;
        // later requests take the skip branch. Both values are read, ORed with 0x1000 and written
        // back, so their other bits are kept.
        if (isFeatureBudsNotExistsInSupportedFeature && isFirstTimeRequestFromSmartThings) {
            MatePreference.getInstance().putBoolean("key_is_first_time_request_from_smart_things", false);

            long supportedFeatures = dbManager.getSupportedFeature(AccessoryData.InternalState.getServiceId(accessoryData.internalState));
            supportedFeatures |= 0x1000L;
            dbManager.setSupportedFeature(AccessoryData.InternalState.getServiceId(accessoryData.internalState), supportedFeatures);

            long featureState = dbManager.getFeatureState(AccessoryData.InternalState.getSerialNumber(accessoryData.internalState));
            featureState |= 0x1000L;
            dbManager.setFeatureState(AccessoryData.InternalState.getSerialNumber(accessoryData.internalState), featureState);
        } else {
            Logger2.debug(TAG, "Skip Buds feature enable");
        }

        // Feature state is read again so the check sees any value just written; 4096 is the same
        // bit as 0x1000.
        long featureState = dbManager.getFeatureState(AccessoryData.InternalState.getSerialNumber(accessoryData.internalState));
        if (!BitFlags.hasAnyBits(featureState, 4096L)) {
            Logger2.info(TAG, "Buds feature is disabled");
            return null;
        }

        ResourceFileProvider resourceFileProvider = new ResourceFileProvider(getContext());
        Uri resourceUri = resourceFileProvider.getUri(resourceFile);

        if (resourceUri == null) {
            Logger2.info(TAG, "Resource URI is null");
            return null;
        }

        // Read access is granted to each of the three packages on this URI before its string form
        // is returned under "ResourceUri".
        getContext().grantUriPermission(PERMISSION_ONE_CONNECT, resourceUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().grantUriPermission(PERMISSION_E_SETUP, resourceUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().grantUriPermission("com.samsung.android.galaxyfriends.interaction.earphone", resourceUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Bundle resultBundle = new Bundle();
        resultBundle.putString("ResourceUri", resourceUri.toString());
        Logger2.info(TAG, "Return the matched resource");

        return resultBundle;
    }

    /**
     * Returns the first regular file, in listFiles order, whose name contains the given name as a
     * substring, so "dev_3" also matches "dev_30.png". The platform does not define listFiles
     * order, so with several matches any one may be chosen. Returns null when the directory is
     * missing or unreadable, or holds no match.
     */
    private File findResourceFile(AccessoryData accessoryData, String name) {
        File f = null;
        try {
            ContentStorage cs = new ContentStorage(getContext(), AccessoryData.InternalState.getServiceId(accessoryData.internalState), UiDataAuthContents.class, new Logger());
            cs.prepareExternalDir();
            File fileRoot = new File(cs.directoryPath);
            if (fileRoot.exists()) {
                File[] fileList = fileRoot.listFiles();
                // listFiles returns null on an I/O error as well as when the path is not a
                // directory.
                if (fileList != null) {
                    int length = fileList.length;
                    for (int i = 0; i < length; i++) {
                        File candidate = fileList[i];
                        String fileName = candidate.getName();
                        if (candidate.isFile() && fileName.contains(name)) {
                            f = candidate;
                            break;
                        }
                    }
                } else {
                    Logger2.error(TAG, "fileRoot list is null");
                    return null;
                }
            } else {
                Logger2.error(TAG, "Resource directory not found");
                return null;
            }
        } catch (NullPointerException e) {
            Logger2.error(TAG, "NullPointerException is occurred");
            return null;
        }

        if (f == null || !f.exists()) {
            Logger2.error(TAG, "Resource not found");
            return null;
        } else {
            Logger2.info(TAG, "Resource found");
            return f;
        }
    }
}
