/*
 * Base for OkHttp callbacks that belong to one NetworkOperation. Subclasses implement the raw
 * onFailure and onResponse, then call onSuccess or onFailure(int, String). Those post onto the
 * stored Looper, where the outcome is logged and the dispatcher's listeners are told the result.
 * Before logging, response bodies for profile, enroll and register operations have secret JSON
 * fields replaced with "****" unless staging is allowed.
 */
package com.samsung.android.knox.sdk.kesw.server;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.knox.sdk.kesw.security.CloudMDMSecurity;
import com.samsung.android.knox.sdk.kesw.utilities.ChunkedLog;
import com.samsung.android.knox.sdk.kesw.utilities.LogDispatcher;
import com.samsung.android.knox.sdk.kesw.utilities.Utils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The looper picks the thread on which logging and listener calls run. The dispatcher is the
 * target of every result.
 */
public abstract class AsyncResponseCallback implements Callback {
    public Looper looper;
    public OperationDispatcher dispatcher;
    public NetworkOperation operation;

    /**
     * Notifies only when there is a body, or when the body is null and the status is 204. A null
     * body with any other status sends nothing to listeners. ServerConfig2.toReturnCode turns the
     * status into SUCCESS or FAILURE. The dispatcher is used without a null check here.
     */
    public static void dispatchResult(AsyncResponseCallback asyncResponseCallback, int statusCode, String messageBody) {
        if (messageBody == null && statusCode == 204) {
            asyncResponseCallback.dispatcher.notifyOperationResult(asyncResponseCallback.operation, ServerConfig2.toReturnCode(statusCode), statusCode);
        } else if (messageBody != null) {
            asyncResponseCallback.dispatcher.notifyOperationResult(asyncResponseCallback.operation, ServerConfig2.toReturnCode(statusCode), statusCode);
        }
    }

    public AsyncResponseCallback(NetworkOperation operation, OperationDispatcher dispatcher, Looper looper) {
        this.operation = operation;
        this.dispatcher = dispatcher;
        this.looper = looper;
    }

    @Override
    public abstract void onFailure(Request request, IOException iOException);

    @Override
    public abstract void onResponse(Response response);

    public final void onSuccess(int statusCode, String messageBody) {
        // A new Handler is made per call. This moves the work off the OkHttp callback thread onto
        // the looper's thread, so listeners are called there too.
        new Handler(this.looper).post(new Runnable() {
            @Override
            public final void run() {
                LogDispatcher.info("WKES:AsyncResponseCallback", operation.toString() + ":onSuccess - statusCode:" + statusCode);
                AsyncResponseCallback.logMaskedResponse(operation.toString(), messageBody);
                AsyncResponseCallback.dispatchResult(AsyncResponseCallback.this, statusCode, messageBody);
            }
        });
    }

    /**
     * onFinish runs right away on the calling thread, before the post, not inside the posted task.
     */
    public final void onFailure(int statusCode, String message) {
        CloudMDMSecurity.onFinish();
        final String str = message;
        new Handler(this.looper).post(new Runnable() {
            @Override
            public final void run() {
                LogDispatcher.error("WKES:AsyncResponseCallback", operation.toString() + ":onFailure - statusCode:" + statusCode);
                AsyncResponseCallback.logMaskedResponse(operation.toString(), str);
                // Whatever statusCode is passed, the result sent is FAILURE; the code travels only
                // as the HTTP status argument.
                if (dispatcher != null) {
                    dispatcher.notifyOperationResult(operation, NetworkOperation.ReturnCode.FAILURE, statusCode);
                }
            }
        });
    }

    /**
     * Masks the JSON object in place: nonce, auk, each element's bulkEnrollment.enterprise, and
     * every entry of each management.agents[i].signatures. An exception, for example an elements
     * entry that is not an object, is logged and ends masking at that point.
     */
    private static void maskSensitiveFields(JSONObject profileMessageObj) {
        try {
            if (profileMessageObj.has("nonce")) {
                profileMessageObj.put("nonce", "****");
            }
            if (profileMessageObj.has("auk")) {
                profileMessageObj.put("auk", "****");
            }
            if (profileMessageObj.has("elements")) {
                JSONArray elements = profileMessageObj.getJSONArray("elements");
                int length = elements.length();
                for (int j = 0; j < length; j++) {
                    JSONObject element = elements.getJSONObject(j);
                    // An element without bulkEnrollment or management is skipped for that part
                    // and the masking goes on.
                    JSONObject bulkEnrollment = element.optJSONObject("bulkEnrollment");
                    // optJSONObject returns null for a missing key or a non-object value, so such
                    // elements skip this part without throwing.
                    if (bulkEnrollment != null && bulkEnrollment.has("enterprise")) {
                        bulkEnrollment.put("enterprise", "****");
                    }
                    JSONObject management = element.optJSONObject("management");
                    if (management != null && management.has("agents")) {
                        JSONArray agents = management.getJSONArray("agents");
                        int agentCount = agents.length();
                        for (int i = 0; i < agentCount; i++) {
                            JSONObject agent = agents.getJSONObject(i);
                            if (agent.has("signatures")) {
                                JSONArray signatures = agent.getJSONArray("signatures");
                                int signLength = signatures.length();
                                // put(index, value) overwrites each entry, so the array keeps its
                                // length but loses its contents.
                                for (int x = 0; x < signLength; x++) {
                                    signatures.put(x, "****");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e2) {
            LogDispatcher.errorWithThrowable("WKES:AsyncResponseCallback", e2.getMessage(), e2);
        }
    }

    /**
     * Enroll and register replies use a single management.agent object, not the agents array of
     * the profile reply. Each of its signatures and each licenses entry becomes "****". An
     * exception is logged and stops the masking there.
     */
    private static void maskManagementFields(JSONObject profileMessageObj) {
        JSONObject management;
        JSONArray jSONArray;
        try {
            if (profileMessageObj.has("management") && (management = profileMessageObj.getJSONObject("management")).has("agent")) {
                JSONObject agent = management.getJSONObject("agent");
                if (agent.has("signatures")) {
                    JSONArray signatures = agent.getJSONArray("signatures");
                    int signLength = signatures.length();
                    for (int j = 0; j < signLength; j++) {
                        signatures.put(j, "****");
                    }
                }
            }
            if (profileMessageObj.has("licenses")) {
                jSONArray = profileMessageObj.getJSONArray("licenses");
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    jSONArray.put(i, "****");
                }
            }
        } catch (Throwable e3) {
            LogDispatcher.errorWithThrowable("WKES:AsyncResponseCallback", e3.getMessage(), e3);
        }
    }

    /**
     * The body must parse as a JSON object. Otherwise parsing throws, the exception is logged, and
     * the body itself is not printed. Operations other than the three masked ones are logged
     * unchanged.
     */
    public static void logMaskedResponse(String operationName, String message) {
        try {
            JSONObject profileMessageObj = new JSONObject(message);
            if (operationName.equals(NetworkOperation.GET_PROFILE.toString())) {
                // Masking is skipped when staging is allowed, so in that mode the full body,
                // secrets included, reaches the verbose log.
                if (!Utils.isStagingAllowed()) {
                    maskSensitiveFields(profileMessageObj);
                }
            } else if ((operationName.equals(NetworkOperation.ENROLL_DEVICE.toString()) || operationName.equals(NetworkOperation.REGISTER_DEVICE.toString())) && !Utils.isStagingAllowed()) {
                maskManagementFields(profileMessageObj);
            }
            ChunkedLog.verboseChunked("WKES:AsyncResponseCallback", "message: " + profileMessageObj.toString());
        } catch (Throwable e) {
            LogDispatcher.errorWithThrowable("WKES:AsyncResponseCallback", e.getMessage(), e);
        }
    }
}
