/*
 * Runs a full-screen activity that shows over the keyguard for one accessory service, identified
 * by the service id and serial number passed in the launch intent. onCreate checks those extras
 * and creates an FsManager, then builds the wallpaper and shortcut data objects and the
 * background, clock, shortcut and battery components. FsManager later reports the accessory
 * through onInitialized and onAccessoryStateChanged, and any of these steps can close the screen.
 * Touches drive a fade-and-scale effect, a long-press fullscreen toggle and swipe unlocking.
 * Leaving the screen goes through finishLockScreen, which asks the keyguard to dismiss, or through
 * finishForced2.
 */
package com.samsung.android.mateagent.lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.icu.util.Calendar;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.appinstall.DexModeHelper;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.SystemFeatureUtil;
import com.samsung.android.mateagent.common.util.WeatherUtil;
import com.samsung.android.mateagent.common.util.WindowUtil;
import com.samsung.android.mateagent.lockscreen.data.AuthContentsShortcutData;
import com.samsung.android.mateagent.lockscreen.data.ForwardingShortcutData;
import com.samsung.android.mateagent.lockscreen.data.WallpaperDataDelegate;
import com.samsung.android.mateagent.lockscreen.data.WallpaperJsonData;
import com.samsung.android.mateagent.util.preference.PreferenceStore;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.data.MateDataBundles;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.sdk.friends.FsListener;
import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.fsl.FslException;
import com.samsung.android.sdk.friends.fsl.FsAccessory;

import java.util.List;
import java.util.Locale;

public class LockScreenActivity extends Activity implements LockScreenCallback, FsListener {
    /**
     * Shortcut component; it handles unlocking, FAB clicks and the location taken from weather
     * data.
     */
    ComponentShortcut lockComponent;
    /**
     * Real display size in pixels, swapped in onCreate so this always holds the shorter side.
     */
    int screenWidth;
    /**
     * Real display size in pixels, swapped in onCreate so this always holds the longer side.
     */
    int screenHeight;
    private BackgroundComponent backgroundComponent;
    private ComponentDateClock dateClockComponent;
    private ComponentBattery batteryComponent;
    private WallpaperDataDelegate lockDataConfig;
    private Handler handler;
    /**
     * View that fadeOutEffect fades and shrinks while the user drags.
     */
    private RelativeLayout fadeOutContainer;
    private LockScreenWindowHelper keyHandler;
    private LockScreenDialogHost mLockScreenDialogHost;
    private ForwardingShortcutData lockDataModel;
    /**
     * Position of the primary pointer's ACTION_DOWN; MOVE and UP measure swipe distance from it.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Half the app-area width in the current orientation; it sets the unlock distance and the fade
     * scale.
     */
    private int screenHalfWidth;
    /**
     * Set only when the delayed long-press callback has actually run and turned on fullscreen, not
     * while it is waiting.
     */
    private boolean longPressPending;
    private TextView weatherInfoView;
    /**
     * True once a drag has passed the fade threshold, so the fullscreen switch in fadeOutEffect
     * happens once per gesture.
     */
    private boolean swipeFading;
    /**
     * Latch set by the first requestUpdateChargingBackground(true); later true calls return early.
     */
    private boolean chargingRequested;
    /**
     * Set when the charging wallpaper swap has run, so it runs at most once per activity.
     */
    private boolean chargingUpdated;
    /**
     * Set only in onInitialized when no accessory is found and the charging restriction applies.
     */
    private boolean initialized;
    Logger dataStore;
    PreferenceStore mMatePreference;
    private FsAccessory fsAccessory;
    private boolean multiResolution;
    private String contentType;
    /**
     * Shortcut type read from lockDataModel in onCreate; values 2 and 3 change touch, fade and
     * pause behaviour.
     */
    private int lockState = 0;
    private String mSerialNumber;
    private String mServiceName;
    private int mServiceType = -1;
    private int mServiceId = -1;
    private FsManager mFsMgr;
    /**
     * Returned by the isFinishing override; only finishLockScreen and finishForced2 set it.
     */
    private boolean finishing = false;
    private AccessoryData mAccessoryData;
    private String screenLockLabel;
    /**
     * Copy of the configuration taken in onCreate; stays null if onCreate returned early.
     */
    private Configuration configuration;


    @Override
    public void onAccessoryStateChanged(Object result, int status) {
        // The result is the accessory whose state changed, so reference equality with the tracked
        // one decides which status closes the screen.
        FsAccessory fsa = (FsAccessory)result;
        Logger2.logInfoNoFile("LockScreenView", "onAccessoryStateChanged " + status);
        // Closes on status 2 for the accessory from onInitialized, or on status 1 for any other
        // one. While fsAccessory is still null, a non-null accessory reporting status 1 also
        // closes.
        if ((fsAccessory  == fsa && status == 2) ||
                (fsAccessory != fsa && status == 1)) {
            // Passes true here, while onDestroy passes false.
            BackgroundComponent.updateBackgroundIndex(true);
            finishForced2();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.logDebug("LockScreenView", "onNewIntent: " + this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Null when onCreate finished before taking the copy, so nothing is compared then.
        if (configuration != null) {
            Logger2.logDebug("LockScreenView", "onConfigurationChanged prev[%s]\n\t\tcurrent[%s]", configuration, newConfig);
            Logger2.logInfoNoFile("LockScreenView", "onConfigurationChanged diff: 0x%x",
                    configuration.diff(newConfig));

            // Updates the copy in place, so the next diff is measured against this configuration
            // and not the one from onCreate.
            configuration.setTo(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logDebug("LockScreenView", "onCreate: " + this);

        // When the system setting is 1 the screen closes at once, before any extras are read or
        // components built.
        if (Settings.System.getInt(getContentResolver(), "access_control_enabled", 0) == 1) {
            Logger2.logVerbose("LockScreenView", "access control is enabled...");
            finish(); // closes this activity
            return;
        }

        mServiceType = getIntent().getIntExtra("svcType", -1);
        // The service id is read through MateDataBundles, while the other extras come straight
        // from the intent.
        mServiceId = MateDataBundles.readIntExtra("svcId", getIntent());
        mSerialNumber = getIntent().getStringExtra("serialNo");
        mServiceName = getIntent().getStringExtra("svcName");
        contentType = getIntent().getStringExtra("contentType");
        multiResolution = getIntent().getBooleanExtra("multi_resolution", false);

        mAccessoryData = new AccessoryData.AccessoryDataBuilder()
                .setServiceType(mServiceType)
                .setServiceId(mServiceId)
                .setSerialNumber(mSerialNumber)
                .setLocale(contentType)
                .setReadyFlag(multiResolution)
                .build();
        AccessoryData.AccessoryDataBuilder.setFileName(mAccessoryData, mServiceName);

        // Short-circuit order matters: the FsManager is created, and stored in mFsMgr, only after
        // the service id and serial number pass. A null result closes the activity.
        if (!MateData.isValidServiceId(mServiceId) ||
            mSerialNumber == null ||
            (mFsMgr = FsManager.create(this.getApplicationContext(), 2, null, this)) == null) {
            finish();
            return;
        }

        // Lets a caller close an existing instance by sending an intent with finish=true.
        if (getIntent().getBooleanExtra("finish", false)) {
            finish();
            return;
        }

        // Taken before the DexModeHelper check because that check reads it; onConfigurationChanged
        // also depends on it being non-null.
        configuration = new Configuration(getResources().getConfiguration());

        // main logic
        initialized = false;
        chargingRequested = false;
        chargingUpdated = false;
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        // Real metrics include system bars, so the size is the whole panel.
        display.getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        if(DexModeHelper.isDexModeEnabled(configuration)){
            Logger2.logVerbose("LockScreenView", "DeX mode enabled");
            // In this mode the resource display metrics replace the real panel size.
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        }

        int width = screenWidth;
        // Normalises to portrait. For example, a landscape 2340x1080 reading becomes width 1080
        // and height 2340.
        if (width > screenHeight) {
            screenWidth = screenHeight;
            screenHeight = width;
        }

        screenLockLabel = getResources().getString(R.string.screen_lock_screen);
        // Registers this instance with LockScreenStarter; onDestroy clears it with null.
        LockScreenStarter.setActivity(this);

        Window window = getWindow();
        // FLAG_SHOW_WHEN_LOCKED puts the activity above the keyguard, and FLAG_SECURE keeps its
        // content out of screenshots and non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The system clears the hide-navigation flags when the user brings the bars back, so they
        // are set again on every visibility change.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> hideNavigationBar());
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setBackgroundDrawable(null);

        WindowUtil.enableCutoutMode(window);


        // The layout must be set before any findViewById call below.
        setContentView(R.layout.layout_lockscreen_activity);
        if (fadeOutContainer == null){
            fadeOutContainer = (RelativeLayout) findViewById(R.id.fadeoutcontainer);
        }
        DisplayMetrics displayMetrics= new DisplayMetrics();
        // Unlike the real metrics above, getMetrics gives the app area in the current orientation
        // and is not swapped. A 1080-wide portrait screen gives screenHalfWidth 540.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHalfWidth = displayMetrics.widthPixels / 2;

        // Creating the wallpaper or shortcut data can throw IllegalStateException; the screen then
        // closes before any component exists.
        try {
            dataStore = new Logger();
            mMatePreference = new PreferenceStoreImpl();
            // The final false builds the normal wallpaper set; updateChargingBackground rebuilds
            // it with true.
            lockDataConfig = new WallpaperDataDelegate(new WallpaperJsonData(this, mServiceId, dataStore, mMatePreference, false));
            lockDataModel  = new ForwardingShortcutData(new AuthContentsShortcutData(this, mServiceId, dataStore, mMatePreference));
        } catch (IllegalStateException e) {
            Logger2.logWarnNoFile("LockScreenView", "Fail to make lockscreen data");
            finish();
            return;
        }
        mLockScreenDialogHost = new LockScreenDialogHost(this);

        // Components are built in order after both data objects exist, because each one reads
        // them.
        backgroundComponent = new BackgroundComponent(this, lockDataModel, lockDataConfig, null);
        backgroundComponent.applyAccessoryData(mAccessoryData);

        // Date/Clock
        dateClockComponent = new ComponentDateClock(this, lockDataModel);

        // short cut
        lockState = lockDataModel.getShortcutType();
        // lockState is read before this point so the battery setup below and the touch handling
        // can use it.
        lockComponent = new ComponentShortcut(this, lockDataModel, lockDataConfig);
        lockComponent.bindAccessory(mAccessoryData);

        // battery
        batteryComponent = new ComponentBattery(this, lockDataConfig.hasWallpapers());
        batteryComponent.setup(lockState);

        keyHandler = new LockScreenWindowHelper(this);
        int mode = lockDataConfig.getWallpaperMode();
        weatherInfoView = (TextView) findViewById(R.id.weather_test_info);

        // The weather receiver is registered only for wallpaper modes 40 and 41; in other modes
        // onDestroy's unregister just throws and the exception is logged.
        if (mode == 40 || mode == 41) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("friends.intent.action.WEATHER_CAHNAGED");

            try {
                // Unregistering first guards against a second registration of the same receiver.
                // If it was not registered, IllegalArgumentException is caught and logged.
                unregisterReceiver(weatherReceiver);
            } catch (IllegalArgumentException e) {
                Logger2.logDebug("LockScreenView", e.toString());
            }

            // Only senders that hold the given permission can deliver this broadcast.
            registerReceiver(weatherReceiver, filter, "com.samsung.android.mateagent.permission.LOCK_BROADCAST", null);
            updateWeatherInfo();
        }

        // Created here because handleTouch posts the long-press callback on it.
        handler = new Handler();
        longPressPending = false;
        swipeFading = false;
        RelativeLayout mLockScreenBackground = (RelativeLayout) findViewById(R.id.lockscreenbackground);
        // All touches on the background go to handleTouch, and it always consumes them.
        mLockScreenBackground.setOnTouchListener((view, event) -> handleTouch(view, event));

        LockScreenStarter.registerUserPresentReceiver2();
        setLightStatusBar(false);
    }

    @Override
    protected void onStop() {
        Logger2.logDebug("LockScreenView", "onStop: " + this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        Logger2.logDebug("LockScreenView", "onResume: " + this);
        super.onResume();
        // fsAccessory is set only by onInitialized; a disconnected accessory closes the screen.
        // FslException is logged and the screen stays.
        if(fsAccessory != null){
            try {
                if(!fsAccessory.isAccessoryConnected())
                    finish();
            } catch (FslException e) {
                Logger2.logWarnNoFile("LockScreenView", e.toString());
            }
        }
        hideNavigationBar();
        // -1 is the reset value: the fade goes back to full opacity and the battery and status bar
        // come back.
        fadeOutEffect(-1);
        setFullscreenMode(false);
        batteryComponent.hideTemporarily();

        // Drops a launch that startActivityAfterDismissKeyguard saved while the device was locked.
        LockscreenPendingIntent.deletePendingIntent();
        backgroundComponent.setVideoPlaying(true);

        BackgroundComponent componentBackground = backgroundComponent;
        Logger2.logDebug("ComponentBackground", "refreshWallpaper");
        // Works on the static backgroundMode; other modes keep their wallpaper on resume.
        switch (BackgroundComponent.backgroundMode) {
            case 41: {
                // Mode 41 reloads only when the night/day state differs from the one the current
                // wallpaper was chosen for.
                boolean isNight = BackgroundComponent.isNightTime();
                if (componentBackground.isNightWeather != isNight) {
                    componentBackground.refreshWallpaperIndex();
                }
                break;
            }
            case 42: {
                Calendar calendar = Calendar.getInstance();
                // Mode 42 maps the current hour (0 to 23) to a time-span index and loads that
                // span's wallpaper only if it changed since the last load.
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                Logger2.logDebug("ComponentBackground", "mTimeLastSpan = %d, curTimeSpan = %d",
                        componentBackground.lastTimeSpan,
                        componentBackground.timeSpanIndexes[hour]);
                if (componentBackground.lastTimeSpan != componentBackground.timeSpanIndexes[hour]) {
                    componentBackground.applyWallpaperPath(componentBackground.currentTimeSpanPath());
                }
                break;
            }
        }

        // The clock is updated only when its container view exists.
        if (dateClockComponent.clockContainer != null) {
            Logger2.logVerbose("ComponentDateClock", "update requested");
            dateClockComponent.updateClock();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Video plays only while the window has focus, so dialogs or shades covering it pause
        // playback.
        if (hasFocus) {
            hideNavigationBar();
            backgroundComponent.setVideoPlaying(true);
        } else {
            backgroundComponent.setVideoPlaying(false);
        }
    }

    private void hideNavigationBar() {
        // Starts from the current flags so bits set elsewhere, such as the light status bar, are
        // kept.
        int uiOption = getWindow().getDecorView().getSystemUiVisibility();
        uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);
        // vendor-specific flags that hide the navigation bar, its buttons and its hint
        int vendorOption = getWindow().getDecorView().getSystemUiVisibility();
        vendorOption |= 0x200000;
        vendorOption |= 0x400000;
        vendorOption |= 0x1000000;
        getWindow().getDecorView().setSystemUiVisibility(vendorOption);

        // The log shows only the standard flags, not the vendor bits added after them.
        Logger2.logVerbose("LockScreenView", "hideNavigationBar [flags] " + uiOption);
    }

    /**
     * Changes only the light-status-bar bit. false asks for light status-bar icons, which is how
     * onCreate calls it.
     */
    final void setLightStatusBar(boolean light) {
        int uiFlags = this.getWindow().getDecorView().getSystemUiVisibility();
        if (light) {
            uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            return;
        } else {
            uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }

    /**
     * Runs from the handler after the long-press timeout, unless an UP, CANCEL or second finger
     * cancels it first.
     */
    private void onLongPressStart() {
        longPressPending = true;
        setFullscreenMode(true);
    }

    private boolean handleTouch(View view, MotionEvent event) {
        // Handles both the first finger and any extra finger going down.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN ||
                event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // getAction on a second finger also carries the pointer index, so only the first
            // finger's down records the swipe origin.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getX();
                touchDownY = event.getY();
            }
            // A finger landing while long-press fullscreen is on clears all pending handler
            // messages and leaves fullscreen. Otherwise a long press is scheduled.
            if (longPressPending) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                setFullscreenMode(false);
            } else {

                handler.postDelayed(() -> onLongPressStart(), ViewConfiguration.getLongPressTimeout());
            }

            // With shortcut type 3, every touch down triggers the shortcut FAB click.
            if (lockState == 3) {
                lockComponent.triggerFabClick();
            }
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The fade uses the larger of the horizontal and vertical distances, so a drag in any
            // direction fades the same way.
            float diffX = touchDownX - event.getX();
            float diffY = touchDownY - event.getY();
            fadeOutEffect(Math.max(Math.abs(diffX), Math.abs(diffY)));
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clears every message on the handler, including a long press that has not fired yet.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            if (longPressPending) {
                setFullscreenMode(false);
                longPressPending = false;
            }
            boolean isUnlocked = false;
            // Only a real UP can unlock, never CANCEL, and type 2 never unlocks by swipe. With
            // screenHalfWidth 540, a 540-pixel drag on either axis unlocks.
            if (event.getAction() == MotionEvent.ACTION_UP && lockState != 2) {
                float diffX = touchDownX - event.getX();
                float diffY = touchDownY - event.getY();
                if (Math.abs(diffX) >= screenHalfWidth || Math.abs(diffY) >= screenHalfWidth) {
                    lockComponent.unlock();
                    isUnlocked = true;
                }
            }

            // A gesture that did not unlock restores the content to full opacity and size.
            if (!isUnlocked) fadeOutEffect(-1);
            return true;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With keyHandler null the method returns true without calling super, so every key is
        // consumed.
        if (keyHandler != null) {
            boolean keyHandled = false;
            // HOME closes the lock screen through the helper's activity and is consumed.
            if (keyCode == KeyEvent.KEYCODE_HOME && keyHandler.activity != null) {
                keyHandler.activity.finishLockScreen();
                keyHandled = true;
            } else if (keyCode != KeyEvent.KEYCODE_APP_SWITCH) {
                if (keyHandler.activity != null) {
                    // Volume keys are consumed only when no music is playing, so playback volume
                    // can still be changed from here.
                    AudioManager audioManager = (AudioManager) keyHandler.activity.getSystemService(Context.AUDIO_SERVICE);
                    boolean isMusicActive = audioManager.isMusicActive();
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                        case KeyEvent.KEYCODE_VOLUME_UP: {
                            if (!isMusicActive) {
                                keyHandled = true;
                            }
                            break;
                        }
                    }
                }
            } else {
                // APP_SWITCH is always consumed.
                keyHandled = true;
            }
            // Keys not handled above go to the default handling, and its result is returned.
            if (!keyHandled && !super.onKeyDown(keyCode, event)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyHandler != null) {
            // Same rule as onKeyDown: volume keys are consumed on release when no music is
            // playing. Other keys go to super.
            AudioManager audioManager = (AudioManager) keyHandler.activity.getSystemService(Context.AUDIO_SERVICE);
            boolean isMusicActive = audioManager.isMusicActive();

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    if (!isMusicActive) {
                        return true;
                    }
                    break;
                }
            }
            if (!super.onKeyUp(keyCode, event)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() { // disable
    }

    @Override
    protected void onPause() {
        Logger2.logDebug("LockScreenView", "onPause: " + this);
        super.onPause();
        // Stops the battery component's scheduled updates while the screen is not visible.
        if (batteryComponent.mHandler != null) {
            batteryComponent.mHandler.removeCallbacksAndMessages(null);
        }
        // Type 3 fires the same FAB click as on touch down.
        if (lockState == 3) {
            lockComponent.triggerFabClick();
        }
        backgroundComponent.setVideoPlaying(false);
        // Removes the transition animation for this pause.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        Logger2.logDebug("LockScreenView", "onDestroy: " + this);
        super.onDestroy();
        // Each component is checked for null because onCreate can finish before it is built.
        if (backgroundComponent != null) {
            // false here, while onAccessoryStateChanged passes true before finishing.
            BackgroundComponent.updateBackgroundIndex(false);
            backgroundComponent.destroy();
        }
        if (batteryComponent != null) {
            batteryComponent.destroy();
        }
        if (dateClockComponent != null) {
            dateClockComponent.destroy();
        }
        if (keyHandler != null) {
            keyHandler.destroy();
        }
        if (lockComponent != null) {
            lockComponent.destroy();
        }
        if (mLockScreenDialogHost != null) {
            mLockScreenDialogHost.dismiss();
            mLockScreenDialogHost = null;
        }
        if (mFsMgr != null){
            // Closes the FsManager and drops the accessory, so later callbacks cannot reach the
            // old accessory.
            mFsMgr.close();
            mFsMgr = null;
            fsAccessory = null;
        }
        LockScreenStarter.setActivity(null);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // The receiver may never have been registered, for example in wallpaper modes other than
        // 40 and 41, so the IllegalArgumentException is caught.
        try {
            unregisterReceiver(weatherReceiver);
        } catch (IllegalArgumentException e) {
            Logger2.logDebug("LockScreenView", e.toString());
        }
    }

    @Override
    public void finishLockScreen() {
        // Set first so isFinishing reports true while the keyguard dismissal is still pending.
        finishing = true;
        KeyguardManager mKeyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger2.logVerbose("LockScreenView", "SGFrequestDismissKeyguard");
            // On API 26 and up the activity waits for the system keyguard result before closing.
            mKeyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissError() {
                    super.onDismissError();
                    Logger2.logVerbose("LockScreenView", "SGFrequestDismissKeyguard onDismissError");
                    // The show-when-locked flag is cleared before finish, both on error and on
                    // success.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    finish();
                }

                @Override
                public void onDismissSucceeded() {
                    super.onDismissSucceeded();
                    Logger2.logVerbose("LockScreenView", "SGFrequestDismissKeyguard onDismissSucceeded");
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    finish();
                }

                @Override
                public void onDismissCancelled() {
                    super.onDismissCancelled();
                    Logger2.logVerbose("LockScreenView", "SGFrequestDismissKeyguard onDismissCancelled");
                    LockscreenPendingIntent.deletePendingIntent();
                    lockComponent.triggerFabClick();
                    fadeOutEffect(-1);
                }
            });
        } else {
            // Below API 26 the window flag dismisses a non-secure keyguard, and the activity
            // closes after 200 ms.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            new android.os.Handler().postDelayed(() -> finish(), 200);
        }
    }

    /**
     * Closes without asking the keyguard to dismiss, but sets the finishing flag like
     * finishLockScreen.
     */
    public final void finishForced2() {
        Logger2.logVerbose("LockScreenView", "finishForced()");
        finishing = true;
        finish();
    }

    private void updateChargingBackground(boolean isCharging) {
        Logger2.logWarnNoFile("LockScreenView", "updateChargingBackgournd by content restriction");
        // Both stores are created together in onCreate; if either is missing the screen closes
        // instead.
        if (dataStore != null && mMatePreference != null) {
            // Replaces the wallpaper source with one built with the last flag true, then resets
            // the background in order: stop video, clear paths, reset the index, reload state,
            // apply the wallpaper.
            backgroundComponent.wallpaperRepository = new WallpaperDataDelegate(new WallpaperJsonData(this, mServiceId, dataStore, mMatePreference, true));
            backgroundComponent.chargingDisabled = true;
            backgroundComponent.stopVideo();
            backgroundComponent.wallpaperPaths.clear();
            backgroundComponent.consumeBackgroundIndex2();
            backgroundComponent.loadWallpaperState();
            backgroundComponent.initWallpaper();
        } else {
            Logger2.logWarnNoFile("LockScreenView", "Fail to updateChargingBackgournd");
            finish();
        }
    }

    /**
     * Only the first true call sets the latch; later true calls return early. A false call (from
     * onInitialized) never sets it, so it succeeds only after an earlier true call. Example: true
     * arrives before initialization and does nothing; then onInitialized sets initialized and
     * calls false, and the swap runs once.
     */
    public final void requestUpdateChargingBackground(boolean isCharging) {
        if (isCharging) {
            if (chargingRequested)
                return;
            else
                chargingRequested = true;
        }
        Logger2.logVerbose("LockScreenView", "requestUpdateChargingBackgournd %s,  %s, %s", initialized, chargingRequested, chargingUpdated);
        // All conditions must hold at once, and chargingUpdated keeps the swap to one run.
        if (initialized && chargingRequested && !chargingUpdated && lockDataConfig.hasWallpapers()
                && SystemFeatureUtil.isBatteryCharging(this) && lockDataModel.isChargingAccessoryRestricted()) {
            chargingUpdated = true;
            updateChargingBackground(true);
        }
    }

    /**
     * Lets the lambda in startActivityAfterDismissKeyguard start the intent later.
     */
    private void launchAfterUnlock(int startFeature, Intent intent) {
        LockscreenPendingIntent.startIntent(this, startFeature, intent);
    }
    /* -------------------------------- INTERNAL FUNCTION --------------------------------*/
    private void setFullscreenMode(boolean isFullscreen) {
        // Long-press fullscreen also puts the clock in fullscreen, hides the battery and shows the
        // shortcut container.
        if (isFullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dateClockComponent.setFullscreen(isFullscreen);
        batteryComponent.setHidden(isFullscreen);

        lockComponent.setContainerVisible(isFullscreen);
    }

    /**
     * Created as a field initializer, so it exists before onCreate registers it.
     */
    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger2.logVerbose("LockScreenView", "onReceive : %s", action);
            switch (action) {
                case "friends.intent.action.WEATHER_CAHNAGED": {
                    // A missing weatherType extra gives -1, which is still passed on.
                    int weatherType = intent.getIntExtra("weatherType", -1);
                    Logger2.logVerbose("LockScreenView", "ACTION_WEATHER_CHANGED : %d", weatherType);
                    // Stores the new condition, reloads the wallpaper index and refreshes the info
                    // text.
                    BackgroundComponent.setWeatherCondition(context, weatherType);
                    backgroundComponent.refreshWallpaperIndex();
                    updateWeatherInfo();
                }
            }
        }
    };

    public final void updateWeatherInfo() {
        Logger2.logVerbose("LockScreenView", "updateWeatherInfo");
        Bundle b = WeatherUtil.getWeatherBundle();
        // The shortcut gets the latitude and longitude from the weather bundle; missing values
        // become 0.
        lockComponent.setLocation(b.getDouble("lat", 0), b.getDouble("lon", 0));
        // Test mode 0 hides the debug text; any other mode fills it with the bundle contents.
        if (WeatherUtil.getTestMode2() == 0) {
            weatherInfoView.setVisibility(View.GONE);
        } else {
            Logger2.logVerbose("LockScreenView", "WeatherUtil bundle = %s", b.toString());
            // hh is the 12-hour clock. A missing lastUpdatedTime reads as 0 and is formatted as
            // the epoch.
            String lastUpdated = DateFormat.format("dd/MM/yyyy hh:mm:ss", b.getLong("lastUpdatedTime")).toString();
            // Locale.US makes numbers always use a period as the decimal separator, whatever the
            // device locale.
            String info = String.format(Locale.US, "TestMode%d(country = %d)\nWeather info : type = %d, icon = %s\n"
                            + "lastUpdated time = %s\n" + "lat = %f, lon = %f",
                    WeatherUtil.getTestMode2(),
                    WeatherUtil.getCountryCode(this),
                    b.getInt("weatherType", -1),
                    b.getString("weatherTypeIcon", ""),
                    lastUpdated,
                    b.getDouble("lat", 0),
                    b.getDouble("lon", 0)
            );
            weatherInfoView.setText(info);
            weatherInfoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isFinishing() {
        return finishing;
    }

    private void fadeOutEffect(float diff) {
        // Type 2 never fades, matching its lack of swipe unlock.
        if (lockState == 2)
            return;

        // Past one eighth of screenHalfWidth the battery hides, fullscreen turns on and pending
        // handler work is cancelled, once per gesture. With 540 the threshold is 67.5 pixels.
        if (diff > (float) (screenHalfWidth / 8.0) && !swipeFading) {
            swipeFading = true;
            batteryComponent.setHidden(true);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        // Fraction of screenHalfWidth, capped at 1. A 270-pixel drag with 540 gives 0.5, so alpha
        // 0.5 and scale 0.95.
        float ratio = diff / screenHalfWidth;
        if (ratio > 1) ratio = 1;

        // The -1 reset value would give a small negative ratio, so the ratio is forced to 0 and
        // the swipe state undone.
        if (diff == -1) {
            ratio = 0;
            swipeFading = false;
            batteryComponent.setHidden(false);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        Logger2.logVerbose("LockScreenView", "fadeOutEffect : level = " + ratio);
        float alphaSet = 1 - ratio;
        // Scale shrinks at a tenth of the fade rate, down to 0.9 at full distance.
        float scaleSet = 1 - ratio / 10;
        if (fadeOutContainer != null) {
            fadeOutContainer.setAlpha(alphaSet);
            fadeOutContainer.setScaleX(scaleSet);
            fadeOutContainer.setScaleY(scaleSet);
        }
    }
    @Override
    public void onInitialized(List lst) {
        Logger2.logInfoNoFile("LockScreenView", "onInitialized " + lst.size());
        // FsManager calls this after creation; the accessory is looked up by the service id and
        // serial number from the intent.
        fsAccessory = mFsMgr.getAccessory(mServiceId, mSerialNumber);

        if (fsAccessory == null) {
            Logger2.logWarnNoFile("LockScreenView", "onInitialized result = null");
            // With no accessory, only the charging restriction path runs: it marks the screen
            // initialized and retries a charging request made earlier.
            if (lockDataConfig != null && lockDataModel != null && lockDataConfig.hasWallpapers()
                    && SystemFeatureUtil.isBatteryCharging(this) && lockDataModel.isChargingAccessoryRestricted()) {
                initialized = true;
                requestUpdateChargingBackground(false);
            }
            return;
        }
        else {
            try{
                // An accessory that has not finished setup, has expired or is disconnected closes
                // the screen. FslException only logs and leaves it open.
                if(!fsAccessory.isSetupCompleted()){
                    Logger2.logVerbose("LockScreenView", "onInitialized SetupWizard is not completed");
                    finish();
                    return;
                }

                if(fsAccessory.isExpired()){
                    Logger2.logVerbose("LockScreenView", "initFsMgr expired");
                    finish();
                    return;
                }
                if(!fsAccessory.isAccessoryConnected())
                    finish();
            } catch (FslException e){
                Logger2.logWarnNoFile("LockScreenView", e.toString());
            }
        }
    }

    @Override
    public void onError(int e) {
        Logger2.logWarnNoFile("LockScreenView", "onError " + e);
    }

    @Override
    public void startActivityAfterDismissKeyguard(int launchFeature, Intent intent) {
        Logger2.logVerbose("LockScreenView", "startActivityAfterDismissKeyguard :: %d", launchFeature);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // launch mode
        if (km.isDeviceLocked()) {
            LockscreenPendingIntent.setPendingIntent(launchFeature, intent);
        } else {
            // Below API 26 the launch is immediate with the dismiss-keyguard flag; from API 26 it
            // waits 300 ms on a new Handler.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                LockscreenPendingIntent.startIntent(this, launchFeature, intent);
            } else {
                new android.os.Handler().postDelayed(() -> launchAfterUnlock(launchFeature, intent), 300);
            }
        }
    }

    @Override
    public int getServiceType(){
        return 0;
    }
    @Override
    public LockScreenDialogHost getLockScreenDialogHost() {
        // onDestroy nulls the host, so it is created again on demand.
        if (mLockScreenDialogHost == null) {
            mLockScreenDialogHost = new LockScreenDialogHost(this);
        }
        return mLockScreenDialogHost;
    }

    @Override
    public int getServiceId() {
        return mServiceId;
    }

    @Override
    public String getServiceName() {
        return mServiceName;
    }

    @Override
    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public boolean isSupportedUserCustom() {
        // Answered by the shortcut data built in onCreate.
        return lockDataModel.isSupportUserCustom();
    }
}
