/*
 * Shows a legal-update agreement screen, and only on devices where DeviceInfo2.isSpecialMode is
 * true; other devices close the task at once. The screen enables Agree only after the cross-border
 * data transfer box is ticked. Agreeing needs a network connection: it records the agreement and
 * version, enables mFsMgr, clears the legal notification and schedules a server job. Disagreeing
 * opens an uninstall dialog that lists registered services and starts RemoveService, showing a
 * progress dialog until onServiceRemoved finishes the task. onPause reposts the legal update
 * notification when the user leaves without deciding, and legalDisagreed and serviceRemoved
 * suppress that.
 */
package com.samsung.android.mateagent.setting.legal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.bus.BusManager;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.SetupMediator;
import com.samsung.android.mateagent.scheduled.server.ServerRequestScheduler;
import com.samsung.android.mateagent.setup.remove.RemoveService;
import com.samsung.android.mateagent.widgets.ErasingDialog;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;
import com.samsung.android.sdk.friends.FsListener;
import com.samsung.android.sdk.friends.FsManager;

import java.util.ArrayList;
import java.util.List;

public class UpdateLegalActivity extends Activity implements View.OnClickListener, SetupMediator {
    private static final String TAG = "UpdateLegalActivity";
    /**
     * Bundle key that carries the checkbox state across recreation, written in onSaveInstanceState
     * and read in onCreate.
     */
    public static final String KEY_CHECKBOX_CROSS_BORDER = "checkboxCrossBorder";

    private TextView crossBorderDetailsView;
    private CheckBox crossBorderCheckBox;
    private TextView crossBorderAcceptText;
    private LinearLayout agreementButtonLayout;
    private Button agreeButton;
    private ErasingDialog progressDialog;
    /**
     * Set once the user confirms uninstall while online, so onPause stops reposting the legal
     * notification.
     */
    private boolean legalDisagreed;
    private DatabaseManager dbManager;
    /**
     * Set by onServiceRemoved, which also stops onPause from reposting the notification, and
     * cleared again in onDestroy.
     */
    private boolean serviceRemoved;
    private boolean chinaModel;
    /**
     * Stays null until onCreate, and onError sets it back to null, so every later use checks for
     * null first.
     */
    FsManager mFsMgr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chinaModel = DeviceInfo2.isSpecialMode(this);
        // On other devices nothing is inflated or registered, and the method returns before any
        // view field is assigned.
        if(!chinaModel) {
            Logger2.e(TAG, "Only china model legal is changed");
            finishTask();
            return;
        }

        setContentView(R.layout.layout_setting_update_legal_info);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(AppNameUtil.getAppName(this));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        dbManager = DbManagerProvider.getDbManager(this.getApplicationContext());
        // The listener callbacks only log, except onError, which drops the manager so the Agree
        // path skips setEnabled.
        mFsMgr = FsManager.create(getApplicationContext(), 2, null,
                new FsListener() {
            @Override
            public void onInitialized(List list) {
                Logger2.i(TAG, "onInitialized " + list.size());
            }

            @Override
            public void onError(int i) {
                Logger2.e(TAG, "onError 0x%x", i);
                mFsMgr = null;
            }

            @Override
            public void onAccessoryStateChanged(Object accessory, int result) {
                Logger2.i(TAG, "onAccessoryStateChanged 0x%x", result);
            }
        });

        TextView privacyAndPolicyTextView = findViewById(R.id.privacy_n_policy);
        privacyAndPolicyTextView.setPaintFlags(privacyAndPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyAndPolicyTextView.setOnClickListener(this);
        agreementButtonLayout = (LinearLayout) findViewById(R.id.layout_button_agreement);

        // A fresh start leaves the box unticked, while a recreated activity restores the ticked
        // state the user last chose.
        boolean isChecked = false;
        if (savedInstanceState != null) {
            isChecked = savedInstanceState.getBoolean(KEY_CHECKBOX_CROSS_BORDER);
            Logger2.d(TAG, "KEY_CHECKBOX_CROSS_BORDER(isChecked) = " + isChecked);
        }
        crossBorderCheckBox = findViewById(R.id.checkbox_cross_border_data_transfer_accept);
        crossBorderAcceptText = findViewById(R.id.textview_cross_border_data_transfer_accept);
        crossBorderDetailsView = findViewById(R.id.textview_cross_border_data_transfer_details);
        crossBorderDetailsView.setPaintFlags(crossBorderDetailsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        crossBorderCheckBox.setChecked(isChecked);

        crossBorderAcceptText.setOnClickListener(this);
        crossBorderCheckBox.setOnClickListener(this);
        crossBorderDetailsView.setOnClickListener(this);

        agreeButton = findViewById(R.id.button_agree);
        agreeButton.setOnClickListener(this);
        findViewById(R.id.button_disagree).setOnClickListener(this);

        // The Agree button is synced to the restored box only on recreation; on a fresh start it
        // keeps the state the layout gives it.
        if (savedInstanceState != null) {
            agreeButton.setEnabled(isChecked);
        }

        agreementButtonLayout.setVisibility(View.VISIBLE);

        // Registers as a SetupMediator; onDestroy undoes this.
        MediatorHub.InstanceHolder.getInstance().register(this);
    }

    @Override
    public void onClick(View view) {
        Context context = getApplicationContext();

        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.button_agree:
                // Nothing is recorded offline; the user sees a toast and stays on the screen to
                // retry.
                if (ConnectivityUtil.isConnected(getApplicationContext())) {
                    LegalAgreement.setLegalAgreed(true);
                    LegalAgreement.saveLegalVersion();
                    if(mFsMgr != null) {
                        mFsMgr.setEnabled(true);
                    }
                    LegalAgreement.cancelLegalNotification(getApplicationContext());
                    if (context != null) {
                        // Schedules a job only when none is pending, so repeated agreements do not
                        // queue duplicate jobs.
                        if (!ServerRequestScheduler.hasPendingJob(context)) {
                            ServerRequestScheduler.scheduleNextJob(context, -1L);
                        }
                    }

                    setResult(Activity.RESULT_OK, intent);
                    // Reports RESULT_OK to the caller and removes the task, so this screen does
                    // not stay in recents.
                    finishAndRemoveTask();
                } else {
                    ToastUtil.show(this, R.string.setupwizard_no_network_dlg_msg);
                }
                break;
            case R.id.button_disagree:
                showUninstallDialog();
                break;

            // Falls through on purpose: tapping the label toggles the box, and the next case then
            // syncs the Agree button to the new state.
            case R.id.textview_cross_border_data_transfer_accept:
                crossBorderCheckBox.setChecked(!crossBorderCheckBox.isChecked());
            case R.id.checkbox_cross_border_data_transfer_accept:
                agreeButton.setEnabled(crossBorderCheckBox.isChecked());
                break;

            case R.id.privacy_n_policy:
                LegalAgreement.openLegalWebView(this, getString(R.string.privacy_policy),
                        EnfUrl.getPrivatePolicyUrl(this));
                break;

            case R.id.terms_n_condition:
                LegalAgreement.openLegalWebView(this, getString(R.string.term_and_conditions),
                        EnfUrl.getTermsUrl(this));
                break;

            case R.id.textview_cross_border_data_transfer_details:
                LegalAgreement.openLegalWebView(this,
                        getString(R.string.cross_border_transfer_of_personal_info), EnfUrl.getEtc2Url(this));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the notification call needs the instance; every check here uses the static
        // accessors.
        LegalAgreement legalAgreement = LegalAgreement.getInstance();

        Logger2.d(TAG, "isLegalDisagreed : " + legalDisagreed + ", isNotiShowing() : " + LegalAgreement.isLegalNotificationShowing() +
                ", isLegalAgree : " + LegalAgreement.isLegalAgreed() + ", isLegalNotice : " + LegalAgreement.isNewLegalVersion());

        // Leaving without a decision reposts the notification. This is skipped after a disagree or
        // a removal, when one is already showing, or when LegalAgreement reports agreed or a new
        // legal version.
        if (!legalDisagreed && !serviceRemoved) {
            if (LegalAgreement.isLegalNotificationShowing()) {
                return;
            }
            if (LegalAgreement.isLegalAgreed() || LegalAgreement.isNewLegalVersion()) {
                return;
            }
            legalAgreement.showLegalUpdateNotification(this.getApplicationContext());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger2.d(TAG, "KEY_CHECKBOX_CROSS_BORDER = " + crossBorderCheckBox.isChecked());
        // Saved before super so the key is in the bundle that onCreate reads back after
        // recreation.
        outState.putBoolean(KEY_CHECKBOX_CROSS_BORDER, crossBorderCheckBox.isChecked());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.d(TAG, "onDestroy");
        MediatorHub.InstanceHolder.getInstance().unregister(this);
        if(mFsMgr != null) {
            mFsMgr.close();
        }
        // Only deleteAllData registers with BusManager, so most activities reach here
        // unregistered; swallowing the IllegalArgumentException lets the rest of the teardown run.
        try {
            BusManager.unregister(this);
        } catch (IllegalArgumentException ex) {
            // ignore it
        }
        dbManager = null;

        // Dismisses a progress dialog that is still open so it does not outlive its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        serviceRemoved = false;
    }

    private void showUninstallDialog() {
        ArrayList<Integer> idList = new ArrayList<>();
        ArrayList<String> friendlyNameList = new ArrayList<>();
        int size;
        // Without a DbManager the list is empty and size 0 is passed on, so a confirmed uninstall
        // starts no RemoveService.
        if (dbManager == null) {
            Logger2.w(TAG, "Get DbManager occurred error");
            size = 0;
        } else {
            size = dbManager.getRegisteredServices(idList, friendlyNameList);
        }
        StringBuilder listItemSb = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");
        // Each name is prefixed by a line separator, so services "A" and "B" give "\nA\nB",
        // placing each on its own line under the message text.
        for (int i = 0; i < size; i++) {
            listItemSb.append(lineSeparator);
            listItemSb.append(friendlyNameList.get(i));
        }

        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.legal_you_havent_agreed_to_the_legal, AppNameUtil.getAppName(this), listItemSb.toString()));

        // Not cancelable, so back or an outside touch cannot close it; only the Cancel or
        // Uninstall buttons can. The service count is captured for deleteAllData.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(sb.toString())
                .setTitle(getString(R.string.legal_uninstall_samsung_galaxy_friends, AppNameUtil.getAppName(this)))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .setPositiveButton(R.string.uninstall, (dialog, which) -> deleteAllData(size, dialog, which))
                .create()
                .show();
    }

    private void deleteAllData(int size, DialogInterface dialog, int which) {
        // Offline, nothing changes and a toast asks for a network; legalDisagreed stays false, so
        // onPause can still post the notification.
        if (ConnectivityUtil.isConnected(getApplicationContext())) {
            legalDisagreed = true;
            LegalAgreement.cancelLegalNotification(this.getApplicationContext());
            // With no registered services, the method only marks the disagreement and cancels the
            // notification; no removal runs and no progress dialog appears.
            if (size > 0) {
                Logger2.d(TAG, "delete all");
                // Reuses a dialog left from an earlier tap instead of stacking a second one.
                if (progressDialog == null) {
                    progressDialog = new ErasingDialog(this);
                }
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setText(getString(R.string.settings_erasing_data));
                // Returning true for the back key consumes it, so the user cannot dismiss the
                // progress while data is being erased.
                progressDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> (keyCode == KeyEvent.KEYCODE_BACK));
                progressDialog.show();
                BusManager.register(this);
                Intent intent = new Intent(this, RemoveService.class);
                if (dbManager == null) {
                    Logger2.w(TAG, "Get DbManager occurred error");
                }
                List<AccessoryColumns> accessoryList = null;
                if (dbManager != null) {
                    accessoryList = dbManager.getAccessories(true);
                }
                ArrayList<String> serialList = new ArrayList<>();
                // With no DbManager or no accessories the extra is an empty list, so RemoveService
                // still gets the "arraySerialNo" key.
                if (accessoryList != null) {

                    Logger2.d(TAG, "Accessory List size : " + accessoryList.size());

                    for (int i = 0; i < accessoryList.size(); i++) {
                        serialList.add(accessoryList.get(i).mSerialNumber);
                    }
                }
                intent.putStringArrayListExtra("arraySerialNo", serialList);
                // From Android O on, a service started from the background must run in the
                // foreground, so startForegroundService is used there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(intent);
                } else {
                    startForegroundService(intent);
                }
            }
        } else {
            ToastUtil.show(this, R.string.settings_remove_service_no_network);
        }
    }

    /**
     * finishAndRemoveTask closes this activity and its task, then finishAffinity also finishes the
     * activities below it that share its affinity.
     */
    private void finishTask() {
        Logger2.d(TAG, "finishAffinityAndRemoveTask()");
        finishAndRemoveTask();
        finishAffinity();
    }

    @Override
    public void onServiceRemoved(Object device) {
        Logger2.d(TAG, "onServiceRemoved()");
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        serviceRemoved = true;
        LegalAgreement.cancelLegalNotification(this.getApplicationContext());
        finishTask();
    }

    /**
     * The remaining SetupMediator callbacks do nothing here; this screen reports no setup in
     * progress and no setup data.
     */
    @Override
    public void onSetupWizardDestroyed() {

    }

    @Override
    public void onNewInstallRequested(Object device) {

    }

    @Override
    public void onContentUpdateCompleted(boolean newServiceAdded) {

    }

    @Override
    public Object getSetupOngoingData() {
        return null;
    }

    @Override
    public boolean isSetupOngoing() {
        return false;
    }
}
