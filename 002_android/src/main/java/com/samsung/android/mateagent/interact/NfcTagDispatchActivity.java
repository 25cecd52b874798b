/*
 * Activity started by an NDEF-discovered NFC intent. It authenticates the tag, parses the tag's
 * URI payload into MateData, and hands a valid accessory to the shared AccessoryEventManager as an
 * NFC type B accessory. Both onCreate and onNewIntent route through dispatchIntent, which calls
 * getData for the payload. On success the activity finishes. When reading or parsing fails, a
 * non-cancelable guide dialog is shown if the intent URI has the matching path segment, and
 * otherwise the activity finishes. Static helpers switch the activity component on or off, and a
 * disabled component is not started by the system.
 */
package com.samsung.android.mateagent.interact;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.interact.authenticator.NfcAuthenticator;
import com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.service.client.DispatchedAccessoryRegistry;
import com.samsung.android.matecommon.service.client.SecureStore;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.StringUtil;

import java.io.IOException;
import java.util.List;

public class NfcTagDispatchActivity extends AppCompatActivity {
    private MediaPlayer mediaPlayer;
    /**
     * The intent that getData and isBudsTag read. It is assigned before each call to
     * dispatchIntent.
     */
    private Intent currentIntent;
    /**
     * Kept so that onNewIntent can dismiss a dialog still showing from the previous tag before
     * handling the next one.
     */
    private AlertDialog guideDialog;

    private final SecureStore fakeModeHelper = DispatchedAccessoryRegistry.getInstance();
    /**
     * Compared with a case-sensitive equals against each path segment in isBudsTag.
     */
    private final String accBudsPath = "acc_buds";

    /**
     * Returns the tag's URI payload, or null. An authentication result of 1 yields the payload
     * only when the tag response is exactly 23 bytes with 0x01 at index 21 and uriData is
     * non-empty. Result codes 90, 11 and all others are logged and give null. The declared
     * exceptions propagate to dispatchIntent, which catches any Throwable and treats it as missing
     * data.
     */
    private byte[] getData() throws IOException, IllegalStateException {

        String fakeData = currentIntent.getStringExtra("paramStr0");
        if (!TextUtils.isEmpty(fakeData) && fakeModeHelper != null) {
            if (fakeModeHelper.getParamInt() >= 3 && fakeModeHelper.applyString(fakeData)) {
                Logger2.verbose("NfcTagDispatchActivity", "fake mode: " + Logger2.mask(fakeData));
                return currentIntent.getByteArrayExtra("paramByteA0");
            }
        }

        NfcAuthenticator authenticator = new NfcAuthenticator(new Logger());

        int result = authenticator.authenticate(currentIntent);
        switch (result) {
            case 1: {
                // The length test runs before index 21 is read, so a shorter array is never
                // indexed. Example: a 23-byte response with tagResponse[21] == 0x01 and non-empty
                // uriData returns that payload. A 22-byte response, or 0x00 at index 21, falls
                // through to "no uri data" and a null result.
                boolean hasUriData = authenticator.tagResponse != null && authenticator.tagResponse.length == 23 &&
                        0x01 == authenticator.tagResponse[21] &&
                        authenticator.uriData != null && authenticator.uriData.length != 0;

                if (hasUriData) {
                    byte[] uriDataByteArray = authenticator.uriData;
                    Logger2.verbose("NfcTagDispatchActivity", "uriData %s:%d", uriDataByteArray != null ? Logger2.mask(StringUtil.bytesToHex(uriDataByteArray)) : null,
                            uriDataByteArray != null ? uriDataByteArray.length : -1);
                    return uriDataByteArray;
                }
                Logger2.error("NfcTagDispatchActivity", "no uri data");
                break;
            }

            case 90: {
                Logger2.error("NfcTagDispatchActivity", "auth is failed");
                break;
            }

            case 11: {
                Logger2.error("NfcTagDispatchActivity", "tag lost error");
                break;
            }

            default: {
                Logger2.error("NfcTagDispatchActivity", "not authenticated");
                break;
            }
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException ise) {
            // orientation request may be rejected; ignored
        }

        // currentIntent must be set before dispatchIntent runs, because the helpers that
        // dispatchIntent calls read it.
        currentIntent = getIntent();
        dispatchIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        currentIntent = getIntent();

        // A dialog left over from the previous tag is dismissed so the new dispatch starts with
        // none on screen. If this dispatch fails as well, a fresh dialog replaces the reference.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }

        dispatchIntent();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (guideDialog != null && guideDialog.isShowing() && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (guideDialog != null && guideDialog.isShowing() && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * An accessory is accepted only when it has a serial number and tag data, its length (read as
     * the rssi here) strictly above zero. A length of 0 is rejected.
     */
    private static boolean isValidInternalState(int internalStateRssiValue, String internalStateSerialNumberValue) {
        return (internalStateSerialNumberValue != null && internalStateRssiValue > 0);
    }

    /**
     * Only NDEF_DISCOVERED intents are handled. Any other intent is logged and the activity is
     * left open without calling finish().
     */
    private void dispatchIntent() {
        Logger2.verbose("NfcTagDispatchActivity", "dispatchIntent");

        if (currentIntent != null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(currentIntent.getAction())) {
            MateData mateData = null;
            byte[] uriData = null;

            // Any Throwable from reading the tag is swallowed here, so it looks like missing data
            // and goes down the failure path.
            try {
                uriData = getData();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // success starts at 1 and drops to 0 on missing data or an unparseable payload. Its
            // value then chooses between the guide dialog and finish().
            int success = 1;

            // (1) no uri data or empty uri data
            if (uriData == null || uriData.length == 0) {
                Logger2.error("NfcTagDispatchActivity", "failed to get uri data");
                success = 0;
            }
            // (2) has uri data
            else {
                // Unlike BleReceiver, this path uses MateData.parse rather than parseUnchecked,
                // and it checks only isValidServiceId, without the set D and set E rules.
                mateData = MateData.parse(uriData, null, System.currentTimeMillis());

                if (mateData == null || !MateData.isValidServiceId(mateData.mServiceId)) {
                    Logger2.error("NfcTagDispatchActivity", "invalid format");
                    success = 0;
                } else {
                    // AccessoryData is built with true as its second argument. Its internal state
                    // supplies the data length and serial number checked next.
                    AccessoryData accessoryData = new AccessoryData(mateData, true);

                    int rssi = AccessoryData.InternalState.getDataLength(accessoryData.internalState);
                    String serialNumber = AccessoryData.InternalState.getSerialNumber(accessoryData.internalState);

                    // This return skips both the guide dialog and finish(), even though success is
                    // still 1.
                    if (!isValidInternalState(rssi, serialNumber)) {
                        Logger2.error("NfcTagDispatchActivity", "Invalid Accessory");
                        return;
                    }

                    // NFC type B accessory events carry the parsed MateData and null as the third
                    // argument.
                    AccessoryEventManager.AccessoryEventManagerHolder.INSTANCE.dispatchAccessoryEvent(
                            AccessoryEventManager.AccessoryType.NFCB_ACC_TYPE, mateData, null);
                    Logger2.verbose("NfcTagDispatchActivity", "dispatchIntent finished\n%s", mateData);
                }
            }

            // Show guide dialog only if dispatch failed and if this NFC Tag is a Galaxy Buds
            if (success == 0 && isBudsTag()) {
                // The dialog is created only after a failure whose intent URI has the matching
                // segment. A failure without that segment finishes immediately, as does a
                // successful dispatch.
                guideDialog = createGuideDialog();
                Logger2.debug("NfcTagDispatchActivity", "NFC tagging guide dialog show");
                guideDialog.show();
            } else {
                finish();
            }
        } else {
            Logger2.info("NfcTagDispatchActivity", "wrong intent");
        }
    }

    /**
     * Returns true if a path segment of the intent data names the Galaxy Buds tag.
     */
    private boolean isBudsTag() {
        // Example: a URI with path /x/acc_buds/y returns true at the second segment. A URI with
        // acc_Buds or with no path gives false, and a null data URI logs and returns false.
        List<String> segments;
        boolean isBds = false;
        Uri intentData = currentIntent.getData();
        if (intentData != null) {
            segments = intentData.getPathSegments();
            for (String segment : segments) {
                Logger2.debug("NfcTagDispatchActivity", "Path : " + segment);
                if (segment.equals(accBudsPath)) {
                    Logger2.debug("NfcTagDispatchActivity", "Galaxy Buds founded");
                    isBds = true;
                    break;
                }
            }

            if (!isBds) {
                Logger2.debug("NfcTagDispatchActivity", "This device is not pre-defined device.");
            }
        } else {
            Logger2.debug("NfcTagDispatchActivity", "getData() is null");
        }

        return isBds;
    }

    /**
     * Sets the state without first checking the current one, unlike BleReceiver.enableIfTrusted.
     * DONT_KILL_APP keeps the process alive while the component state changes.
     */
    public static void enableNfcDispatch(Context context) {
        Logger2.debug("NfcTagDispatchActivity", "setEnableNfcTagDispatchActivity");
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(
                "com.samsung.android.mateagent", NfcTagDispatchActivity.class.getName());
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void disableNfcDispatch(Context context) {
        Logger2.debug("NfcTagDispatchActivity", "setDisableNfcTagDispatchActivity");
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(
                "com.samsung.android.mateagent", NfcTagDispatchActivity.class.getName());
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Inflates the guide layout and loads the tagging drawable through Glide into its image view.
     * It builds a dialog that setCancelable(false) keeps open on back press or an outside touch,
     * so the neutral button is the way to close it.
     */
    private AlertDialog createGuideDialog() {
        LinearLayout guideDialogLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.nfc_tagging_guide_dialog, null);

        ImageView animationImage = guideDialogLayout.findViewById(R.id.iv_nfc_tagging_guide_animation);
        Drawable drawable = getResources().getDrawable(R.drawable.buds_phone_tagging, null);
        Glide.with(this)
                .load(drawable)
                .into(animationImage);

        return new AlertDialog.Builder(this)
                .setView(guideDialogLayout)
                .setNeutralButton(R.string.ok, this::onGuideDialogButtonClicked)
                .setCancelable(false)
                .create();
    }

    /**
     * Closing through the button finishes the whole activity, not just the dialog.
     */
    private void onGuideDialogButtonClicked(DialogInterface dialog, int button) {
        finish();
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }
}
