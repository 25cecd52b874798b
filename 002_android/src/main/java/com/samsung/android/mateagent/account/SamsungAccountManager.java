/*
 * Serializes access token requests to an external account service through a FIFO queue whose head
 * is the one request in flight. requestAccessToken enqueues and binds the service only when the
 * queue was empty. onServiceConnected then runs processRequest, which registers mSaCallback to get
 * regCode, sends the head request and arms a Timer. The service's answer through mSaCallback.a and
 * the timer's expiry are both handled on the main thread, and both end in closeRequests.
 * closeRequests clears the timer and registration, dequeues the head, and then either starts the
 * next request or unbinds and resets the token fields.
 */
package com.samsung.android.mateagent.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.LinkedList;
import java.util.Optional;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public final class SamsungAccountManager {
    /**
     * Set when the service connects and cleared on disconnect or unbind; processRequest treats
     * null as a failed request.
     */
    com.a.a.a.b saService;
    /**
     * Timeout timer for the in-flight head request; closeRequests cancels and nulls it before
     * dequeuing.
     */
    private Timer mTimer = null;
    /**
     * Non-null while mSaCallback is registered for the current head; registerSaServiceCallback
     * will not register again while it is set, so closeRequests must clear it.
     */
    String regCode = null;
    /**
     * The token fields come from the last successful response and last only until the queue
     * drains, when closeRequests resets all four.
     */
    public String accessToken = null;
    public long tokenExpiryMillis = 0L;
    public String authServerUrl = null;
    public String cc = null;
    /**
     * Held around the size check with offer and around poll with its size check, so only one
     * caller sees an empty queue and starts the bind.
     */
    private final Object queueLock = new Object();
    /**
     * Post-increment gives the first request id 0; handleResponse compares this id with the one
     * the service reports back.
     */
    private int requestCounter;

    private Logger mLogUtil;
    private static final String TAG = "SamsungAccountManager";
    /**
     * Taken once when the singleton is built; used to bind and unbind the service.
     */
    public Context mContext = AppContextHolder.getContext();

    /**
     * The head entry is the request being served, and it stays queued until closeRequests polls
     * it.
     */
    Queue<SAUtil.RequestData> requestQueue = new LinkedList<>();
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug(TAG, "onServiceConnected SA service connected");
            // The wrapped binder is stored, then the head is served at once; if that fails,
            // closeRequests drops the head and moves on to the next one.
            saService = com.a.a.a.b.a.k(service);
            if (!processRequest()) {
                closeRequests();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(TAG, "onServiceDisconnected SA service disconnected");
            // closeRequests calls aF on saService whenever regCode is set, so both are cleared
            // together here.
            regCode = null;
            saService = null;
        }
    };

    /**
     * Runs on the main thread with the head captured when the callback fired. A null head or an id
     * that differs from requestId ends the head request without notifying any callback.
     */
    private void handleResponse(final SAUtil.RequestData requestData, final int requestId, boolean isSuccess, Bundle bundle) {
        if (requestData == null || requestData.requestId != requestId) {
            closeRequests();
            return;
        }
        Logger.debug(TAG, "handleAccessTokenResponse:isSuccess = " + isSuccess);
        if (isSuccess) {
            if (!Logger.isProductBuild()) {
                Logger.debug(TAG, "handleAccessTokenResponse:bundle = " + Logger.mask(bundleToString(bundle)));
            }
            accessToken = bundle.getString("access_token");
            String tokenExpiry = bundle.getString("expired_access_token");
            // The expiry text is parsed as an int count of milliseconds added to the current time;
            // "3600000" read at time T gives T+3600000, and unparsable text adds 0.
            if (!com.google.common.base.Strings.isNullOrEmpty(tokenExpiry)) {
                int expireDuration = Optional.ofNullable(tokenExpiry).map(com.google.common.primitives.Ints::tryParse).orElse(0);
                tokenExpiryMillis = System.currentTimeMillis() + expireDuration;
            }
            authServerUrl = bundle.getString("auth_server_url");
            cc = bundle.getString("cc");
            // TokenInfo is built from the fields just stored, so a key missing from the bundle
            // yields a null member.
            if (requestData.callback != null) {
                requestData.callback.onSuccess(new TokenInfo(
                        accessToken,
                        authServerUrl,
                        cc));
            }
        } else {
            String errMsg = String.format("Failed to get AccessToken, resultCode: %s, resultMsg: %s ",
                    bundle.getString("error_code"), bundle.getString("error_message"));
            Logger.error(TAG, "handleAccessTokenResponse : err message = " + errMsg);
            // The same error text is shown to the user as a toast as well as logged.
            ToastUtil.show(errMsg);
            if (requestData.callback != null) {
                requestData.callback.onFailure();
            }
        }
        // Reached on both branches, so the next queued request starts or the service is released.
        closeRequests();
    }

    /**
     * Only method a acts on its result; every other override only logs the current head.
     */
    private com.a.a.a.a mSaCallback = new com.a.a.a.a.a_2() {
        @Override
        public void a(int requestId, boolean isSuccess, Bundle bundle) {
            // The head is read on the calling thread before posting; handleResponse then checks it
            // against requestId.
            SAUtil.RequestData requestData = requestQueue.peek();
            Logger.debug(TAG, "mSaCallback.onReceiveAccessToken [isSuccess]" + isSuccess + "[requestID]" + requestId + ", [RequestData]" + requestData);
            // Posting onto the main looper runs this on the same thread as the timeout task, so
            // the two never interleave.
            new Handler(Looper.getMainLooper()).post(() ->
                handleResponse(requestData, requestId, isSuccess, bundle)
            );
        }

        @Override
        public void d(int requestId, boolean isSuccess, Bundle bundle) {
            SAUtil.RequestData requestData = requestQueue.peek();
            Logger.debug(TAG, "mSaCallback.onReceiveAuthCode [requestID]" + requestId + ", [RequestData]" + requestData);
        }

        @Override
        public void b(int requestId, boolean isSuccess, Bundle bundle) {
            SAUtil.RequestData requestData = requestQueue.peek();
            Logger.debug(TAG, "mSaCallback.onReceiveChecklistValidation [requestID]" + requestId + ", [RequestData]" + requestData);
        }

        @Override
        public void c(int requestId, boolean isSuccess, Bundle bundle) {
            SAUtil.RequestData requestData = requestQueue.peek();
            Logger.debug(TAG, "mSaCallback.onReceiveDisclaimerAgreement [requestID]" + requestId + ", [RequestData]" + requestData);
        }

        @Override
        public void e(int requestId, boolean isSuccess, Bundle bundle) {
            SAUtil.RequestData requestData = requestQueue.peek();
            Logger.debug(TAG, "mSaCallback.onReceiveSCloudAccessToken [requestID]" + requestId + ", [RequestData]" + requestData);
        }

        @Override
        public void f(int requestId, boolean isSuccess, Bundle bundle) {
            SAUtil.RequestData requestData = requestQueue.peek();
            Logger.debug(TAG, "mSaCallback.onReceivePasswordConfirmation [requestID]" + requestId + ", [RequestData]" + requestData);
        }

        @Override
        public void g(int requestId, boolean isSuccess, Bundle bundle) throws RemoteException {
            SAUtil.RequestData requestData = requestQueue.peek();
            Logger.debug(TAG, "mSaCallback.onReceiveRLControlFMM [requestID]" + requestId + ", [RequestData]" + requestData);
        }

        @Override
        public void h(int requestId, boolean isSuccess, Bundle bundle) throws RemoteException {
            SAUtil.RequestData requestData = requestQueue.peek();
            Logger.debug(TAG, "mSaCallback.onReceiveRubinRequest [requestID]" + requestId + ", [RequestData]" + requestData);
        }
    };

    public static final class InstanceHolder {
        /**
         * JVM class initialization builds the instance on first access to InstanceHolder.instance.
         */
        public static final SamsungAccountManager instance = new SamsungAccountManager();
    }

    private SamsungAccountManager() {
        if (mLogUtil == null) {
            mLogUtil = new Logger();
        }
    }

    /**
     * Returns true when this call found the queue empty and started the bind, even if binding then
     * fails and the callback has already had onFailure. It returns false when the request waits
     * behind another; closeRequests runs it later.
     */
    public boolean requestAccessToken(AccessTokenCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("scope", "galaxystore.openapi");
        bundle.putStringArray("additional", new String[] {"cc", "access_token_expires_in", "auth_server_url"});
        // The 120000 argument matches the value the constructor sets regardless.
        SAUtil.RequestData requestData = new SAUtil.RequestData(
                requestCounter++, SAUtil.RequestType.ACCESS_TOKEN, callback, SAUtil.APP_KEY, SAUtil.APP_KEY, bundle, 120 * 1000L);

        synchronized (queueLock) {
            int queueSize = requestQueue.size();
            Logger.info(TAG, "request Queue size:" + queueSize + ", requestData: " + requestData);
            requestQueue.offer(requestData);
            // queueSize was read before offer, so 0 means this request is now the sole head.
            if (queueSize == 0) {
                Logger.info(TAG, "request Queue is empty. need to bind sa service.");
                bindSaService();
                return true;
            } else {
                Logger.info(TAG, "request is already processing");
                return false;
            }
        }
    }

    private void bindSaService() {
        Logger.verbose(TAG, "bindSaService is called");
        Intent i = new Intent();
        i.setAction("com.msc.action.samsungaccount.REQUEST_SERVICE");
        i.setClassName("com.osp.app.signin", "com.msc.sa.service.RequestService");

        // On bind failure the head gets onFailure and closeRequests dequeues it. Any requests
        // queued meanwhile then fail one by one through processRequest, since saService stays
        // null.
        if (!mContext.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Logger.error(TAG, "bindSaService failed");
            SAUtil.RequestData requestData = requestQueue.peek();
            if (requestData != null && requestData.callback != null) {
                requestData.callback.onFailure();
            }
            closeRequests();
        }
    }

    /**
     * Returns false at once if regCode is already set. Otherwise it calls a with the head's
     * credentials, retries once on null, and keeps a non-null result in regCode; a RemoteException
     * gives false.
     */
    private boolean registerSaServiceCallback() {
        SAUtil.RequestData requestData = requestQueue.peek();
        Logger.info(TAG, "registerSaServiceCallback RequestData: " + requestData);
        if (regCode != null) {
            Logger.info(TAG, "registerSaServiceCallback already registered, regCode: " + regCode);
            return false;
        }
        try {
            regCode = saService.a(requestData.clientId, requestData.clientSecret, "com.samsung.android.mateagent", mSaCallback);
            if (regCode == null) {
                Logger.debug(TAG, "registerSaServiceCallback failed, trying again...");
                regCode = saService.a(requestData.clientId, requestData.clientSecret, "com.samsung.android.mateagent", mSaCallback);
            }

            if (regCode == null) {
                Logger.error(TAG, "registerSaServiceCallback failed, return null");
                return false;
            }
            Logger.info(TAG, "registerSaServiceCallback success, regCode: " + regCode);
            return true;
        } catch (RemoteException e) {
            String errMsg = "registerSaServiceCallback failed: " + e.getLocalizedMessage();
            Logger.error(TAG, errMsg);
            return false;
        }
    }

    /**
     * Joins every key and value into one log string, and a null bundle yields null.
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        return string + " }Bundle";
    }

    /**
     * Serves the current head and returns whether the send succeeded. On false, the head's
     * callback has already had onFailure, and the caller must call closeRequests to dequeue it.
     */
    boolean processRequest() {
        SAUtil.RequestData requestData = requestQueue.peek();
        Logger.info(TAG, "processRequest:RequestData: " + requestData);
        boolean ret = true;
        if (saService == null) {
            Logger.error(TAG, "processRequest:mSaService is null");
            ret = false;
        } else if (!registerSaServiceCallback()) {
            Logger.error(TAG, "processRequest:registerSaServiceCallback is failed");
            ret = false;
        }

        try {
            if (saService != null) {
                // When saService is set, this send runs whatever registration returned, and its
                // result replaces ret.
                ret = saService.a(requestData.requestId, regCode, requestData.mBundle);
                if (ret) {
                    Logger.debug(TAG, "processRequest:requestAccessToken is succeed");

                    // The timer reports onFailure on the main thread and then dequeues the request
                    // through closeRequests.
                    mTimer = new Timer();
                    try {
                        // reports a failure if no response arrives before the timeout
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    // The identity check skips the failure if this request is no
                                    // longer the head, for example after handleResponse already
                                    // dequeued it.
                                    if (requestQueue.peek() != requestData) {
                                        return;
                                    }
                                    if (requestData.callback != null) {
                                        requestData.callback.onFailure();
                                    }
                                    closeRequests();
                                });
                            }
                        }, requestData.timeoutMillis);
                    } catch (IllegalStateException e) {
                        Logger.error(TAG, "processRequest:exception " + e.getLocalizedMessage());
                    }
                } else {
                    Logger.error(TAG, "processRequest:requestAccessToken is failed");
                    ret = false;
                }
            }
        } catch (RemoteException e) {
            Logger.error(TAG, "processRequest:requestAccessToken is failed");
            ret = false;
        }

        // All failure paths meet here, so processRequest itself reports onFailure and callers only
        // dequeue.
        if (!ret) {
            Logger.debug(TAG, "processRequest:ret = false");
            if (requestData.callback != null) {
                requestData.callback.onFailure();
            }
        }
        return ret;
    }

    /**
     * Each pass clears the timer and registration and polls the head. It then unbinds and resets
     * token state if nothing remains, or else loops while processRequest fails on the new head.
     * For example, with [r1, r2], polling r1 leaves size 1, so r2 is served; when r2 later ends,
     * size 0 unbinds.
     */
    void closeRequests() {
        do {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }

            if (regCode != null) {
                try {
                    // The boolean returned by aF is only logged; a RemoteException is logged too,
                    // and regCode is cleared either way.
                    boolean ret = saService.aF(regCode);
                    Logger.info(TAG, "unregisterSaServiceCallback success: " + ret);
                } catch (RemoteException e) {
                    String errMsg = "unregisterSaServiceCallback failed: " + e.getLocalizedMessage();
                    Logger.error(TAG, errMsg);
                }
                regCode = null;
            }

            synchronized (queueLock) {
                SAUtil.RequestData pollData = requestQueue.poll();
                int queueSize = requestQueue.size();
                Logger.info(TAG, "closeRequests Remained queue size:" + queueSize + ", polled data:" + pollData);
                // pollData is null only when the queue was already empty, and then it is handled
                // like a drained queue.
                if (queueSize == 0 || pollData == null) {
                    // 더 이상 처리할 요청이 없으므로 SA service를 unbind하고 변수 초기화
                    Logger.verbose(TAG, "unbindSaService is called");
                    // Unbinding happens only while saService is set; the connection callback
                    // clears it on disconnect.
                    if (saService != null) {
                        mContext.unbindService(serviceConnection);
                        saService = null;
                    }
                    regCode = null;
                    // Token values are cleared once the queue empties, so readers see them only
                    // while requests remain.
                    accessToken = null;
                    tokenExpiryMillis = 0L;
                    authServerUrl = null;
                    cc = null;
                    break;
                }
            }
        } while (!processRequest());
    }
}
