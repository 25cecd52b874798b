/*
 * Builds the lock-screen shortcut buttons for one bound accessory and runs the action behind each
 * button when it is tapped. bindAccessory reads the accessory's service fields and the per-button
 * parallel lists from ForwardingShortcutData, and for layout type 3 fills a ShortcutFabController
 * with the configured buttons, an optional weather button and any custom buttons. A tap reaches
 * executeAction, which builds and starts an intent through LockScreenActivity and usually finishes
 * the lock screen afterwards. A set of launched targets (package names, web URLs or "ImageViewer")
 * is shared across these calls and saved per service id in MatePreference as one comma-separated
 * string.
 */
package com.samsung.android.mateagent.lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.util.WeatherUtil;
import com.samsung.android.mateagent.common.util.AppPackageUtils;
import com.samsung.android.mateagent.lockscreen.data.CustomShortcutUtil;
import com.samsung.android.mateagent.lockscreen.data.ForwardingShortcutData;
import com.samsung.android.mateagent.lockscreen.data.ShortcutData;
import com.samsung.android.mateagent.lockscreen.data.WallpaperDataDelegate;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.viewer.presentation.list.ContentListActivity;
import com.samsung.android.matecommon.library.util.DrawableLoader;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.library.util.SecurityUtils;

import java.util.ArrayList;
import java.util.HashSet;

import net.grandcentrix.tray.core.ItemNotFoundException;

public final class ComponentShortcut {
    /**
     * Drawable resource names for button indexes 1 to 26, so button index 3 gives
     * "shortcut_camera". Entry 0 is the fallback icon used whenever no other icon could be found.
     */
    private static final String[] SHORTCUT_NAMES = new String[]{"invalid_shortcut", "shortcut_book", "shortcut_call", "shortcut_camera", "shortcut_cart", "shortcut_contact", "shortcut_conversation", "shortcut_event", "shortcut_gallery", "shortcut_game", "shortcut_gift", "shortcut_home", "shortcut_info", "shortcut_location", "shortcut_map", "shortcut_message", "shortcut_music02", "shortcut_music01", "shortcut_news", "shortcut_schedule", "shortcut_setting", "shortcut_social", "shortcut_video", "shortcut_website", "shortcut_etc01", "shortcut_etc02", "shortcut_etc03"};
    /**
     * One preference store shared by every instance; it holds the saved shortcut sets under keys
     * built from the service id.
     */
    private static MatePreference preferenceStore = MatePreference.getInstance();
    private LockScreenActivity activity;
    /**
     * Stay at 0.0 until setLocation is called; they are only read by the weather button when the
     * country code is 0.
     */
    private Double latitude = Double.valueOf(0.0d);
    private Double longitude = Double.valueOf(0.0d);
    private int mServiceId;
    private String mServiceName;
    private int mServiceType;
    private ForwardingShortcutData shortcutData;
    private WallpaperDataDelegate shortcutState;
    /**
     * Set only for layout type 3, and reset to null by destroy; triggerFabClick and destroy both
     * check it for null.
     */
    ShortcutFabController fabView;
    /**
     * Taken from ForwardingShortcutData at bind time; 0 means no buttons are built and 3 means the
     * floating-button layout.
     */
    int layoutType;
    private boolean userCustom;
    private boolean weatherShortcut;
    /**
     * True only after loadShortcutList found a stored string for the current service id.
     */
    private boolean listLoaded = false;
    /**
     * Created fresh on each bind that has buttons. It holds trimmed package names, trimmed web
     * URLs and the literal "ImageViewer", matching what recordShortcut adds.
     */
    private HashSet<String> shortcutSet;
    private FrameLayout shortcutContainer;
    private String serialNo;

    /**
     * The activity must be a LockScreenActivity, or the cast throws ClassCastException. The data
     * and wallpaper-state objects are kept and read again on every bind.
     */
    ComponentShortcut(Activity activity, ForwardingShortcutData activityhData, WallpaperDataDelegate activityState) {
        this.activity = (LockScreenActivity) activity;
        this.shortcutData = activityhData;
        this.shortcutState = activityState;
    }

    /**
     * Must run on the UI thread, because it looks up and adds views. Each call replaces the
     * service fields and the shortcut set, and for layout type 3 it adds a new FAB layout to the
     * container.
     */
    public final void bindAccessory(AccessoryData data) {
        this.mServiceType = data.getServiceType();
        this.mServiceId = AccessoryData.InternalState.getServiceId(data.internalState);
        this.serialNo = AccessoryData.InternalState.getSerialNumber(data.internalState);
        // LockScreenActivity keeps the service name in the accessory's file name.
        this.mServiceName = AccessoryData.InternalState.getFileName(data.internalState);
        int shortcutCount = this.shortcutData.getShortcutCount();
        this.layoutType = this.shortcutData.getShortcutType();
        this.userCustom = this.shortcutData.isSupportUserCustom();
        int wallpaperMode = this.shortcutState.getWallpaperMode();
        int ShortcutIndex = 0;
        // The weather button is offered only for wallpaper modes 40 and 41, and only when the
        // region check fails and the legal agreement flag is set.
        this.weatherShortcut = (wallpaperMode == 40 || wallpaperMode == 41) && !SecurityUtils.isChinaMatched(this.activity) && SettingPreferenceUtil.isLegalPosAgree();
        Logger2.debug("ComponentShortcut", "userCustom = %s, uploadedIcon = %s", Boolean.valueOf(this.userCustom), Boolean.valueOf(this.shortcutData.isUseUploadedIcon()));

        // The container is looked up once and cached, so later binds and setContainerVisible reuse
        // the same view.
        if (this.shortcutContainer == null) {
            this.shortcutContainer = (FrameLayout) this.activity.findViewById(R.id.shortcut_container);
        }
        // With layout type 0 or no buttons, nothing is built and the saved set is left untouched.
        if (!(this.layoutType == 0 || shortcutCount <= 0)) {
            this.shortcutSet = new HashSet();
            // A false result leaves the set empty. Because listLoaded is then false, the loop
            // below seeds the set from the current buttons.
            if (!loadShortcutList(this.mServiceId)) {
                this.shortcutSet.clear();
            }

            if (shortcutCount > 0) {
                // A stored set is kept as it is, apart from dropping "ImageViewer" when no button
                // has exec type 8. Without a stored set, every current button's target is
                // recorded.
                if (this.listLoaded) {
                    clearImageViewerState(this.mServiceId);
                } else {
                    for (ShortcutIndex = 0; ShortcutIndex < shortcutCount; ShortcutIndex++) {
                        recordShortcut(ShortcutIndex);
                    }
                }
                // Any exception while building this layout is caught and logged below. The
                // container is then left without a FAB layout, while the set is still saved
                // afterwards.
                if (this.layoutType == 3) {
                    try {
                        int customShortcutNum = CustomShortcutUtil.getCount(this.activity, this.mServiceId);
                        int weatherShortcutNum = this.weatherShortcut ? 1 : 0;
                        // The controller is sized for every item it will hold. Example: 3
                        // configured buttons, the weather button on and 2 custom buttons give 6.
                        int totalCount = shortcutCount + weatherShortcutNum + customShortcutNum;
                        ShortcutFabController fabLayout = new ShortcutFabController(this.activity, this.shortcutContainer, totalCount);
                        // Button 0 becomes the main floating button (the true argument), and the
                        // last configured button is passed with false.
                        fabLayout.setFabItem(true, createShortcutItem(0));
                        int lastIndex = shortcutCount - 1;
                        fabLayout.setFabItem(false, createShortcutItem(lastIndex));
                        this.fabView = fabLayout;
                        // 991 is the "more" button
                        if (Integer.parseInt((String) this.shortcutData.getShortcutButtonIndexes().get(0)) == 991) {
                            this.fabView.fabImage.setBackgroundResource(R.drawable.fab_bg_w);
                        }
                        Logger2.debug("ComponentShortcut", "TYPE_SHORTCUT_VERTICAL shortcutCount: " + shortcutCount);
                        // Buttons strictly between the first and the last are added at their own
                        // positions. Example: 4 buttons give lastIndex 3, so 1 and 2 are added and
                        // nextIndex becomes 3; with 2 buttons no loop runs, and nextIndex is 2.
                        ShortcutIndex = 1;
                        for (int i = 1; i < lastIndex; i++) {
                            fabLayout.addShortcut(i, createShortcutItem(i));
                            ShortcutIndex = i;
                        }
                        int nextIndex = ShortcutIndex + 1;
                        if (this.weatherShortcut) {
                            Logger2.debug("ComponentShortcut", "Weathershortcut count: %d, Shortcut count : %d", Integer.valueOf(weatherShortcutNum), Integer.valueOf(shortcutCount));
                            if (weatherShortcutNum == 1) {
                                Logger2.debug("ComponentShortcut", "addWeatherShortcut");
                                int cpCode = WeatherUtil.getCountryCode(this.activity);
                                // Picks one of three provider logos by country code: codes 1 and 2
                                // share one logo, code 3 has its own, and any other code gets the
                                // third.
                                Drawable dr = cpCode != 1 && cpCode != 2 ? cpCode != 3 ? this.activity.getDrawable(R.drawable.weather_cp_weatherchannel) : this.activity.getDrawable(R.drawable.weather_cp_huafeng) : this.activity.getDrawable(R.drawable.weather_cp_weathernews);
                                // Exec type 13 routes a tap on this item to the weather case of
                                // executeAction. No package or link is set, because that case does
                                // not read them.
                                ShortcutData.Builder customItem = new ShortcutData.Builder(13);
                                customItem.mLabel = this.activity.getResources().getString(R.string.weather_shortcut_label);
                                customItem.icon = dr;
                                fabLayout.addShortcut(nextIndex, customItem.build());
                            }
                        }
                        // Custom buttons go after the weather button, so they start one position
                        // later when the weather button is shown.
                        if (this.userCustom && customShortcutNum > 0) {
                            addShortcutItems(fabLayout, nextIndex + weatherShortcutNum);
                        }
                        // The layout is attached only after all items are added. The listener is
                        // set afterwards, so taps go to launchShortcut with the item's position
                        // and data.
                        this.shortcutContainer.addView(fabLayout.getFabLayout());
                        fabLayout.setTargetClickListener(((index1, data1) -> launchShortcut(index1, data1)));
                    } catch (Exception e) {
                        Logger2.info("ComponentShortcut", e.toString());
                    }
                }
            }
            // Persists the set only when it was seeded from the current buttons. A loaded set was
            // already saved, or was rewritten by clearImageViewerState.
            if (!this.listLoaded) {
                saveShortcutList(this.mServiceId);
            }
        }
    }

    /**
     * Click target for the FAB. It always runs the action against the service id bound last.
     */
    private void launchShortcut(int index, ShortcutData data) {
        executeAction(index, data, this.mServiceId);
    }

    /**
     * Positions increase by one per custom button, starting at startIndex. A null or empty list
     * adds nothing.
     */
    private void addShortcutItems(ShortcutFabController layout, int startIndex) {
        ArrayList<ShortcutData> customShortcutList = CustomShortcutUtil.getShortcutList(this.activity, this.mServiceId);
        if (customShortcutList != null && !customShortcutList.isEmpty()) {
            for (ShortcutData button : customShortcutList) {
                layout.addShortcut(startIndex, button);
                startIndex++;
            }
        }
    }

    /**
     * Reads every field at the same position in the parallel lists of ForwardingShortcutData, so
     * index must be valid for all of them. The icon is resolved by loadShortcutIcon.
     */
    private ShortcutData createShortcutItem(int index) {
        ShortcutData.Builder builder = new ShortcutData.Builder(this.shortcutData.getShortcutButtonExecTypes().get(index));
        builder.index = (String) this.shortcutData.getShortcutButtonIndexes().get(index);

        Drawable dr = getShortcutIcon(index);
        builder.icon = dr;
        builder.mLabel = (String) this.shortcutData.getShortcutButtonLabels().get(index);
        builder.applicationClass = (String) this.shortcutData.getShortcutButtonClasses().get(index);
        builder.applicationPackage = (String) this.shortcutData.getShortcutButtonPackages().get(index);
        builder.applicationDeepLink = (String) this.shortcutData.getShortcutButtonDeepLinks().get(index);
        builder.webLinkUrl = (String) this.shortcutData.getShortcutButtonWebLinkUrls().get(index);
        return builder.build();
    }

    private Drawable getShortcutIcon(int index) {
        return loadShortcutIcon(this.activity, this.shortcutData, index);
    }

    private static Drawable loadShortcutIcon(Context context, ForwardingShortcutData data, int index) {
        Drawable shortcutIcon;
        Resources resources = context.getResources();
        // The button index is stored as a string and parsed. It picks the icon source: 999 means a
        // file, 1 to 26 a bundled icon, and 991, 992, 997 or 998 fixed bundled icons.
        int buttonIndex = Integer.parseInt((String) data.getShortcutButtonIndexes().get(index));
        Logger2.debug("ComponentShortcut", "shortcutIdx = " + buttonIndex);
        if (buttonIndex == 999) {
            // 999: the icon is loaded from the shortcut's icon entry
            shortcutIcon = null;
            String iconName = (String) data.getShortcutButtonIcons().get(index);

            try {
                shortcutIcon = DrawableLoader.createDrawableFromFile(context, iconName);
            } catch (Exception e) {
                Logger2.error("ComponentShortcut", e.getLocalizedMessage());
            }

            // For app buttons (exec types 1, 2 and 10) whose package is installed, the installed
            // app's icon replaces the file icon unless the uploaded icon is to be used. A failed
            // lookup keeps the file icon.
            int shortcutAction = (int) data.getShortcutButtonExecTypes().get(index);
            String shortcutPackage = (String) data.getShortcutButtonPackages().get(index);
            if ((shortcutAction == 1 || shortcutAction == 2 || shortcutAction == 10) && !data.isUseUploadedIcon() && shortcutPackage != null && PackageUtil.isPackageInstalled(context, shortcutPackage)) {
                try {
                    Logger2.debug("ComponentShortcut", "Shortcut is updated as installed package icon");
                    shortcutIcon = context.getPackageManager().getApplicationIcon(shortcutPackage);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger2.error("ComponentShortcut", e.getLocalizedMessage());
                }
            }
        } else if (buttonIndex > 0 && buttonIndex <= 26) {
            shortcutIcon = resources.getDrawable(resources.getIdentifier(SHORTCUT_NAMES[buttonIndex], "drawable", context.getPackageName()), null);
        } else if (buttonIndex == 991) {
            shortcutIcon = resources.getDrawable(resources.getIdentifier("fab_ic_more_b", "drawable", context.getPackageName()), null);
        } else if (buttonIndex == 992) {
            shortcutIcon = resources.getDrawable(resources.getIdentifier("fab_ic_close_b", "drawable", context.getPackageName()), null);
        } else if (buttonIndex == 997) {
            shortcutIcon = resources.getDrawable(resources.getIdentifier("lock_ic_autolock", "drawable", context.getPackageName()), null);
        } else if (buttonIndex == 998) {
            shortcutIcon = resources.getDrawable(resources.getIdentifier("lock_ic_unlock", "drawable", context.getPackageName()), null);
        } else {
            shortcutIcon = null;
        }
        // Any path that leaves the icon null, such as an unreadable file or an unknown code like
        // 500, falls back to the SHORTCUT_NAMES[0] drawable, so callers always get an icon back.
        return shortcutIcon == null ? resources.getDrawable(resources.getIdentifier(SHORTCUT_NAMES[0], "drawable", context.getPackageName()), null) : shortcutIcon;
    }

    /**
     * Always returns false, on every path. Most paths that start something also call unlock to
     * finish the lock screen. Exec types 0 and 9, unknown types, a null shortcut and the
     * secure-camera path return without unlocking.
     */
    private boolean executeAction(int index, ShortcutData shortcutMakeup, int serviceId) {
        Intent intent = new Intent();
        if (shortcutMakeup != null) {
            // First step: decide whether this tap's target must be added to the saved set. Only
            // exec types 1, 2, 3, 8 and 10 have a recordable target.
            boolean runcase = shortcutMakeup.mExecType == 2 || shortcutMakeup.mExecType == 1 || shortcutMakeup.mExecType == 10 || shortcutMakeup.mExecType == 3 || shortcutMakeup.mExecType == 8;

            // Record the shortcut when it is not in the saved list yet
            if (runcase) {
                String appPackageName;
                // The exec type used for recording is read from shortcutData at the same index,
                // not from shortcutMakeup. Package and URL entries are compared after trimming, as
                // recordShortcut stores them.
                int shortcutKey = ((Integer) this.shortcutData.getShortcutButtonExecTypes().get(index)).intValue();
                if (shortcutKey == 2 || shortcutKey == 1 || shortcutKey == 10) {
                    appPackageName = (String) this.shortcutData.getShortcutButtonPackages().get(index);
                    runcase = appPackageName != null && !this.shortcutSet.contains(appPackageName.trim());
                } else if (shortcutKey == 3) {
                    appPackageName = (String) this.shortcutData.getShortcutButtonWebLinkUrls().get(index);
                    runcase = appPackageName != null && !this.shortcutSet.contains(appPackageName.trim());
                } else if (shortcutKey == 8) {
                    runcase = !this.shortcutSet.contains("ImageViewer");
                } else {
                    runcase = false;
                }
            }

            // A target already in the set is not saved again. A new one is added, and the whole
            // set is rewritten under the service's key.
            if (runcase) {
                recordShortcut(index);
                saveShortcutList(serviceId);
            }

            Logger2.debug("ComponentShortcut", "actionShortcut: Action Type is " + shortcutMakeup.mExecType);
            String webLinkUrl;
            switch (shortcutMakeup.mExecType) {
                case 0:
                case 9:
                default:
                    return false;
                // App buttons expect non-null package, deep-link and class strings, since isEmpty
                // and equals are called on them. They differ only in what happens when the package
                // is not installed.
                case 1:
                case 2:
                case 10:
                    String shortCutPackageName = shortcutMakeup.applicationPackage;
                    String shortCutDeeplink = shortcutMakeup.applicationDeepLink;
                    String shortCutClassName = shortcutMakeup.applicationClass;
                    Logger2.debug("ComponentShortcut", "p = %s, d = %s, c = %s", shortCutPackageName, shortCutDeeplink, shortCutClassName);

                    if (PackageUtil.isPackageInstalled(this.activity.getApplicationContext(), shortCutPackageName)) {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the launch does not come from an
                        // ordinary app task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Order of choice: a non-empty deep link becomes a VIEW intent, then an
                        // empty class name uses the package's launch intent, and otherwise an
                        // explicit component is used. One specific package also gets an extra
                        // extra.
                        if (!shortCutDeeplink.isEmpty()) {
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(shortCutDeeplink));
                            if (shortCutPackageName.equals("com.smtown.vyrl")) {
                                intent.putExtra("aaa", "aaa");
                            }
                        } else if (shortCutClassName.equals("")) {
                            // getLaunchIntentForPackage can return null, which the null check
                            // below handles by logging instead of starting.
                            intent = this.activity.getPackageManager().getLaunchIntentForPackage(shortCutPackageName);
                        } else {
                            intent.setComponent(new ComponentName(shortCutPackageName, shortCutClassName));
                        }
                        if (intent != null && intent.resolveActivity(this.activity.getPackageManager()) != null) {
                            try {

                                // On a locked device the camera package is sent to the secure
                                // camera instead, and the method returns without unlocking.
                                if (isSecureCameraTarget(shortCutPackageName)) {
                                    startSecureCamera2();
                                    return false;
                                } else if (TextUtils.isEmpty(shortCutClassName) && TextUtils.isEmpty(shortCutDeeplink) && AppPackageUtils.isTaskRunning(activity, shortCutPackageName)) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("pkgName", shortCutPackageName);
                                    this.activity.startActivityAfterDismissKeyguard(5, intent);
                                    Logger2.info("ComponentShortcut", "task will be raised up as top");
                                } else {
                                    this.activity.startActivityAfterDismissKeyguard(1, intent);
                                }
                            } catch (ActivityNotFoundException e) {
                                Logger2.error("ComponentShortcut", e.getLocalizedMessage());
                            }
                        } else {
                            Logger2.error("ComponentShortcut", "Can not resolve Activity");
                        }
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O && shortCutPackageName.equals("com.samsung.android.dialer")) {
                        Logger2.info("ComponentShortcut", "Try to connect Old dialer");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        if (PackageUtil.isPackageInstalled(this.activity.getApplicationContext(), "com.samsung.android.contacts")) {
                            intent.setComponent(new ComponentName("com.samsung.android.contacts", "com.android.dialer.DialtactsActivity"));
                        } else {
                            intent.setAction("android.intent.action.DIAL");
                            Uri phoneNum = Uri.parse("tel:");
                            intent.setData(phoneNum);
                        }

                        activity.startActivityAfterDismissKeyguard(1, intent);
                        unlock();
                        return false;
                    } else if (shortcutMakeup.mExecType == 2) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse("market://details?id=" + shortCutPackageName));
                            activity.startActivityAfterDismissKeyguard(1, intent);
                        } catch (ActivityNotFoundException e) {
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + shortCutPackageName));
                            activity.startActivityAfterDismissKeyguard(1, intent);
                        }
                    } else if (shortcutMakeup.mExecType == 1) {
                        intent.setData(Uri.parse("samsungapps://ProductDetail/" + shortCutPackageName));
                        intent.putExtra("type", "cover");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        activity.startActivityAfterDismissKeyguard(1, intent);
                    } else if (shortcutMakeup.mExecType == 10) {
                        // Reads the install URL from shortcutData by index, so index must be a
                        // position in its lists.
                        openUrl((String) shortcutData.getShortcutButtonInstallUrls().get(index));
                    }

                    unlock();
                    return false;
                case 3:
                    openUrl(shortcutMakeup.webLinkUrl);
                    unlock();
                    return false;
                // These exec types only finish the lock screen.
                case 4:
                case 5:
                case 6:
                case 7:
                    unlock();
                    return false;
                case 8:
                    // The list screen is used when there is no agreement instance or the legal
                    // terms are not agreed, or no longer (an older version was agreed). Otherwise
                    // the agreement supplies the viewer intent.
                    LegalAgreement legalAgreement = LegalAgreement.getInstance();
                    // Example: agreed and not revoked means the agreement's viewer intent is used.
                    // Otherwise ContentListActivity opens with the bound service id, serial
                    // number, type and name.
                    if (legalAgreement == null || !LegalAgreement.isLegalAgreed() || LegalAgreement.isRevoked()) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("svcId", this.mServiceId);
                        intent.putExtra("serialNo", this.serialNo);
                        intent.putExtra("svcType", this.mServiceType);
                        intent.putExtra("svcName", this.mServiceName);
                        intent.setComponent(new ComponentName(this.activity, ContentListActivity.class));
                    } else {
                        intent = legalAgreement.getViewerIntent(this.activity);
                    }
                    this.activity.startActivityAfterDismissKeyguard(1, intent);
                    unlock();
                    return false;
                // Both branches end in openUrl and then unlock. For country code 0 that happens
                // later, on the UI thread, through launchWeatherUrl.
                case 13:
                    int countryCode = WeatherUtil.getCountryCode(this.activity);
                    // Only country code 0 asks for a location-based URL. The task's get() is
                    // awaited on a worker thread, and any failure yields an empty string so that
                    // the partner URL map is used instead.
                    if (countryCode == 0) {
                        final WeatherUtil.WeatherUrlTask urlTask = new WeatherUtil.WeatherUrlTask();
                        urlTask.execute(new Double[]{this.latitude, this.longitude});
                        // get() blocks, so it waits on a separate thread rather than on the UI
                        // thread. The result is posted back, because openUrl and unlock touch the
                        // activity.
                        new Thread(() -> {
                            String lookupUrl;
                            try {
                                lookupUrl = (String) urlTask.get();
                            } catch (Exception e) {
                                Logger2.error("ComponentShortcut", e.getLocalizedMessage());
                                lookupUrl = "";
                            }
                            final String resultUrl = lookupUrl;
                            this.activity.runOnUiThread(() -> launchWeatherUrl(countryCode, resultUrl));
                        }).start();
                        // Returns at once; unlocking is left to launchWeatherUrl once the URL
                        // arrives.
                        return false;
                    } else {
                        webLinkUrl = "";
                    }
                    if (webLinkUrl.isEmpty()) {
                        webLinkUrl = (String) WeatherUtil.partnerUrlMap.get(countryCode);
                    }
                    Logger2.debug("ComponentShortcut", "launchWeatherCP " + webLinkUrl);
                    openUrl(webLinkUrl);
                    unlock();
                    return false;
                // Exec type 100 starts an installed package either by its launch intent, when the
                // class is empty, or by an explicit component. A missing package is only logged,
                // but the lock screen is still finished.
                case 100:
                    String shortCutPackage = shortcutMakeup.applicationPackage;
                    String shortCutClass = shortcutMakeup.applicationClass;
                    if (PackageUtil.isPackageInstalled(this.activity.getApplicationContext(), shortCutPackage)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // The same secure-camera rule as for app buttons applies: the method
                        // returns early and the lock screen stays.
                        if (isSecureCameraTarget(shortCutPackage)) {
                            startSecureCamera2();
                            return false;
                        } else {
                            if (shortCutClass.equals("")) {
                                intent = this.activity.getPackageManager().getLaunchIntentForPackage(shortCutPackage);
                            } else {
                                intent.setComponent(new ComponentName(shortCutPackage, shortCutClass));
                            }

                            activity.startActivityAfterDismissKeyguard(1, intent);
                        }
                    } else {
                        Logger2.debug("ComponentShortcut", "custom shortcut package is not installed");

                    }
                    unlock();
                    return false;
            }
        }
        return false;
    }

    /**
     * Passing our package name as the browser application id lets the browser reuse one tab for
     * this app. Uri.parse needs a non-null url.
     */
    private void openUrl(String url) {
        // NEW_DOCUMENT lets the page open as its own entry in recents, and BROWSABLE limits
        // handlers to those that accept links.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.putExtra("com.android.browser.application_id", this.activity.getPackageName());
        // Checking resolution first means an intent no activity can handle is logged rather than
        // started.
        if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
            try {
                this.activity.startActivityAfterDismissKeyguard(0, intent);
            } catch (ActivityNotFoundException e) {
                Logger2.error("ComponentShortcut", e.getLocalizedMessage());
            }
        } else {
            Logger2.error("ComponentShortcut", "Can not resolve Activity");
        }
    }

    /**
     * Runs on the UI thread after the country-code-0 lookup. An empty result, including one from a
     * failed lookup, falls back to the partner URL map for that country code.
     */
    private void launchWeatherUrl(int countryCode, String webLinkUrl) {
        if (webLinkUrl.isEmpty()) {
            webLinkUrl = (String) WeatherUtil.partnerUrlMap.get(countryCode);
        }
        Logger2.debug("ComponentShortcut", "launchWeatherCP " + webLinkUrl);
        openUrl(webLinkUrl);
        unlock();
    }

    /**
     * Hands the unlock to the activity by finishing the lock screen. It is called after most
     * launches in executeAction.
     */
    public final void unlock() {
        Logger2.debug("ComponentShortcut", "Unlock requested. start SGFrequestDismissKeyguard");
        this.activity.finishLockScreen();
    }

    /**
     * Only stores the coordinates; a later weather tap with country code 0 reads them.
     */
    public final void setLocation(double lat, double longt) {
        this.latitude = Double.valueOf(lat);
        this.longitude = Double.valueOf(longt);
    }

    /**
     * While peeking, the buttons are made INVISIBLE rather than GONE, so the container keeps its
     * place in the layout. Nothing happens before the first bind has found the container.
     */
    final void setContainerVisible(boolean peeking) {
        if (this.shortcutContainer != null) {
            if (peeking) {
                this.shortcutContainer.setVisibility(View.INVISIBLE);
            } else {
                this.shortcutContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts only for the floating-button layout while it is expanded. It fires the main button's
     * click handler, as if the user had tapped it.
     */
    final void triggerFabClick() {
        if (this.layoutType == 3 && this.fabView != null && this.fabView.expanded) {
            this.fabView.fabImage.callOnClick();
        }
    }

    /**
     * Drops the buttons when the lock screen goes: the FAB no longer reports taps and its layout
     * leaves the container.
     */
    final void destroy() {
        if (this.fabView != null) {
            this.fabView.setTargetClickListener(null);
            if (this.shortcutContainer != null) {
                this.shortcutContainer.removeView(this.fabView.getFabLayout());
            }
            // With fabView cleared, triggerFabClick does nothing and a later destroy call does
            // nothing.
            this.fabView = null;
        }
    }

    /**
     * Both checks must hold: the device is locked and the package is the camera package. Any other
     * package, or an unlocked device, gives false.
     */
    private boolean isSecureCameraTarget(String pkg) {
        KeyguardManager keyguardMgr = (KeyguardManager) this.activity.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardMgr.isDeviceLocked() && "com.sec.android.app.camera".equals(pkg);
    }

    /**
     * Starts the camera's secure still-image mode through the activity's plain startActivity,
     * without the keyguard-dismiss path. Callers return without calling unlock.
     */
    private void startSecureCamera2() {
        Logger2.debug("ComponentShortcut", "startSecureCamera()");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
        intent.setClassName("com.sec.android.app.camera", "com.sec.android.app.camera.Camera");
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.error("ComponentShortcut", e.getLocalizedMessage());
        }
    }

    /**
     * The stored value depends on the exec type: the trimmed package for 1, 2 and 10, the trimmed
     * web URL for 3, and "ImageViewer" for 8. Other types add nothing.
     */
    private void recordShortcut(int index) {
        int execType = this.shortcutData.getShortcutButtonExecTypes().get(index);
        if (execType == 2 || execType == 1 || execType == 10) {
            this.shortcutSet.add(((String) this.shortcutData.getShortcutButtonPackages().get(index)).trim());
        } else if (execType == 3) {
            this.shortcutSet.add(((String) this.shortcutData.getShortcutButtonWebLinkUrls().get(index)).trim());
        } else if (execType == 8) {
            this.shortcutSet.add("ImageViewer");
        }
    }

    /**
     * An empty or missing set is not written, so an older saved value for the key stays in place.
     */
    private void saveShortcutList(int serviceId) {
        if (this.shortcutSet != null && this.shortcutSet.size() > 0) {
            String rawString;
            String key = "map_of_shortcut_list_" + Integer.toString(serviceId);
            rawString = this.shortcutSet.toString();
            rawString = rawString.substring(1, rawString.length() - 1);
            preferenceStore.remove(key);
            preferenceStore.put(key, rawString);
            Logger2.debug("ComponentShortcut", "saveShortcutListSet includes " + rawString);
        }
    }

    private boolean loadShortcutList(int serviceId) {
        String key = "map_of_shortcut_list_" + Integer.toString(serviceId);
        // Reset first, so a missing key reports false even if an earlier bind had loaded a list.
        this.listLoaded = false;
        try {
            // A missing key throws ItemNotFoundException, caught below. A null value also counts
            // as not loaded.
            String rawList = preferenceStore.getString(key);
            if (rawList != null) {
                for (String item : rawList.split(",")) {
                    this.shortcutSet.add(item.trim());
                }
                Logger2.debug("ComponentShortcut", "loadShortcutListSet includes " + this.shortcutSet.toString());
                this.listLoaded = true;
            }
        } catch (ItemNotFoundException e) {
            Logger2.debug("ComponentShortcut", "item not found, need to register shortcutlist");
        }
        return this.listLoaded;
    }

    /**
     * When any button still has exec type 8, the "ImageViewer" entry is kept. Otherwise the entry
     * is removed and the key is rewritten in the same format as saveShortcutList.
     */
    private void clearImageViewerState(int serviceId) {
        for (Integer intValue : this.shortcutData.getShortcutButtonExecTypes()) {
            if (intValue.intValue() == 8) {
                return;
            }
        }
        if (this.shortcutSet != null && this.shortcutSet.size() > 0 && this.shortcutSet.contains("ImageViewer")) {
            this.shortcutSet.remove("ImageViewer");
            String key = "map_of_shortcut_list_" + Integer.toString(serviceId);
            String rawString = this.shortcutSet.toString();
            rawString = rawString.substring(1, rawString.length() - 1);
            preferenceStore.remove(key);
            preferenceStore.put(key, rawString);
            Logger2.debug("ComponentShortcut", "updateImageViewNewState includes " + rawString);
        }
    }
}
