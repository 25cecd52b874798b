/*
 * Reads and edits an extra string stored as the custom text of a resource's first entry on a
 * remote service, kept as "key:value" pairs joined by "|". Sub actions 0 to 6 first fetch the
 * current string, parse it into a map, change or read that map, and for updates or removals write
 * the re-joined string back; sub action 7 writes a null string. When the request carries a "svcCb"
 * binder, the work runs through asynchronous listeners and every outcome reaches the client
 * through sendCallback, while execute only returns whether the request was started. Without a
 * binder, the read and write block and the response bundle is returned directly. Responses carry
 * subAction, resourceId and responseCode, which is 1 on success.
 */
package com.samsung.android.mateagentsvc.accessory.handler;

import android.os.Bundle;
import android.os.IBinder;
import android.util.ArrayMap;

import com.samsung.android.mateagentsvc.accessory2.ForwardingContext;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.ListUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.SvcResourceClient;
import com.samsung.android.matecommon.model.logic.services.ServiceCallbacks.InfoListener;
import com.samsung.android.matecommon.model.logic.services.ServiceCallbacks.ErrorListener;
import com.samsung.android.matecommon.model.logic.services.subscription.ErrorBody;
import com.samsung.android.matecommon.model.logic.services.subscription.CustomInfo;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Requests for extra data detail
 */
public final class ActionRequestExtra extends ForwardingContext {

    /**
     * Only the first resource entry is read; a null info, an empty list or missing meta data gives
     * null, which later parses to an empty map.
     */
    static String extractFirstValue(ResourceInfo resInfo) {
        if (resInfo != null) {
            List<ResourceInfo.ServiceEntry> children = resInfo.resources;
            if (children != null && children.size() > 0) {
                CustomInfo metaData = children.get(0).custmInfo; // get the first meta data
                if (metaData != null) {
                    return metaData.custmTxt;
                }
            }
        }
        return null;
    }

    /**
     * Builds the error response of a sub action.
     */
    private static Bundle buildOnError(int subAction, String resourceId, int reason,
            long serverErrorCode, String message) {
        Logger2.error("ActionRequestExtra", "buildOnError %d|%s|0x%x|0x%x|%s", subAction,
                Logger2.maskString(resourceId), reason, serverErrorCode, message);
        // reason goes in responseCode; the local reasons used here are 2 for service unavailable,
        // 7 for a string that is too long, 8 for an IOException and 10 for an update that could
        // not be started, with serverErrorCode -1 and a null message; server failures use
        // mapHttpStatus with the server's detail.
        return new BundleBuilder().putInt("subAction", subAction)
                .putString("resourceId", resourceId)
                .putInt("responseCode", reason)
                .putLong("detailResponseCode", serverErrorCode)
                .putString("detailResponseMsg", message)
                .bundle;
    }

    /**
     * Builds the success response of a sub action.
     */
    static Bundle buildOnSuccess(int subAction, String resourceId, String[] keys, String[] values) {
        Logger2.info("ActionRequestExtra", "buildOnSuccess %d|%s|%d|%d", subAction,
                Logger2.maskString(resourceId), ListUtil.sizeOf(keys), ListUtil.sizeOf(values));
        // The verbose log pairs keys and values only up to the shorter array, so a short values
        // array cannot go out of bounds.
        if (Logger2.isVerboseEnabled() && !Logger2.isShipBuild() && keys != null && values != null) {
            for (int i = 0; i < keys.length; i++) {
                if (i < values.length) {
                    Logger2.info("ActionRequestExtra", "- %s|%s", keys[i], values[i]);
                }
            }
        }
        // Update, remove and clear successes pass null keys and values, so only query responses
        // carry arrays.
        return new BundleBuilder().putInt("subAction", subAction)
                .putString("resourceId", resourceId)
                .putStringArray("arrayKey", keys)
                .putStringArray("arrayValue", values)
                .putInt("responseCode", 1)
                .bundle;
    }

    /**
     * Joins entries whose key and value are both non-empty as "key:value" with "|" between them,
     * in the map's iteration order. For example, {a=1, b=""} gives "a:1". If no entry qualifies,
     * the result is null instead of an empty string.
     */
    private static String toExtraString(Map<String, String> extraMap) {
        StringBuilder sb = new StringBuilder();

        boolean success = true;
        boolean started = false;
        for (Map.Entry<String, String> entry : extraMap.entrySet()) {
            if (entry != null) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null && key.length() > 0 && value != null && value.length() > 0) {
                    if (started) {
                        sb.append("|");
                    } else {
                        started = true;
                    }
                    sb.append(key).append(":").append(value);
                    // Despite its name, the flag stays true only while nothing has been appended,
                    // and a true flag makes the method return null.
                    success = false;
                }
            }
        }
        return success ? null : sb.toString();
    }

    /**
     * Splits on "|" and then on ":", keeping only parts with exactly two non-empty halves. For
     * example, "a:1|b|c:2:3|:x" yields just {a=1}. A repeated key keeps its last value, and a null
     * string gives an empty map.
     */
    private static Map<String, String> parseExtraString(String extra) {
        Map<String, String> map = new ArrayMap<String, String>();
        String[] entries = extra == null ? null : extra.split("\\|");
        if (entries != null) {
            for (String entry : entries) {
                if (entry != null) {
                    String[] values = entry.split(":");
                    if (values.length == 2 && values[0].length() > 0 && values[1].length() > 0) {
                        map.put(values[0], values[1]);
                    }
                }
            }
        }
        return map;
    }

    /**
     * For sub actions 0 and 1 the keys come from the request, and for 2 every stored key is used.
     * Each value is looked up in the parsed map, so with extra "a:1|b:2" and arrayKey [a, c] the
     * values are [1, null]. A missing arrayKey gives null keys and an empty values array.
     */
    Bundle handleQuery(boolean onCallback, int subAction, String resourceId, String extra, Bundle params) {
        Map<String, String> extraMap = parseExtraString(extra);
        String[] keys = null;
        switch (subAction) {
        case 0:
        case 1:
            keys = params.getStringArray("arrayKey");
            break;
        case 2:
            keys = extraMap.keySet().toArray(new String[extraMap.size()]);
            break;
        }

        String[] values = new String[keys == null ? 0 : keys.length];
        for (int i = 0; keys != null && i < keys.length; i++) {
            values[i] = extraMap.get(keys[i]);
        }
        Bundle bundle = buildOnSuccess(subAction, resourceId, keys, values);

        // On the callback path the response has already been delivered to the client, so null is
        // returned and the listener ignores it.
        if (onCallback) {
            sendCallback(params.getBinder("svcCb"), resourceId, bundle);
            return null;
        }
        return bundle;
    }

    @Override
    public Bundle execute(Bundle params, int serviceId, int pid) {
        if (params == null) {
            return null;
        }
        Logger2.info("ActionRequestExtra", "execute");

        // A missing subAction becomes -1, which matches no case, so execute returns null unless
        // the service is unavailable.
        int subAction = params.getInt("subAction", -1);
        String resourceId = params.getString("resourceId");
        IBinder cb = params.getBinder("svcCb");

        // With a binder, the unavailable error goes to the client through the callback and the
        // caller gets a false result; without a binder, the error bundle itself is returned.
        if (!isServiceAvailable()) {
            Bundle bundle = buildOnError(subAction, resourceId, 2, -1, null);
            if (cb != null) {
                sendCallback(cb, resourceId, bundle);
                bundle = BundleBuilder.createResult(false);
            }
            return bundle;
        }

        // 0-2: query, 3-4: update, 5-6: remove keys, 7: clear the extra string
        Bundle res = null;
        switch (subAction) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            // The async read's return value becomes the result bundle; the listener later
            // dispatches to the same handlers as the blocking path, with onCallback set to true.
            if (cb != null) {
                SvcResourceClient sr = getFshManager();
                res = BundleBuilder.createResult(sr.getResInfo(resourceId, null, new InfoListener() {
                    @Override
                    public void onInfoLoaded(String resourceId, ResourceInfo resData) {
                        String extra = extractFirstValue(resData);
                        Logger2.info("ActionRequestExtra", "getLatestExtraStringAsync onSuccess %s %s", Logger2.maskString(resourceId), Logger2.maskString(extra));
                        switch (subAction) {
                        case 0:
                        case 1:
                        case 2:
                            handleQuery(true, subAction, resourceId, extra, params);
                            break;
                        case 3:
                        case 4:
                            handleUpdate(true, subAction, resourceId, extra, params);
                            break;
                        case 5:
                        case 6:
                            handleRemove(true, subAction, resourceId, extra, params);
                            break;
                        }
                    }

                    @Override
                    public void onFailure(String resourceId, int httpResCode, long errorCode, String errorMessage) {
                        Logger2.error("ActionRequestExtra", "getLatestExtraStringAsync onError %s %d %d %s",
                                Logger2.maskString(resourceId), httpResCode, errorCode, errorMessage);
                        // A failed read is reported only through the callback, with the HTTP
                        // status mapped by mapHttpStatus and the server's detail code and message.
                        Bundle bundle = buildOnError(subAction, resourceId, mapHttpStatus(httpResCode), errorCode, errorMessage);
                        sendCallback(params.getBinder("svcCb"), resourceId, bundle);
                    }
                }));
            } else {
                res = fetchAndHandle(subAction, resourceId, params);
            }
            break;
        case 7:
            if (cb != null) {
                // Sub action 7 needs no read: a null extra is written directly, asynchronously or
                // blocking depending on the binder.
                res = BundleBuilder.createResult(updateExtraAsync(subAction, resourceId, null, params));
            } else {
                res = commitExtra(subAction, resourceId, null);
            }
            break;
        }
        return res;
    }

    /**
     * An IOException from the blocking read ends the request with reason 8; the write's own
     * IOException is handled inside commitExtra.
     */
    private Bundle fetchAndHandle(int subAction, String resourceId, Bundle params) {
        ErrorBody errorBody = new ErrorBody();
        Bundle res = null;
        try {
            SvcResourceClient sr = getFshManager();
            // A null resData means the read failed, so the read error is returned and no query,
            // update or remove is done.
            ResourceInfo resData = sr.getResInfoSync(resourceId, null, errorBody);
            if (resData == null) {
                return buildOnError(subAction, resourceId, mapHttpStatus(errorBody.httpStatus),
                        errorBody.errorCode, errorBody.errorMessage);
            }
            String extra = resData != null ? extractFirstValue(resData) : null;
            switch (subAction) {
            case 0:
            case 1:
            case 2:
                res = handleQuery(false, subAction, resourceId, extra, params);
                break;
            case 3:
            case 4:
                res = handleUpdate(false, subAction, resourceId, extra, params);
                break;
            case 5:
            case 6:
                res = handleRemove(false, subAction, resourceId, extra, params);
                break;
            }
        } catch (IOException e) {
            Logger2.error("ActionRequestExtra", e.toString());
            res = buildOnError(subAction, resourceId, 8, -1, null);
        }
        return res;
    }

    /**
     * Drops each non-null requested key from the parsed map and writes what remains. Removing
     * every key makes toExtraString return null, so a null extra is written. On the callback path,
     * only a write that could not be started is reported here; the outcome of a started write
     * comes from the update listener.
     */
    Bundle handleRemove(boolean onCallback, int subAction, String resourceId, String extra, Bundle params) {
        String[] keys = params.getStringArray("arrayKey");
        Map<String, String> extraMap = parseExtraString(extra);
        if (keys != null) {
            for (String key : keys) {
                if (key != null) {
                    extraMap.remove(key);
                }
            }
        }
        String remainExtra = toExtraString(extraMap);
        if (onCallback) {
            if (!updateExtraAsync(subAction, resourceId, remainExtra, params)) {
                Bundle bundle = buildOnError(subAction, resourceId, 10, -1, null);
                sendCallback(params.getBinder("svcCb"), resourceId, bundle);
            }
            return null;
        }
        return commitExtra(subAction, resourceId, remainExtra);
    }

    /**
     * Merges the keys and values pairwise; keys beyond the length of values, and null keys, are
     * skipped. A key set to null or "" is stored but then dropped by toExtraString, so it
     * disappears from the written string. For example, stored "a:1" with keys [a, b] and values
     * ["", 2] writes "b:2".
     */
    Bundle handleUpdate(boolean onCallback, int subAction, String resourceId, String extra, Bundle params) {
        String[] keys = params.getStringArray("arrayKey");
        String[] values = params.getStringArray("arrayValue");
        Map<String, String> extraMap = parseExtraString(extra);
        if (keys != null && values != null) {
            for (int i = 0; i < keys.length; i++) {
                if (i < values.length && keys[i] != null) {
                    extraMap.put(keys[i], values[i]);
                }
            }
        }
        Bundle bundle = null;
        String updatedExtra = toExtraString(extraMap); // "k1:v1|k2:v2|k3:v3"
        // A joined string longer than 1000 characters is not written and gives reason 7.
        if (updatedExtra != null && updatedExtra.length() > 1000) {
            bundle = buildOnError(subAction, resourceId, 7, -1, null);
        } else {
            if (onCallback) {
                if (!updateExtraAsync(subAction, resourceId, updatedExtra, params)) {
                    bundle = buildOnError(subAction, resourceId, 10, -1, null);
                }
            } else {
                bundle = commitExtra(subAction, resourceId, updatedExtra);
            }
        }
        // Only errors are sent from here on the callback path; a started write reports its success
        // or failure through updateExtraAsync's listener.
        if (onCallback && bundle != null) {
            sendCallback(params.getBinder("svcCb"), resourceId, bundle);
        }
        return bundle;
    }

    /**
     * Returns whether updateResource accepted the request. The listener's onError method builds a
     * success response and its onFailure method an error response, and both send it to the
     * request's "svcCb" binder.
     */
    private boolean updateExtraAsync(int subAction, String resourceId, String extra, Bundle params) {
        return getFshManager().updateResource(resourceId, extra, new ErrorListener() {
            @Override
            public void onError(String resourceId) {
                Logger2.info("ActionRequestExtra", "updateExtraStringAsync onSuccess %s", Logger2.maskString(resourceId));
                IBinder callback = params.getBinder("svcCb");
                Bundle bundle = buildOnSuccess(subAction, resourceId, null, null);
                sendCallback(callback, resourceId, bundle);
            }

            @Override
            public void onFailure(String resourceId, int httpCode, long errorCode, String message) {
                Logger2.error("ActionRequestExtra", "updateExtraStringAsync onError %s %d %d %s",
                        Logger2.maskString(resourceId), httpCode, errorCode, message);
                IBinder callback = params.getBinder("svcCb");
                Bundle bundle = buildOnError(subAction, resourceId, mapHttpStatus(httpCode), errorCode, message);
                sendCallback(callback, resourceId, bundle);
            }
        });
    }

    /**
     * Runs the update call on the calling thread and counts it as success only when the raw HTTP
     * response is successful; otherwise the parsed error body and HTTP code are put into err. A
     * null resourceId sends nothing and returns an error built from the unfilled ErrorBody.
     */
    private Bundle commitExtra(int subAction, String resourceId, String extra) {
        ErrorBody err = new ErrorBody();
        try {
            SvcResourceClient sr = getFshManager();
            boolean success = false;
            if (resourceId != null) {
                Response<?> response = sr.requestUpdateRes(resourceId, extra).execute();
                if (response.raw().isSuccessful()) {
                    success = true;
                } else {
                    err.setError(sr.parseErrorBody(response.errorBody()), response.raw().code());
                }
            }
            return success ? buildOnSuccess(subAction, resourceId, null, null)
                    : buildOnError(subAction, resourceId, mapHttpStatus(err.httpStatus), err.errorCode, err.errorMessage);
        } catch (IOException e) {
            Logger2.error("ActionRequestExtra", e.toString());
        }
        // Reached only after an IOException, giving reason 8.
        return buildOnError(subAction, resourceId, 8, -1, null);
    }

    /**
     * Every async result of this handler is sent with code 8519940, together with the resource id.
     */
    void sendCallback(IBinder cb, String resourceId, Bundle bundle) {
        getBroadcaster().notifyClient(cb, resourceId, 8519940, bundle);
    }
}
