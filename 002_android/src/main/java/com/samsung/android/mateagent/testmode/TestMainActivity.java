/*
 * Lets a tester turn a test mode on and adjust its per-feature settings, all held in the shared
 * TestModeConfig from Provider.getInstance() and mirrored into its SharedPreferences. onCreate
 * builds the screen at once when the config is already enabled. Otherwise it first asks for a
 * password, checks it remotely through RxSvcValidateTestMode, and builds the screen only after
 * that succeeds. Building always runs in the same order: setContentView, then initViews to inflate
 * one row per enum constant and wire listeners, then refreshViews to push the stored config into
 * the widgets. Every switch, spinner and button reports to this activity as its listener, and the
 * integer tag taken from the enums' id fields tells them apart.
 */
package com.samsung.android.mateagent.testmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.notification.NotificationType;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.TestModeConfig;
import com.samsung.android.matecommon.library.util.TestModeConfig.Provider;
import com.samsung.android.matecommon.model.logic.services.RxSvcValidateTestMode;
import com.samsung.android.matecommon.model.logic.services.account.ValidateTestModeRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class TestMainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    private final String TAG = "TestMainActivity";

    /**
     * Describes the rows that have a switch, a text field and an Apply button. mIndex selects the
     * slot in the editText* arrays and applyButtons. mSwitchId and mButtonId are both 100, but
     * they go to different listeners: the switch tag is read in onCheckedChanged and the button
     * tag in onClick, so the shared value does not clash.
     */
    enum OneEditTextItemInfo {
        PRE_DEPLOYED_CONTENT_VERSION_INFO(0,
                R.string.content_test_mode_main_title_pre_deployed_content_version,
                R.string.content_test_mode_sub_title_pre_deployed_content_version,
                100,
                100); // Apply Button

        /**
         * These initial values are always overwritten by the constructor; only the values passed
         * in each constant's declaration take effect.
         */
        int mIndex = 0;
        int mResMainTitle = R.string.content_test_mode_main_title_pre_deployed_content_version;
        int mResSubTitle = R.string.content_test_mode_sub_title_pre_deployed_content_version;
        int mSwitchId = 100;
        int mButtonId = 100;

        OneEditTextItemInfo(int index, int mainTitle, int subTitle, int switchId, int buttonId) {
            mIndex = index;
            mResMainTitle = mainTitle;
            mResSubTitle = subTitle;
            mSwitchId = switchId;
            mButtonId = buttonId;
        }
    }

    /**
     * Describes the rows that have a switch and, optionally, a spinner. mIndex picks the slot in
     * the spinner* arrays, so it must run 0 to values().length - 1 with no repeats. mSwitchId and
     * mSpinnerId become view tags and must match the case labels in onCheckedChanged and
     * onItemSelected. A mResSubTitle of 0 means the row gets neither a subtitle nor a spinner.
     */
    enum OneSpinnerItemInfo {
        SERVER_TYPE_INFO(0,
                R.string.content_test_mode_server_select,
                R.string.content_test_mode_server_type,
                R.array.test_mode_server,
                0,
                0),   // Server Spinner
        REGION_INFO(1,
                R.string.content_test_mode_main_title_region,
                R.string.content_test_mode_sub_title_region,
                R.array.test_mode_region,
                1,
                1),  // Region Spinner
        STG_SCHEDULE_INFO(2,
                R.string.content_test_mode_main_title_schedule_time,
                R.string.content_test_mode_sub_title_region,
                R.array.test_mode_schedule_time,
                2,
                2),
        /**
         * Sub title 0 here, so initViews creates no spinner for this row and spinners[3] stays
         * null; only its switch is used.
         */
        LEGAL_INFO(3,
                R.string.content_test_mode_main_title_legal_history,
                0,
                0,
                3,
                3),
        /**
         * Like LEGAL_INFO, this row has a switch only, so spinners[4] stays null.
         */
        QR_INFO(4, R.string.content_test_mode_enable_qr_test_mode_on_off,
                0,
                0,
                4,
                4);

        int mIndex;
        int mResMainTitle;
        int mResSubTitle;
        int mResSpinnerItemList;
        int mSwitchId;
        int mSpinnerId;

        OneSpinnerItemInfo(int index, int mainTitle, int subTitle, int itemList, int switchId, int spinnerId) {
            mIndex = index;
            mResMainTitle = mainTitle;
            mResSubTitle = subTitle;
            mResSpinnerItemList = itemList;
            mSwitchId = switchId;
            mSpinnerId = spinnerId;
        }
    }

    /**
     * Master switch. Its listener runs applyTestModeEnabled, which shows or hides
     * propertiesContainer, the parent of every row.
     */
    private Switch testModeSwitch;
    /**
     * Set only in onCreate's password branch, and showPasswordDialog relies on it being non-null.
     */
    private RxSvcValidateTestMode validateService;
    private LinearLayout propertiesContainer;

    /**
     * Created only on the password path. The other paths leave it null, which is why onDestroy
     * checks for null before disposing.
     */
    private CompositeDisposable compositeDisposable = null;
    private boolean isUserBinary = false;
    /**
     * Widget arrays indexed by OneSpinnerItemInfo.mIndex and filled by initViews. spinners keeps
     * null entries for rows whose mResSubTitle is 0.
     */
    private FrameLayout[] spinnerContainers = new FrameLayout[OneSpinnerItemInfo.values().length];
    private Switch[] spinnerSwitches = new Switch[OneSpinnerItemInfo.values().length];
    private Spinner[] spinners = new Spinner[OneSpinnerItemInfo.values().length];

    /**
     * Widget arrays indexed by OneEditTextItemInfo.mIndex, all filled by initViews for each
     * edit-text row.
     */
    private RelativeLayout[] editTextContainers = new RelativeLayout[OneEditTextItemInfo.values().length];
    private Switch[] editTextSwitches = new Switch[OneEditTextItemInfo.values().length];
    private EditText[] editTexts = new EditText[OneEditTextItemInfo.values().length];
    private Button[] applyButtons = new Button[OneEditTextItemInfo.values().length];

    /**
     * Requires validateService and compositeDisposable to be set first, as onCreate does. It can
     * run again from the Retry button of the failure dialog.
     */
    private void showPasswordDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.test_mode_password_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        EditText userInput = dialogView.findViewById(R.id.user_input);

        // Inside the anonymous listener below, this refers to the listener, so the activity is
        // captured here to give the failure dialog a Context.
        final TestMainActivity acn = this;

        // Not cancelable, so back or an outside touch cannot close it. The user must press Go,
        // which starts validation, or Cancel, which closes the activity.
        builder.setCancelable(false)
                .setNegativeButton("Go", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The typed text is sent as-is, including an empty string. The reply comes
                        // back on the main thread, which is required because both result handlers
                        // touch views.
                        String userInputString = userInput.getText().toString();
                        RxSvcValidateTestMode service = validateService;

                        // this::onValidateSucceeded resolves to the listener's own private method.
                        // The subscription goes into compositeDisposable so that onDestroy can
                        // stop it if the activity closes while the request is still running.
                        compositeDisposable.add(service.accountApi.validateTestMode(
                                        service.config.buildHeaders(service.mContext, 11),
                                        new ValidateTestModeRequest(userInputString))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::onValidateSucceeded, throwable -> onValidateFailed(acn, throwable))
                        );

                    }

                    private void onValidateSucceeded() throws Exception {
                        Logger2.logVerbose(TAG, "validateTestMode is succeed");

                        // Sets enabled in memory only. It is persisted later: initViews checks the
                        // master switch, the change fires applyTestModeEnabled, and that writes
                        // the preference.
                        TestModeConfig config = Provider.getInstance();
                        config.enabled = true;

                        // The screen is built only after a successful check, so until then the
                        // activity shows nothing but the dialogs.
                        setContentView(R.layout.activity_test_main);
                        initViews();
                        refreshViews();
                    }

                    // Any error from the request lands here, not just a rejected password, and
                    // each one shows the same incorrect-password message.
                    private void onValidateFailed(final Context activity, Throwable throwable) throws Exception {
                        Logger2.logVerbose(TAG, "validateTestMode is failed");

                        AlertDialog.Builder failDialog = new AlertDialog.Builder(activity);
                        failDialog.setTitle("Error");
                        failDialog.setMessage("The password you have entered is incorrect. \n" +
                                "Please try again!");
                        // Cancel only closes this error dialog. Retry opens a fresh password
                        // dialog, which starts another request.
                        failDialog.setPositiveButton("Cancel", null);
                        failDialog.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showPasswordDialog();
                            }
                        });

                        AlertDialog dialog = failDialog.create();
                        dialog.show();

                    }
                }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Chooses between building the screen at once and asking for the password, based on
     * isUserBinary and the shared config's enabled flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forced to true, so the branch below always runs and the else at the end is not reached
        // in this code.
        isUserBinary = true;
        Logger2.logVerbose(TAG, "isUserBinary = " + isUserBinary);

        if (isUserBinary) {
            boolean enabled = Provider.getInstance()
                    .enabled;

            // Already enabled, so the screen is built immediately with no network call, and
            // validateService and compositeDisposable stay null.
            if (enabled) { // password already accepted, skip validation
                setContentView(R.layout.activity_test_main);
                initViews();
                refreshViews();

            } else {
                // The service and the disposable container must exist before showPasswordDialog,
                // whose Go handler uses both.
                validateService = new RxSvcValidateTestMode(this, HttpServices.createDefaultService(), EnfRequestOption.getInstance());
                compositeDisposable = new CompositeDisposable();

                showPasswordDialog();
            }

        } else {
            setContentView(R.layout.activity_test_main);
            initViews();
            refreshViews();
        }
    }

    /**
     * Must run after setContentView, because it looks up views from the activity layout. It must
     * also run before refreshViews, which needs the arrays and testModeSwitch filled in.
     */
    private void initViews() {

        testModeSwitch = findViewById(R.id.sw_content_test_mode_on_off);
        // The listener is attached before setChecked at the end of this method. That way, turning
        // the switch from off to on there also runs applyTestModeEnabled, which persists the value
        // and posts the notification.
        testModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> applyTestModeEnabled(buttonView, isChecked));
        propertiesContainer = findViewById(R.id.ll_content_test_mode_properties_container);

        for (OneSpinnerItemInfo itemInfo : OneSpinnerItemInfo.values()) {
            // Each row is inflated with a null parent and then added to propertiesContainer, so
            // each pass gives new widgets for one enum constant.
            View oneItemView = LayoutInflater.from(this).inflate(R.layout.test_mode_one_spinner_item, null);

            // Main Title
            TextView oneSpinnerMainTitle = oneItemView.findViewById(R.id.test_mode_one_spinner_item_main_title);
            oneSpinnerMainTitle.setText(itemInfo.mResMainTitle);

            // Switch
            spinnerSwitches[itemInfo.mIndex] = (Switch) oneItemView.findViewById(R.id.test_mode_one_spinner_item_switch);
            // The tag is the row's mSwitchId, which onCheckedChanged reads back to choose its
            // case. For example, the REGION_INFO switch carries tag 1 and reaches case 1.
            spinnerSwitches[itemInfo.mIndex].setTag(itemInfo.mSwitchId);
            spinnerSwitches[itemInfo.mIndex].setOnCheckedChangeListener(this);
            spinnerContainers[itemInfo.mIndex] = oneItemView.findViewById(R.id.fl_content_test_mode_spinner_container);

            // Sub title
            if (itemInfo.mResSubTitle != 0) {
                TextView oneSpinnerSubTitle = oneItemView.findViewById(R.id.test_mode_one_spinner_sub_title);
                oneSpinnerSubTitle.setText(itemInfo.mResSubTitle);
            }

            // Spinner Adapter
            if (itemInfo.mResSubTitle != 0) {
                spinners[itemInfo.mIndex] = (Spinner) oneItemView.findViewById(R.id.test_mode_one_spinner_item_spinner);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, itemInfo.mResSpinnerItemList, R.layout.layout_simple_spinner_item);
                spinners[itemInfo.mIndex].setAdapter(adapter);
                spinners[itemInfo.mIndex].setTag(itemInfo.mSpinnerId);
                spinners[itemInfo.mIndex].setOnItemSelectedListener(this);
            }

            // Rows are added in the enum's declaration order, which sets the order they appear on
            // screen.
            propertiesContainer.addView(oneItemView);
        }

        // Edit Fields init
        for (OneEditTextItemInfo itemInfo : OneEditTextItemInfo.values()) {
            // One row per OneEditTextItemInfo constant; there is only
            // PRE_DEPLOYED_CONTENT_VERSION_INFO. Its switch and button get separate tags so the
            // two listeners can tell them apart.
            View oneItemView = LayoutInflater.from(this).inflate(R.layout.test_mode_one_edit_text_item, null);

            // Main Title
            TextView oneEditTextMainTitle = oneItemView.findViewById(R.id.test_mode_one_edittext_item_main_title);
            oneEditTextMainTitle.setText(itemInfo.mResMainTitle);

            // Switch
            editTextSwitches[itemInfo.mIndex] = (Switch) oneItemView.findViewById(R.id.test_mode_one_edittext_item_switch);
            editTextSwitches[itemInfo.mIndex].setTag(itemInfo.mSwitchId);
            editTextSwitches[itemInfo.mIndex].setOnCheckedChangeListener(this);
            editTextContainers[itemInfo.mIndex] = (RelativeLayout) oneItemView.findViewById(R.id.rl_content_test_mode_edittext_container);

            // Sub title
            TextView oneEditTextSubTitle = oneItemView.findViewById(R.id.test_mode_one_edittext_item_sub_title);
            oneEditTextSubTitle.setText(itemInfo.mResSubTitle);

            // EditText
            editTexts[itemInfo.mIndex] = (EditText) oneItemView.findViewById(R.id.test_mode_one_edittext_item_version);

            // Button
            applyButtons[itemInfo.mIndex] = (Button) oneItemView.findViewById(R.id.test_mode_one_edittext_item_apply_button);
            // Button tag 100 is matched by case 100 in onClick, which saves the typed version.
            applyButtons[itemInfo.mIndex].setTag(itemInfo.mButtonId);
            applyButtons[itemInfo.mIndex].setOnClickListener(this);

            propertiesContainer.addView(oneItemView);
        }

        boolean enabled = Provider.getInstance()
                .enabled;

        // Fires applyTestModeEnabled only if the state changes. The default is unchecked, so this
        // matters when enabled is true.
        testModeSwitch.setChecked(enabled);
    }

    /**
     * This only rewrites enabled. The per-row *Flag fields keep whatever value was computed the
     * last time their own switch changed.
     */
    private void applyTestModeEnabled(CompoundButton buttonView, boolean isChecked) {
        // Changes the shared config that other code reads through Provider.getInstance(), so the
        // new value is seen without reading the preference again.
        TestModeConfig testMode = Provider.getInstance();
        testMode.enabled = isChecked;

        // Without preferences the change stays in memory only and is lost once the config is
        // loaded again. Only a warning is logged.
        SharedPreferences pref = testMode.preferences;
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("PREFERENCE_KEY_ENABLE_TEST_MODE", isChecked);
            editor.apply();
        } else {
            Logger2.logWarnNoFile("EnvironmentProperties", "Can't save test mode properties. please call init() again.");
        }

        // INVISIBLE keeps the rows' layout space while hidden, unlike the GONE used for single
        // rows.
        if (isChecked) {
            propertiesContainer.setVisibility(LinearLayout.VISIBLE);
        } else {
            propertiesContainer.setVisibility(View.INVISIBLE);
        }

        // Posts the test-mode notification when turned on and removes it when turned off.
        updateNotification(isChecked);
    }

    /**
     * Handles every row switch, chosen by the tag set in initViews. Cases 0 to 4 store the switch
     * AND enabled in memory but save the raw switch state. For example, with enabled false,
     * checking the region switch sets secondaryFlag to false but saves true under
     * PREFERENCE_KEY_ENABLE_REGION_TEST_MODE.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unboxes the Integer tag. A switch without a tag would throw here, and every switch in
        // this class gets one in initViews.
        int id = (int) buttonView.getTag();

        switch (id) {
            case 0: {
                TestModeConfig testMode = Provider.getInstance();
                testMode.primaryFlag = testMode.enabled && isChecked;

                SharedPreferences pref = testMode.preferences;
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("PREFERENCE_KEY_ENABLE_SERVER_TYPE_TEST_MODE", isChecked);
                    editor.apply();
                } else {
                    Logger2.logWarnNoFile("EnvironmentProperties", "Can't save server type test mode properties. please call init() again.");
                }

                // Only the first three spinner rows change their container's visibility here.
                // Cases 3 and 4 only store the flag.
                if (isChecked) {
                    spinnerContainers[OneSpinnerItemInfo.SERVER_TYPE_INFO.mIndex].setVisibility(View.VISIBLE);
                } else {
                    spinnerContainers[OneSpinnerItemInfo.SERVER_TYPE_INFO.mIndex].setVisibility(View.GONE);
                }
            }
            break;

            case 1: {
                TestModeConfig testMode = Provider.getInstance();
                testMode.secondaryFlag = testMode.enabled && isChecked;

                SharedPreferences pref = testMode.preferences;
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("PREFERENCE_KEY_ENABLE_REGION_TEST_MODE", isChecked);
                    editor.apply();
                } else {
                    Logger2.logWarnNoFile("EnvironmentProperties", "Can't save region properties. please call init() again.");
                }

                if (isChecked) {
                    spinnerContainers[OneSpinnerItemInfo.REGION_INFO.mIndex].setVisibility(View.VISIBLE);
                } else {
                    spinnerContainers[OneSpinnerItemInfo.REGION_INFO.mIndex].setVisibility(View.GONE);
                }
            }
            break;

            case 2: {
                TestModeConfig testMode = Provider.getInstance();
                testMode.tertiaryFlag = testMode.enabled && isChecked;

                SharedPreferences pref = testMode.preferences;
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("PREFERENCE_KEY_ENABLE_STG_SCHEDULE_TIME_TEST_MODE", isChecked);
                    editor.apply();
                } else {
                    Logger2.logWarnNoFile("EnvironmentProperties", "Can't save region properties. please call init() again.");
                }

                if (isChecked) {
                    spinnerContainers[OneSpinnerItemInfo.STG_SCHEDULE_INFO.mIndex].setVisibility(View.VISIBLE);
                } else {
                    spinnerContainers[OneSpinnerItemInfo.STG_SCHEDULE_INFO.mIndex].setVisibility(View.GONE);
                }
            }
            break;

            // LEGAL_INFO row: it stores the flag and preference but changes no view, since the row
            // has no spinner to show.
            case 3: {
                TestModeConfig testMode = Provider.getInstance();
                testMode.quaternaryFlag = testMode.enabled && isChecked;

                SharedPreferences pref = testMode.preferences;
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("PREFERENCE_KEY_ENABLE_LEGAL_TEST_MODE", isChecked);
                    editor.apply();
                } else {
                    Logger2.logWarnNoFile("EnvironmentProperties", "Can't save region properties. please call init() again.");
                }
            }
            break;

            case 4: {
                TestModeConfig testMode = Provider.getInstance();
                testMode.quinaryFlag = testMode.enabled && isChecked;

                SharedPreferences pref = testMode.preferences;
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("PREFERENCE_KEY_ENABLE_QR_TEST_MODE", isChecked);
                    editor.apply();
                } else {
                    Logger2.logWarnNoFile("EnvironmentProperties", "Can't save qr properties. please call init() again.");
                }
            }
            break;

            // Tag 100 comes from the edit-text row's switch. It shows or hides that row's text
            // field and Apply button.
            case 100: {
                TestModeConfig testMode = Provider.getInstance();
                // Unlike cases 0 to 4, this flag does not depend on enabled.
                testMode.senaryFlag = isChecked;

                SharedPreferences pref = testMode.preferences;
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("PREFERENCE_KEY_ENABLE_PRE_DEPLOYED_CONTENT_TEST_MODE", isChecked);
                    editor.apply();
                } else {
                    Logger2.logWarnNoFile("EnvironmentProperties", "Can't save pre-deployed content test mode properties. please call init() again.");
                }

                if (isChecked) {
                    editTextContainers[OneEditTextItemInfo.PRE_DEPLOYED_CONTENT_VERSION_INFO.mIndex].setVisibility(View.VISIBLE);
                } else {
                    editTextContainers[OneEditTextItemInfo.PRE_DEPLOYED_CONTENT_VERSION_INFO.mIndex].setVisibility(View.GONE);
                }
            }
            break;

            default:
                Logger2.logWarnNoFile(TAG, "Unknown Switch id : [%d]", id);
                break;
        }
    }

    /**
     * Saves the chosen spinner position under the spinner's tag. For example, picking the third
     * entry in the region spinner stores intervalCount = 2 and the int 2 under
     * PREFERENCE_KEY_REGION. Unlike the switches, these values do not depend on enabled.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                               long id) {

        // Only three spinners exist, with tags 0 to 2. LEGAL_INFO and QR_INFO have no spinner, so
        // the default branch is reached only by an unexpected tag.
        int selectedSpinnerId = (int) arg0.getTag();

        switch (selectedSpinnerId) {
            case 0: {
                Logger2.logVerbose(TAG, "Server type selected : " + position);

                TestModeConfig config = Provider.getInstance();
                // The raw position is stored, so the value depends on the order of entries in the
                // R.array.test_mode_server resource.
                config.retryCount = position;

                SharedPreferences pref = config.preferences;
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("PREFERENCE_KEY_SERVER_TYPE", position);
                    editor.apply();
                } else {
                    Logger2.logWarnNoFile("EnvironmentProperties", "Can't save server type properties. please call init() again.");
                }
            }
            break;

            case 1: {
                Logger2.logVerbose(TAG, "Region selected : " + position);

                TestModeConfig config = Provider.getInstance();
                config.intervalCount = position;

                SharedPreferences pref = config.preferences;
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("PREFERENCE_KEY_REGION", position);
                    editor.apply();
                } else {
                    Logger2.logWarnNoFile("EnvironmentProperties", "Can't save server type properties. please call init() again.");
                }
            }
            break;

            case 2: {
                Logger2.logVerbose(TAG, "Schedule time selected : " + position);

                TestModeConfig config = Provider.getInstance();
                config.counter = position;

                SharedPreferences pref = config.preferences;
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("PREFERENCE_KEY_STG_SCHEDULE_TIME", position);
                    editor.apply();
                } else {
                    Logger2.logWarnNoFile("EnvironmentProperties", "Can't save server type properties. please call init() again.");
                }
            }
            break;

            default:
                Logger2.logVerbose(TAG, "Unknown Spinner id : [%d]", selectedSpinnerId);
                break;
        }
    }

    /**
     * Nothing is stored when the selection is cleared; the last saved position stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Only the Apply button, tag 100, is handled. It saves the typed version when the field is not
     * empty.
     */
    @Override
    public void onClick(View v) {
        int id = (int) v.getTag();

        switch (id) {
            case 100:
                // editTexts is filled only by initViews, so this guards against a click before the
                // views are built.
                if (editTexts[0] == null) {
                    Logger2.logErrorNoFile(TAG, "Can't access to EditText because EditText is null");
                    return;
                }

                String version = editTexts[0].getText().toString();
                String errorMessage = getString(R.string.content_test_mode_enable_activity_test_version_field_is_empty);

                // An empty field shows the empty-field message and leaves config.label and the
                // stored version unchanged.
                if (TextUtils.isEmpty(version)) {
                    Logger2.logVerbose(TAG, "Version field is empty");
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    // The text is stored exactly as typed, with no trimming or format check, so a
                    // single space counts as a version.
                    TestModeConfig config = Provider.getInstance();
                    config.label = version;

                    SharedPreferences pref = config.preferences;
                    if (pref != null) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("PREFERENCE_KEY_ENABLE_PRE_DEPLOYED_CONTENT_VERSION", version);
                        editor.apply();
                    } else {
                        Logger2.logWarnNoFile("EnvironmentProperties", "Can't save pre-deployed content version properties. please call init() again.");
                    }

                    // Shows the saved value back to the user as confirmation.
                    Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                Logger2.logVerbose(TAG, "Unknown Button id : [%d]", id);
                break;
        }
    }

    /**
     * Copies the shared config into the widgets. It bails out if initViews has not run yet, using
     * testModeSwitch as the sign that views exist.
     */
    private void refreshViews() {
        if (testModeSwitch == null) {
            Logger2.logWarnNoFile(TAG, "Please call initViews() before call refreshViews()");
            return;
        }

        TestModeConfig testMode = Provider.getInstance();
        boolean enabled = testMode.enabled;
        // When the switch already matches, no listener fires, so the visibility and notification
        // below are set directly rather than left to applyTestModeEnabled.
        testModeSwitch.setChecked(enabled);

        if (enabled) {
            propertiesContainer.setVisibility(LinearLayout.VISIBLE);
        } else {
            propertiesContainer.setVisibility(View.INVISIBLE);
        }

        updateNotification(enabled);

        // Each spinner row gets its is*Active() state and stored position. The rows without a
        // spinner pass position 0, which updateSpinnerItem ignores because their spinner is null.
        updateSpinnerItem(OneSpinnerItemInfo.SERVER_TYPE_INFO.mIndex,
                testMode.isPrimaryActive(),
                testMode.retryCount);
        updateSpinnerItem(OneSpinnerItemInfo.REGION_INFO.mIndex,
                testMode.isSecondaryActive(),
                testMode.intervalCount);
        updateSpinnerItem(OneSpinnerItemInfo.STG_SCHEDULE_INFO.mIndex,
                testMode.isTertiaryActive(),
                testMode.counter);
        updateSpinnerItem(OneSpinnerItemInfo.LEGAL_INFO.mIndex,
                testMode.isQuaternaryActive(),
                0);
        updateSpinnerItem(OneSpinnerItemInfo.QR_INFO.mIndex,
                testMode.isQuinaryActive(),
                0);

        // The edit-text row is restored with its active state and the saved label as the field
        // text.
        updateEditTextItem(OneEditTextItemInfo.PRE_DEPLOYED_CONTENT_VERSION_INFO.mIndex,
                testMode.isSenaryActive(),
                testMode.label);
    }

    /**
     * The container is only shown or hidden when a spinner exists, so the switch-only rows keep
     * their default visibility.
     */
    private void updateSpinnerItem(int index, boolean active, int position) {
        // When the checked state changes, this fires onCheckedChanged, which writes the preference
        // and *Flag field again using the current enabled.
        spinnerSwitches[index].setChecked(active);
        if (spinners[index] != null) {
            if (active) {
                spinnerContainers[index].setVisibility(View.VISIBLE);
            } else {
                spinnerContainers[index].setVisibility(View.GONE);
            }
        }
        // Moves the spinner to the stored index. That index must be below the number of entries in
        // its array resource.
        if (spinners[index] != null)
            spinners[index].setSelection(position);
    }

    /**
     * Always updates slot 0, which is the only edit-text row. The switch change here can fire
     * onCheckedChanged case 100, which saves the preference again.
     */
    private void updateEditTextItem(int index, boolean active, String text) {
        editTextSwitches[0].setChecked(active);
        if (active) {
            editTextContainers[0].setVisibility(View.VISIBLE);
        } else {
            editTextContainers[0].setVisibility(View.GONE);
        }
        editTexts[0].setText(text);
    }

    /**
     * Called both by applyTestModeEnabled and by refreshViews, so the notification follows the
     * enabled state each time the screen is refreshed.
     */
    private void updateNotification(boolean isEnabled) {
        if (isEnabled) {
            NotificationHelper2.notify2(NotificationType.TEST_MODE_ENABLED, this, null);
        } else {
            // The notification is removed by a numeric id, while it was posted by type. Turning
            // off relies on that id matching the one the helper posts TEST_MODE_ENABLED with.
            NotificationHelper2.cancelNotification(this, 10000);
        }
    }

    /**
     * Stops any validation request still running, so its result handlers do not run on a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger2.logVerbose(TAG, "onDestroy");

        // Any error from dispose is logged, not passed on, so tearing down the activity always
        // completes.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            try {
                compositeDisposable.dispose();
            } catch (Throwable throwable) {
                Logger2.logWarnThrowable(TAG, throwable);
            }
        }
    }
}
