/*
 * Drives one lock-screen TextView that switches between a battery or charging message and an
 * unlock help hint. setup must run first. It sizes the view from screen fractions, registers a
 * battery broadcast receiver, and creates the handler, disposables and status processor that the
 * other methods use. The receiver turns broadcasts into a TextViewStatus and pushes it through
 * statusProcessor to showStatus. showStatus shows charge text for five seconds and then falls back
 * to the help text. setHidden, hideTemporarily and destroy let the activity hide the view, briefly
 * suppress it, or tear it down.
 */
package com.samsung.android.mateagent.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.FractionUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.processors.PublishProcessor;

final class ComponentBattery {
    private static final String LOG_NAME = "ComponentBattery";
    /**
     * Charge status from the previous battery broadcast, which shouldUpdate compares against to
     * skip repeats; it is reset to unknown in setup and on power disconnect.
     */
    int lastChargeStatus;
    BroadcastReceiver batteryReceiver = null;
    /**
     * Latest charge status from a battery broadcast; setHidden uses it to pick which text to
     * restore.
     */
    int chargeStatus;
    Handler mHandler;
    /**
     * Whether the previous broadcast counted as fast charging; a change in it forces a refresh
     * even when the status is the same.
     */
    boolean lastPresent;
    /**
     * Previous raw "online" extra; it starts at 0 and is set to 1 on power disconnect, so a later
     * reading of 100 counts as a fresh switch.
     */
    int lastOnline;
    /**
     * While true, showStatus never makes the view visible and showWithFade skips its fade-in.
     */
    private boolean hidden;
    /**
     * True while battery text, not help text, is the intended content; hideTemporarily does
     * nothing while it is set.
     */
    private boolean statusShown;
    /**
     * Selects the margins in setup; a value of 2 also selects the drag wording of the help text
     * instead of swipe.
     */
    private int layoutType;
    LockScreenActivity activity;
    /**
     * When set, power connect and disconnect broadcasts also log, force-finish the activity and
     * restart the lock screen before the normal handling.
     */
    boolean debugLogging;
    CompositeDisposable disposables;
    /**
     * The route by which every status from the battery chain reaches showStatus; it is subscribed
     * at the end of setup.
     */
    PublishProcessor<TextViewStatus> statusProcessor;

    TextView statusText;

    ComponentBattery(LockScreenActivity activity, boolean debugLog) {
        this.activity = activity;
        debugLogging = debugLog;
        Logger2.logVerbose(LOG_NAME, "ComponentBattery %s", debugLog);

    }

    /**
     * Must be called once, on a thread with a looper, before the other methods, because
     * statusText, mHandler, disposables and statusProcessor are all created here.
     */
    public final void setup(int layoutType) {
        int j;
        this.layoutType = layoutType;
        hidden = false;

        // Starts from unknown and not-present so the first battery broadcast differs from the
        // stored state and updates the view.
        lastChargeStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
        lastPresent = false;

        int width = activity.screenWidth;
        int height = activity.screenHeight;

        // Bottom margin as a fraction of screen height for each layout; type 1 also adds a
        // shortcut icon width taken from screen width, and unknown types fall back to the type 0
        // value.
        switch (layoutType) {
            case 1:
                j = FractionUtil.scaleByFraction(activity, R.fraction.lockscreen_charging_bottom_margin_type_horizontal, height);
                j += FractionUtil.scaleByFraction(activity, R.fraction.shortcut01_icon_width, width);
                break;
            case 2:
                j = FractionUtil.scaleByFraction(activity, R.fraction.lockscreen_charging_bottom_margin_type_circle, height);
                break;
            case 3:
                j = FractionUtil.scaleByFraction(activity, R.fraction.lockscreen_charging_bottom_margin_type_vertical, height);
                break;
            case 0:
                j = FractionUtil.scaleByFraction(activity, R.fraction.lockscreen_charging_bottom_margin_type_none, height);
                break;
            default:
                j = FractionUtil.scaleByFraction(activity, R.fraction.lockscreen_charging_bottom_margin_type_none, height);
                break;
        }


        statusText = activity.findViewById(R.id.lockscreen_battery_status);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusText.getLayoutParams();
        params.bottomMargin = j;
        // Only the vertical layout gets side margins, and both sides are set equal.
        if (this.layoutType == 3) {
            params.leftMargin = FractionUtil.scaleByFraction(activity, R.fraction.lockscreen_charging_right_margin_type_vertical, width);
            params.rightMargin = params.leftMargin;
        }

        statusText.setLayoutParams(params);
        statusText.setHeight(FractionUtil.scaleByFraction(activity, R.fraction.lockscreen_help_text, height));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled value is used as raw pixels.
        statusText.setTextSize(0, (float) FractionUtil.scaleByFraction(activity, R.fraction.lockscreen_charging_text_size, height));

        // The view stays gone until a battery broadcast decides what to show; this also clears
        // statusShown.
        showStatus(TextViewStatus.GONE);

        this.batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ComponentBattery.this.statusText == null) {
                    return;
                }


                switch (action) {

                    case Intent.ACTION_BATTERY_LOW:

                        // Low battery goes through the processor like other updates, and then the
                        // text is replaced with the connect-charger prompt.
                        statusProcessor.onNext(TextViewStatus.SHOW_BATTERY_STATUS);
                        statusText.setText(activity.getString(R.string.connect_charger));
                        return;

                    case Intent.ACTION_POWER_CONNECTED:

                        if (debugLogging) {
                            Logger2.logVerbose(LOG_NAME, "action %s %s", action, debugLogging);
                            activity.finishForced2();
                            LockScreenStarter.startLockScreen();
                        }

                        // The text is not changed here, so the view shows its current content
                        // until a battery-changed broadcast rewrites it.
                        showStatus(TextViewStatus.SHOW_BATTERY_STATUS);
                        break;

                    case Intent.ACTION_POWER_DISCONNECTED:

                        if (debugLogging) {
                            Logger2.logVerbose(LOG_NAME, "action %s %s", action, debugLogging);
                            activity.finishForced2();
                            LockScreenStarter.startLockScreen();
                        }

                        // Resets the stored state so the next battery broadcast is treated as new;
                        // with lastOnline at 1, a following online value of 100 counts as a
                        // switch. The help hint is then restored.
                        lastChargeStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
                        lastPresent = false;
                        lastOnline = 1;
                        updateHelpText();
                        break;

                    case Intent.ACTION_BATTERY_CHANGED:
                    case Intent.ACTION_BATTERY_OKAY:

                        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                        chargeStatus = status;
                        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        // Level scaled to a percentage; for example, level 45 with scale 50 gives
                        // 90.
                        int percent = (level * 100) / scale;

                        boolean hvolt = intent.getBooleanExtra("hv_charger", false);

                        int online = intent.getIntExtra("online", 1);

                        // Counts as fast charging when the high-voltage extra is set or online
                        // reads 100; this picks the fast-charging strings and is compared with
                        // lastPresent.
                        final boolean present = (hvolt || online == 100);

                        boolean changedState = false;

                        if (online != 100) {
                            changedState = true;
                        }
                        if (lastOnline == 100) {
                            changedState = true;
                        }

                        // true only when "online" has just switched to 100
                        final boolean involveNoCharger = !changedState;

                        // The chain runs synchronously inside subscribe. Broadcasts without a
                        // battery are dropped, unchanged states are skipped, and the rest set the
                        // text and are emitted to statusProcessor. It must run before the last*
                        // fields below are overwritten, or shouldUpdate would compare against the
                        // current broadcast.
                        disposables.add(PublishProcessor.just(intent)
                                .filter(ComponentBattery::hasBattery)
                                .map(ComponentBattery::readStatus)
                                .filter(value -> shouldUpdate(present, involveNoCharger, value))
                                .map(value -> toViewStatus(plugged, percent, present, value))
                                .subscribe(ComponentBattery.this::emit));
                        lastChargeStatus = chargeStatus;
                        lastPresent = present;
                        lastOnline = online;
                        break;

                }
            }
        };

        // ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered to the
        // receiver soon after registration.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        activity.registerReceiver(batteryReceiver, filter);

        // These are created after registration; if setup runs on the main thread, the receiver's
        // first callback cannot run before they exist.
        mHandler = new Handler();
        disposables = new CompositeDisposable();
        statusProcessor = PublishProcessor.create();
        disposables.add(statusProcessor.subscribe(this::showStatus));
    }

    /**
     * Stops watching the battery when the lock screen goes: the receiver is unregistered, the
     * status stream disposed and pending text switches dropped.
     */
    final void destroy() {
        // Nulling the receiver means a second destroy call does not unregister it twice, which
        // would throw.
        if (batteryReceiver != null) {
            activity.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        if (disposables != null) {
            disposables.dispose();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reads the battery-present extra; when it is missing the result is false and the broadcast is
     * dropped.
     */
    private static boolean hasBattery(Intent intent) throws Exception {
        return intent.getBooleanExtra("present", false);
    }

    /**
     * Reads the charge status; a missing value gives 1, BATTERY_STATUS_UNKNOWN, which toViewStatus
     * maps to the help text.
     */
    private static Integer readStatus(Intent intent) throws Exception {
        return intent.getIntExtra("status", 1);
    }

    /**
     * Passes when the status or the fast-charging flag changed, or online just switched to 100.
     * For example, two charging broadcasts with the same flag and online at 100 both times are
     * filtered out.
     */
    private boolean shouldUpdate(final boolean present, final boolean involveNoCharger, final Integer value2) throws Exception {
        return value2 != lastChargeStatus || lastPresent != present || involveNoCharger;
    }

    /**
     * Sets the view text as a side effect and returns the status to show. Charging picks one of
     * four strings, wireless or wired and each fast or not, formatted with the percentage;
     * wireless with present true gives the fast wireless string. Full shows the fully-charged
     * text, and any other status asks for the help text without changing it.
     */
    private TextViewStatus toViewStatus(final int plugged, final int percent, final boolean present, final Integer value) throws Exception {
        switch (value) {
            case BatteryManager.BATTERY_STATUS_CHARGING: {

                int resourceId = (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS)
                        ? (present
                        ?
                        R.string.fast_charging_wirelessly_d
                        : R.string.charging_wirelessly_d)
                        : (present ? R.string.fast_charging_d : R.string.charging_d);

                statusText.setText(String.format(activity.getResources().getString(resourceId), percent));
                return TextViewStatus.SHOW_BATTERY_STATUS;
            }
            case BatteryManager.BATTERY_STATUS_FULL: {
                statusText.setText(activity.getString(R.string.fully_charged));
                return TextViewStatus.SHOW_BATTERY_STATUS;
            }
            default:
                return TextViewStatus.SHOW_HELP_TEXT;
        }
    }

    /**
     * Target of the chain's subscribe, which feeds the status into statusProcessor.
     */
    private void emit(final TextViewStatus status) throws Exception {
        statusProcessor.onNext(status);
    }

    /**
     * Each battery status makes the view visible unless it is hidden, and posts its own 5-second
     * callback that swaps in the help text. While the view is hidden it stays invisible, but
     * statusShown is still updated.
     */
    final void showStatus(TextViewStatus status) {
        switch (status) {
            case GONE:
                statusShown = false;
                statusText.setVisibility(View.GONE);
                break;
            case SHOW_BATTERY_STATUS:
                statusText.setVisibility(View.INVISIBLE);
                statusShown = true;
                if (!hidden) {
                    statusText.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(this::showHelpTextDelayed, 5000);
                    return;
                }
                return;
            case SHOW_HELP_TEXT:
                statusText.setVisibility(View.INVISIBLE);
                statusShown = false;
                if (!hidden) {
                    statusText.setVisibility(View.VISIBLE);
                    return;
                }
                break;
        }
    }

    /**
     * Runs 5 seconds after battery text was shown: it refreshes the hint wording and then switches
     * to help text.
     */
    private void showHelpTextDelayed() {
        updateHelpText();
        showStatus(TextViewStatus.SHOW_HELP_TEXT);
    }

    /**
     * Unhiding restores battery text only while the last status is charging or full; any other
     * status, including unknown before the first broadcast, restores the help text.
     */
    final void setHidden(boolean newHidden) {
        hidden = newHidden;

        if (hidden) {
            showStatus(TextViewStatus.GONE);
            return;
        }

        if ((chargeStatus != BatteryManager.BATTERY_STATUS_CHARGING) && (chargeStatus != BatteryManager.BATTERY_STATUS_FULL)) {
            showStatus(TextViewStatus.SHOW_HELP_TEXT);
            return;
        }

        showStatus(TextViewStatus.SHOW_BATTERY_STATUS);
    }


    /**
     * Acts only while help text is intended: it removes the view now and fades it back in after 2
     * seconds; battery text is left as it is.
     */
    final void hideTemporarily() {
        if (!statusShown) {
            statusText.setVisibility(View.GONE);
            mHandler.postDelayed(this::showWithFade, 2000);
        }
    }

    /**
     * The help text is rewritten even while the view is hidden; only the fade-in is skipped.
     */
    private void showWithFade() {
        updateHelpText();
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(350L);

        if (!hidden) {
            statusText.setVisibility(View.VISIBLE);
            statusText.startAnimation(animation);
        }

    }


    /**
     * Picks one of four hints: drag wording for layout 2, swipe wording otherwise, each with a
     * screen-reader variant. Below Android R, the screen-reader variant needs accessibility to be
     * enabled and the enabled-services setting to match either of two service names, ignoring
     * case. From R onward the plain variant is always used.
     */
    void updateHelpText() {
        boolean usingTalkBack;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            String enabledServices = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            boolean isEnabled = accessibilityManager != null && enabledServices != null && accessibilityManager.isEnabled();

            usingTalkBack = isEnabled && (enabledServices.matches("(?i).*com.samsung.android.app.talkback.TalkBackService.*") || enabledServices.matches("(?i).*com.google.android.marvin.talkback.TalkBackService.*"));
        } else { usingTalkBack = false; }


        if (usingTalkBack) {
            if (layoutType == 2) {
                statusText.setText(activity.getString(R.string.lockscreen_help_text_type_drag_voice_assistant));
                return;
            }

            statusText.setText(activity.getString(R.string.lockscreen_help_text_type_swipe_voice_assistant));
        } else {
            if (layoutType == 2) {
                statusText.setText(activity.getString(R.string.lockscreen_help_text_type_drag));
                return;
            }

            statusText.setText(activity.getString(R.string.lockscreen_help_text_type_swipe));
        }

    }
   /**
    * Statuses that flow from the receiver through statusProcessor into showStatus.
    */
   enum TextViewStatus {
        SHOW_BATTERY_STATUS,
        SHOW_HELP_TEXT,
        GONE
    }

}
