/*
 * Handles a scanned code link: the activity reads the URL from its launching intent, checks
 * network availability, and asks a FriendsIdLoader to resolve the URL to an id string. A valid id
 * is turned into an accessory event. dispatchIntent only schedules handleQrUrl 200 ms later on the
 * main looper. The activity finishes on an intent without a URL, on a network error, and after
 * either loader callback. onDestroy disposes the loader's pending subscription so its callbacks
 * stop once the activity is gone.
 */
package com.samsung.android.mateagent.interact.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.http.HttpErrorPopupLauncher;
import com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager;
import com.samsung.android.mateagent.interact.friends.FriendsIdLoader;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.StringUtil;

public class QRCodeActivity extends Activity {
    private static final String TAG = QRCodeActivity.class.getSimpleName();

    FriendsIdLoader friendIdRequester;

    /**
     * The id is a hex string whose decoded bytes are parsed with the current time as timestamp.
     * The result is dispatched only if it parses, has a valid service id, and yields an accessory
     * with a serial number and a service id above zero. Every path ends in finish.
     */
    private void onFriendIdReceived(String friendId) {
        Logger2.debug(TAG, "getFriendsIDByServer is succeed");
        if (com.google.common.base.Strings.isNullOrEmpty(friendId)) {
            Logger2.error(TAG, "getFriendsIDByServer is failed");
        } else {
            MateData data = MateData.parse(StringUtil.hexToBytes(friendId), null, System.currentTimeMillis());
            if (data == null || !MateData.isValidServiceId(data.mServiceId)) {
                Logger2.error(TAG, "invalid format");
            } else {
                AccessoryData accessoryData = new AccessoryData(data, true);
                boolean isValidAccessory = false;

                int accessoryId = AccessoryData.InternalState.getServiceId(accessoryData.internalState);
                if (AccessoryData.InternalState.getSerialNumber(accessoryData.internalState) != null && accessoryId > 0) {
                    isValidAccessory = true;
                }

                if (!isValidAccessory) {
                    Logger2.error(TAG, "Invalid Accessory");
                } else {
                    AccessoryEventManager.AccessoryEventManagerHolder.INSTANCE.dispatchAccessoryEvent(AccessoryEventManager.AccessoryType.NFCB_ACC_TYPE, data, null);
                }
            }
        }
        finish();
    }

    private void onFriendIdFailed(Throwable e) {
        Logger2.error(TAG, "getFriendsIDByServer is failed");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the orientation request throws IllegalStateException, the activity continues
            // without the portrait lock.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
            // Ignored.
        }

        boolean ret = false;
        try {
            ret = dispatchIntent();
            Logger2.info(TAG, "ret = " + ret);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger2.error(TAG, "dispatchIntent exception = " + e.getLocalizedMessage());
        }
        // A false result means nothing was scheduled, so nothing else would close the activity.
        if (!ret) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because dispatchIntent reads getIntent, which otherwise still
        // returns the first intent.
        setIntent(intent);
        try {
            dispatchIntent();
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger2.error(TAG, "dispatchIntent exception = " + e.getLocalizedMessage());
        } finally {
            // finish runs in the finally block whatever dispatchIntent did; it does not cancel a
            // handleQrUrl call that was already posted.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.debug(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.debug(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debug(TAG, "onDestroy");

        if (friendIdRequester != null && friendIdRequester.subscription != null) {
            if (!friendIdRequester.subscription.isDisposed()) {
                friendIdRequester.subscription.dispose();
            }
            // Nulling the reference makes a later check skip the already disposed subscription.
            friendIdRequester.subscription = null;
        }
    }

    private boolean dispatchIntent() throws ArrayIndexOutOfBoundsException {
        Intent intent = getIntent();
        String url = intent.getDataString();
        if (url != null) {
            // The lambda captures the URL, so the delayed call uses the value read now even if the
            // intent is replaced before it runs.
            new Handler(getMainLooper()).postDelayed(() -> handleQrUrl(url), 200);
            return true;
        } else {
            Logger2.error(TAG, "url is null");
            return false;
        }
    }

    private void handleQrUrl(String url) {
        Context context = AppContextHolder.getContext();
        if (!ConnectivityUtil.isConnected(context)) {
            Logger2.error(TAG, "no network");
            HttpErrorPopupLauncher.showDialog2(context, 0, null);
            finish();
            return;
        }
        // Wi-Fi-only mode blocks the request on mobile data, showing dialog code 4 instead of the
        // code 0 used when there is no connection; neither case starts a request.
        if (SettingPreferenceUtil.isWifiOnly() && !ConnectivityUtil.isWifiConnected(context)) {
            Logger2.error(TAG, "network is unavailable, wifi only mode");
            HttpErrorPopupLauncher.showDialog2(context, 4, null);
            finish();
        } else {
            // The loader is created on the first call and reused afterwards, keeping the URL it
            // was built with.
            if (friendIdRequester == null) {
                friendIdRequester = new FriendsIdLoader(new Logger(), url);
            }
            friendIdRequester.requestFriendsId(context, this::onFriendIdReceived, this::onFriendIdFailed);
        }
    }
}
