/*
 * Builds and runs the lock-screen shortcut list for one service. setup reads service details from
 * the container and the per-button lists from the ForwardingShortcutData. For layout type 3 it
 * fills a ShortcutFabController with config items, an optional weather item and custom items. Taps
 * come back through onShortcutClicked into executeShortcut, which updates the stored seen set and
 * then sends an intent through the container's requestDismissKeyguard, or starts the secure camera
 * directly when the device is locked. The seen set lives in newShortcutKeys and is saved per
 * service id as a comma-joined preference string. setup must run before updateWeatherInfo,
 * resetBlurState, getFabButton or any tap.
 */
package com.samsung.android.mateagent.lockscreen;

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
import android.os.Bundle;
import android.provider.Browser;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.common.provider.MateProvider;
import com.samsung.android.mateagent.common.provider.PrefsProviderClient;
import com.samsung.android.mateagent.common.util.AppPackageUtils;
import com.samsung.android.mateagent.common.util.WeatherUtil;
import com.samsung.android.mateagent.lockscreen.data.CustomShortcutUtil;
import com.samsung.android.mateagent.lockscreen.data.ForwardingShortcutData;
import com.samsung.android.mateagent.lockscreen.data.ShortcutData;
import com.samsung.android.mateagent.lockscreen.data.WallpaperDataDelegate;
import com.samsung.android.mateagent.lockscreen.usecase.SystemUiActions;
import com.samsung.android.mateagent.lockscreen.plugin.views.FriendsLockContainer;
import com.samsung.android.mateagent.util.preference.PreferenceStore;
import com.samsung.android.mateagent.viewer.presentation.list.ContentListActivity;
import com.samsung.android.matecommon.library.util.DrawableLoader;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.library.util.SecurityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public final class ComponentShortcutPlug {

    /**
     * Maps a numeric shortcut index from the config lists to a drawable resource name.
     * loadShortcutIcon looks each name up with getIdentifier, so every entry must match a drawable
     * in this package. Position 0 is the fallback when no icon loads. Only indexes 1 through 26
     * are read directly, so adding a name also means raising that bound.
     */
    private static final String[] SHORTCUT_DRAWABLE_NAMES = {
            "invalid_shortcut",         // 0
            "shortcut_book",            // 1
            "shortcut_call",            // 2
            "shortcut_camera",          // 3
            "shortcut_cart",            // 4
            "shortcut_contact",         // 5
            "shortcut_conversation",    // 6
            "shortcut_event",           // 7
            "shortcut_gallery",         // 8
            "shortcut_game",            // 9
            "shortcut_gift",            // 10
            "shortcut_home",            // 11
            "shortcut_info",            // 12
            "shortcut_location",        // 13
            "shortcut_map",             // 14
            "shortcut_message",         // 15
            "shortcut_music02",         // 16
            "shortcut_music01",         // 17
            "shortcut_news",            // 18
            "shortcut_schedule",        // 19
            "shortcut_setting",         // 20
            "shortcut_social",          // 21
            "shortcut_video",           // 22
            "shortcut_website",         // 23
            "shortcut_etc01",           // 24
            "shortcut_etc02",           // 25
            "shortcut_etc03",           // 26
    };

    /**
     * Host view that setup and other methods cast to LockScreenCallback and FriendsLockContainer.
     * The layout passed in must implement both, or those calls throw ClassCastException.
     */
    public FrameLayout containerLayout;
    private Context mContext;
    private ForwardingShortcutData shortcutConfig;
    private WallpaperDataDelegate componentSettings;
    private String mServiceName;
    private String serialNumber;
    /**
     * Last weather position from updateWeatherInfo, 0 until then. The weather shortcut sends these
     * to the provider when the country code is 0.
     */
    private Double latitude, longitude;
    /**
     * Copied from the shortcut config in setup. Only the value 3 builds the FAB, and
     * resetBlurState checks the same value.
     */
    private int shortcutLayoutType;
    private ShortcutFabController shortcutFab;
    private TextView weatherInfoView;
    private int mServiceId;
    private int mServiceType;
    private PreferenceStore mMatePreference;
    private boolean shortcutListLoaded = false;
    /**
     * Keys of shortcuts already seen: a trimmed package name, a trimmed web URL, or the literal
     * ImageViewer. It stays null unless setup finds a nonzero type and at least one item, which is
     * why saveShortcutList and updateImageViewState check for null.
     */
    private HashSet<String> newShortcutKeys;

    public ComponentShortcutPlug(Context context, ForwardingShortcutData shortcutData,
                                 WallpaperDataDelegate wallpaperDataDelegate, FrameLayout containerLayout) {
        this.mContext = context;
        this.shortcutConfig = shortcutData;
        this.componentSettings = wallpaperDataDelegate;
        this.containerLayout = containerLayout;
        this.latitude = this.longitude = 0D;
    }

    /**
     * Reads the service identity from the container, loads or seeds the seen-key set, builds the
     * vertical FAB for type 3, and saves the seen set on first run. Nothing is built when the type
     * is 0 or the config has no items, but weatherInfoView is looked up in every case.
     */
    public final void setup() {
        mMatePreference = new PrefsProviderClient(mContext);
        boolean isSupportedUserCustom;
        mServiceId = ((LockScreenCallback) containerLayout).getServiceId();
        mServiceType = ((LockScreenCallback) containerLayout).getServiceType();
        mServiceName = ((LockScreenCallback) containerLayout).getServiceName();
        serialNumber = ((LockScreenCallback) containerLayout).getSerialNumber();
        int itemCount = shortcutConfig.getShortcutCount();
        shortcutLayoutType = shortcutConfig.getShortcutType();

        weatherInfoView = containerLayout.findViewById(R.id.weather_test_info);

        if (shortcutLayoutType != 0 && itemCount > 0) {
            int wallpaperMode = componentSettings.getWallpaperMode();
            // The weather item is added only for wallpaper modes 40 or 41, when isChinaMatched is
            // false and the stored key_legal_pos_agree flag is true.
            boolean isWeatherShortcut = (wallpaperMode == 40 || wallpaperMode == 41) &&
                    !SecurityUtils.isChinaMatched(mContext) &&
                    mMatePreference.getBoolean("key_legal_pos_agree", false);
            isSupportedUserCustom = ((LockScreenCallback) containerLayout).isSupportedUserCustom();
            Logger2.d("ComponentShortcutPlug", "userCustom = %s, uploadedIcon = %s", isSupportedUserCustom, shortcutConfig.isUseUploadedIcon());

            // The set must exist before loadShortcutList runs, because that method adds the stored
            // keys into it.
            newShortcutKeys = new HashSet<>();
            shortcutListLoaded = loadShortcutList(mServiceId);

            if (shortcutListLoaded == false) {
                Logger2.d("ComponentShortcutPlug", "NewBadge:: clear shortcutlist");
                newShortcutKeys.clear();
            }

            // On first run for this service, every configured item is marked seen so that none
            // counts as new, and the set is saved at the end of setup. On later runs only the
            // ImageViewer key may be pruned.
            if (shortcutListLoaded == false) {
                Logger2.d("ComponentShortcutPlug", "NewBadge:: init shortcutlist");
                for (int shortcutIndex = 0; shortcutIndex < itemCount; shortcutIndex++) {
                    markShortcutSeen(shortcutIndex);
                }
            } else {
                updateImageViewState(mServiceId);
            }

            // 3: vertical shortcut layout
            if (shortcutLayoutType == 3) {
                try {
                    // Total number of slots the controller is sized for. For example, 4 config
                    // items, a weather item and 2 custom items give 4 + 1 + 2 = 7.
                    int iconCount = 0, customShortcutCount, nativeShortcutCount;

                    customShortcutCount = CustomShortcutUtil.getCount(mContext, mServiceId);
                    int weatherShortcutCount = isWeatherShortcut ? 1 : 0;
                    nativeShortcutCount = itemCount + weatherShortcutCount;
                    iconCount += nativeShortcutCount + customShortcutCount;
                    shortcutFab = new ShortcutFabController(mContext, containerLayout, iconCount);
                    // Item 0 and the last config item are set as the two FAB items, so only items
                    // 1 to itemCount - 2 go into the list. Every index list in the config must
                    // hold at least itemCount entries.
                    shortcutFab.setFabItem(true, createShortcutItem(0));
                    shortcutFab.setFabItem(false, createShortcutItem(itemCount - 1));

                    // 991: "more" FAB icon
                    if (Integer.parseInt(shortcutConfig.getShortcutButtonIndexes().get(0)) == 991) {
                        shortcutFab.fabImage.setBackgroundResource(R.drawable.fab_bg_w);
                    }

                    // idx tracks the last list slot used. With 4 items the loop fills slots 1 and
                    // 2, the increment makes idx 3, the weather item takes slot 3 and custom items
                    // start at 3 + 1 = 4. With 2 items the loop does not run, idx becomes 2 and
                    // the weather item takes slot 2.
                    int idx = 1;
                    Logger2.d("ComponentShortcutPlug", "TYPE_SHORTCUT_VERTICAL shortcutCount: " + itemCount);
                    for (int i = 1; i < itemCount - 1; i++) {
                        shortcutFab.addShortcut(i, createShortcutItem(i));
                        idx = i;
                    }

                    idx++;

                    if (isWeatherShortcut) {
                        Logger2.d("ComponentShortcutPlug", "Weathershortcut count: %d, Shortcut count : %d", weatherShortcutCount, itemCount);
                        Logger2.d("ComponentShortcutPlug", "addWeatherShortcut");
                        Drawable iconDrawable;
                        // The icon follows the weather country code: 1 and 2 share one drawable, 3
                        // has its own, and any other value uses the default.
                        int mCountryCode = WeatherUtil.getCountryCode(mContext);
                        switch (mCountryCode) {
                            case 1:
                            case 2:
                                iconDrawable = mContext.getDrawable(R.drawable.weather_cp_weathernews);
                                break;
                            case 3:
                                iconDrawable = mContext.getDrawable(R.drawable.weather_cp_huafeng);
                                break;
                            default:
                                iconDrawable = mContext.getDrawable(R.drawable.weather_cp_weatherchannel);
                                break;
                        }

                        // 13: weather CP shortcut
                        ShortcutData.Builder builder = new ShortcutData.Builder(13);
                        builder.mLabel = mContext.getResources().getString(R.string.weather_shortcut_label);
                        builder.icon = iconDrawable;
                        shortcutFab.addShortcut(idx, builder.build());
                    }
                    // Custom items start after the weather slot when one was added, since
                    // weatherShortcutCount is either 0 or 1.
                    if (isSupportedUserCustom == true && customShortcutCount > 0) {
                        addCustomShortcuts(shortcutFab, idx + weatherShortcutCount);
                    }
                    containerLayout.addView(shortcutFab.getFabLayout());
                    Logger2.d("ComponentShortcutPlug", "ShortcutContainer child view count = %d", containerLayout.getChildCount());
                    // Taps arrive with the item's slot index, and executeShortcut uses that same
                    // index to read the config lists.
                    shortcutFab.setTargetClickListener((itemIndex, item) -> ComponentShortcutPlug.this.onShortcutClicked(itemIndex, item));
                } catch (Exception e) {
                    // Any failure here, such as a non-numeric first index or a short config list,
                    // skips the FAB entirely and is only logged. The seen set is still saved
                    // below.
                    Logger2.w("ComponentShortcutPlug", e.toString());
                }
            }

            if (shortcutListLoaded == false) {
                saveShortcutList(mServiceId);
            }
        }
    }

    private void onShortcutClicked(int itemIndex, ShortcutData item) {
        Logger2.d("ComponentShortcutPlug", "action shortcut index = %d", itemIndex);
        executeShortcut(itemIndex, item, mServiceId);
    }

    /**
     * Stores the position from the bundle's lat and lon keys; a null bundle keeps the old
     * position. A debug text with type, icon, update time and position is shown only when
     * WeatherUtil.getTestMode2 is nonzero, and the view is hidden otherwise. setup must run first,
     * since that is where weatherInfoView is assigned.
     */
    public final void updateWeatherInfo(Bundle data) {
        boolean isVisible;
        Logger2.d("ComponentShortcutPlug", "updateWeatherInfo");
        if (data != null) {
            latitude = data.getDouble("lat", 0.);
            longitude = data.getDouble("lon", 0.);
        }
        isVisible = WeatherUtil.getTestMode2() != 0;
        if (!isVisible) {
            weatherInfoView.setVisibility(View.GONE);
        }

        if (isVisible) {
            if (data == null) {
                weatherInfoView.setText("weather is null");
                weatherInfoView.setVisibility(View.VISIBLE);
            } else {
                // lastUpdatedTime is formatted as epoch milliseconds, so a missing key gives 0,
                // which formats as the epoch. The hh field is 12-hour and the pattern has no AM or
                // PM marker.
                String timeString = DateFormat.format("dd/MM/yyyy hh:mm:ss", data.getLong("lastUpdatedTime")).toString();
                weatherInfoView.setText(String.format(Locale.US, "TestMode%d(country = %d)\nWeather info : type = %d, icon = %s\n" + "lastUpdated time = %s\n" + "lat = %f, lon = %f",
                        WeatherUtil.getTestMode2(), WeatherUtil.getCountryCode(mContext), data.getInt("weatherType", -1), data.getString("weatherTypeIcon", ""), timeString,
                        data.getDouble("lat", 0D), data.getDouble("lon", 0D)));
                weatherInfoView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Places the custom list in consecutive slots starting at shortId. For example, with shortId 4
     * and three items, they take slots 4, 5 and 6.
     */
    private void addCustomShortcuts(ShortcutFabController shortcutFab, int shortId) {
        Logger2.d("ComponentShortcutPlug", "addCustomShortcut");
        ArrayList<ShortcutData> shortcuts = CustomShortcutUtil.getShortcutList(mContext, mServiceId);
        if (!shortcuts.isEmpty()) {
            for (ShortcutData item : shortcuts) {
                shortcutFab.addShortcut(shortId, item);
                shortId++;
            }
        }
    }

    /**
     * Builds one item from the same position in each of the parallel config lists. The exec type
     * selects the action in executeShortcut, and the index string selects the icon.
     */
    private ShortcutData createShortcutItem(int itemIndex) {

        ShortcutData.Builder builder = new ShortcutData.Builder(shortcutConfig.getShortcutButtonExecTypes().get(itemIndex));
        builder.index = shortcutConfig.getShortcutButtonIndexes().get(itemIndex);
        builder.icon = getShortcutIcon(itemIndex);
        builder.mLabel = shortcutConfig.getShortcutButtonLabels().get(itemIndex);
        builder.applicationClass = shortcutConfig.getShortcutButtonClasses().get(itemIndex);
        builder.applicationPackage = shortcutConfig.getShortcutButtonPackages().get(itemIndex);
        builder.applicationDeepLink = shortcutConfig.getShortcutButtonDeepLinks().get(itemIndex);
        builder.webLinkUrl = shortcutConfig.getShortcutButtonWebLinkUrls().get(itemIndex);
        return builder.build();
    }

    private Drawable getShortcutIcon(int shortcutIndex) {
        return loadShortcutIcon(mContext, shortcutConfig, shortcutIndex);
    }

    /**
     * Picks an icon from the button's numeric index: 1 to 26 name a drawable in
     * SHORTCUT_DRAWABLE_NAMES, 991 and 992 use the more and close FAB drawables, and anything else
     * or any load failure falls back to entry 0. For example, index 5 resolves to
     * shortcut_contact. A non-numeric index throws NumberFormatException to the caller.
     */
    private static Drawable loadShortcutIcon(Context context, ForwardingShortcutData shortcutData, int index) {
        Drawable drawable = null;
        Resources resources = context.getResources();
        int shortcutIdx = Integer.parseInt(shortcutData.getShortcutButtonIndexes().get(index));
        Logger2.d("ComponentShortcutPlug", "shortcutIdx = " + shortcutIdx);

        // 999: icon loaded from an image path
        if (shortcutIdx == 999) {
            String wpPath = shortcutData.getShortcutButtonIcons().get(index);
            PreferenceStore prefs = new PrefsProviderClient(context);
            prefs.getString("key_readable_wallpaper_path", wpPath);

            try {
                // Above API 29 the stored value is parsed as a content Uri; on 29 and older it is
                // opened as a file path. A load failure is logged and leaves drawable null so the
                // fallback applies.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    drawable = DrawableLoader.createDrawableFromUri(context, Uri.parse(wpPath));
                }else{
                    drawable = DrawableLoader.createDrawableFromFile(context, wpPath);
                }
            } catch (Exception e) {
                Logger2.e("ComponentShortcutPlug", e.getLocalizedMessage());
            }
            int mExecType = shortcutData.getShortcutButtonExecTypes().get(index);
            String pkgName = shortcutData.getShortcutButtonPackages().get(index);
            // For app-launch types 1, 2 and 10, the installed package's own application icon
            // replaces the image, unless the config asks to keep uploaded icons.
            if ((mExecType == 1 ||
                    mExecType == 2 ||
                    mExecType == 10) &&
                    !shortcutData.isUseUploadedIcon() && pkgName != null &&
                    PackageUtil.isPackageInstalled(context, pkgName)) {
                try {
                    Logger2.d("ComponentShortcutPlug", "Shortcut is updated as installed package icon");
                    drawable = context.getPackageManager().getApplicationIcon(pkgName);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger2.e("ComponentShortcutPlug", e.getLocalizedMessage());
                }
            }
        } else if (shortcutIdx > 0 && shortcutIdx <= 26) {
            drawable = resources.getDrawable(resources.getIdentifier(
                    SHORTCUT_DRAWABLE_NAMES[shortcutIdx], "drawable", context.getPackageName()), null);
        } else if (shortcutIdx == 991) {
            drawable = resources.getDrawable(resources.getIdentifier(
                    "fab_ic_more_b", "drawable", context.getPackageName()), null);
        } else if (shortcutIdx == 992) {
            drawable = resources.getDrawable(resources.getIdentifier(
                    "fab_ic_close_b", "drawable", context.getPackageName()), null);
        }

        // This fallback keeps every item's drawable non-null whenever entry 0 resolves.
        if (drawable == null) {
            drawable = resources.getDrawable(resources.getIdentifier(
                    SHORTCUT_DRAWABLE_NAMES[0], "drawable", context.getPackageName()), null);
        }

        return drawable;
    }

    /**
     * Runs the tapped item in two steps. First it updates the new-badge set when the item is a
     * type it tracks, then it dispatches on the exec type to build and launch an intent. Every
     * launch goes through requestDismissKeyguard except the locked-camera path. Null data does
     * nothing, and the result is false in every case.
     */
    private boolean executeShortcut(int itemIndex, ShortcutData data, int svcId) {
        String uri;
        String webUrl;
        Intent intent = new Intent();
        boolean isNewshortcut = false;
        if (data != null) {
            int mExecType = data.mExecType;

            if (mExecType == 2 ||
                    mExecType == 1 ||
                    mExecType == 10 ||
                    mExecType == 3 ||
                    mExecType == 8) {

                // The badge key comes from the config entry at itemIndex, not from data: the
                // trimmed web URL for type 3, the literal ImageViewer for type 8, and the trimmed
                // package otherwise. A key missing from the set marks the item as seen and saves
                // the whole set at once.
                int shortcutType = shortcutConfig.getShortcutButtonExecTypes().get(itemIndex);
                isNewshortcut = false;

                if (shortcutType == 2 ||
                        shortcutType == 1 ||
                        shortcutType == 10 ||
                        shortcutType == 3 ||
                        shortcutType == 8) {
                    if (shortcutType == 3) {
                        String url = (String) shortcutConfig.getShortcutButtonWebLinkUrls().get(itemIndex);
                        isNewshortcut = (url != null && !newShortcutKeys.contains(url.trim()));
                    } else if (shortcutType == 8) {
                        String viewer = "ImageViewer";
                        isNewshortcut = (viewer != null && !newShortcutKeys.contains(viewer.trim()));
                    } else {
                        String packageName = (String) shortcutConfig.getShortcutButtonPackages().get(itemIndex);
                        isNewshortcut = (packageName != null && !newShortcutKeys.contains(packageName.trim()));
                    }
                    Logger2.d("ComponentShortcutPlug", "NewBadge:: isNewShortcut index = %d, %s", itemIndex, isNewshortcut);
                }
                if (isNewshortcut) {
                    markShortcutSeen(itemIndex);
                    saveShortcutList(svcId);
                }
            }

            Logger2.d("ComponentShortcutPlug", "actionShortcut: Action Type is " + mExecType);
            switch (mExecType) {
                case 1:
                case 2:
                case 10:
                    uri = data.applicationPackage;
                    String host = data.applicationDeepLink;
                    String clsName = data.applicationClass;
                    Logger2.d("ComponentShortcutPlug", "p = %s, d = %s, c = %s", uri, host, clsName);

                    // For an installed app, a non-empty deep link opens with ACTION_VIEW. With no
                    // class, a running task is raised through LaunchDummyActivity with type 5 and
                    // the package; otherwise the package's launch intent is used. A class name
                    // gives an explicit component. The intent must resolve before it is launched.
                    if (PackageUtil.isPackageInstalled(mContext.getApplicationContext(), uri)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (!host.isEmpty()) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(host));
                            if(uri.equals("com.smtown.vyrl"))
                                intent.putExtra("aaa","aaa");
                        } else if (clsName.equals("")) {
                            if (AppPackageUtils.hasRunningTask(mContext, uri)) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("pendingIntentType", 5);
                                intent.putExtra("pkgName", uri);
                                intent.setComponent(new ComponentName(mContext, LaunchDummyActivity.class));
                                Logger2.w("ComponentShortcutPlug", "task will be raised up as top");
                            } else {
                                // getLaunchIntentForPackage can return null, which the null check
                                // below catches.
                                intent = mContext.getPackageManager().getLaunchIntentForPackage(uri);
                            }
                        } else {
                            intent.setComponent(new ComponentName(uri, clsName));
                        }

                        if (intent != null && intent.resolveActivity(mContext.getPackageManager()) != null) {
                            // While the device is locked, the camera package is sent to the secure
                            // camera action instead of to keyguard dismissal.
                            if (isSecureCameraBlocked(uri)) {
                                startSecureCamera3();
                            } else {
                                requestDismissKeyguard(intent);
                            }
                        } else {
                            Logger2.e("ComponentShortcutPlug", "Can not resolve Activity");
                        }
                    } else {
                        // When the app is not installed, type 2 opens a store detail page by
                        // package id, type 1 opens a store product page with type set to cover,
                        // and type 10 opens the install URL from the config at itemIndex.
                        if (mExecType == 2) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                intent.setAction(Intent.ACTION_VIEW);
                                String url;
                                url = "market://details?id=" + uri;
                                intent.setData(Uri.parse(url));
                                requestDismissKeyguard(intent);
                            } catch (android.content.ActivityNotFoundException e) {
                                // The https store page is used only when ActivityNotFoundException
                                // reaches this catch.
                                intent.setAction(Intent.ACTION_VIEW);
                                String url;
                                url = "https://play.google.com/store/apps/details?id=" +  uri;
                                intent.setData(Uri.parse(url));
                                requestDismissKeyguard(intent);
                            }
                        } else if (mExecType == 1) {
                            intent.setData(Uri.parse("samsungapps://ProductDetail/" + uri));
                            intent.putExtra("type", "cover");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            requestDismissKeyguard(intent);
                        } else if (mExecType == 10) {
                            uri = (String) shortcutConfig.getShortcutButtonInstallUrls().get(itemIndex);
                            launchUrl(uri);
                        }
                    }
                    break;
                case 3:
                    webUrl = data.webLinkUrl;
                    launchUrl(webUrl);
                    break;
                case 13:
                    // For country code 0, the app's provider is asked, through call, for a URL for
                    // the stored position. Any failure or an empty result falls back to the
                    // partner URL for the country code. For example, code 3 skips the provider and
                    // reads partnerUrlMap.get(3).
                    String url = "";
                    int countryCode = WeatherUtil.getCountryCode(mContext);
                    if (countryCode == 0) {
                        Bundle args = new Bundle();
                        try {
                            args.putDouble("weatherLat", latitude);
                            args.putDouble("weatherLon", longitude);
                            url = mContext.getContentResolver().call(
                                    MateProvider.AUTHORITY_URI, "getWeatherCpURL",
                                    null, args).getString("key_weather_cp_url");
                        } catch(Exception e){
                            Logger2.e("ComponentShortcutPlug", e.getLocalizedMessage());
                        }
                    }
                    if (Strings.isNullOrEmpty(url)) {
                        url = WeatherUtil.partnerUrlMap.get(countryCode);
                    }
                    Logger2.d("ComponentShortcutPlug", "launchWeatherCP " + url);
                    launchUrl(url);
                    break;
                case 8:
                    // Before the plugin legal agreement, the user is sent to ContentListActivity
                    // with the service id, serial, type and name. After it, the viewer intent
                    // comes from LegalAgreement.
                    boolean legalAgreedFlag = mMatePreference.getBoolean("key_legal_agree_on_plugin", false);
                    Logger2.d("ComponentShortcutPlug", "isLegalAgreed = %s", legalAgreedFlag);
                    if (legalAgreedFlag) {
                        intent = LegalAgreement.getInstance().getViewerIntent(mContext);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("svcId", mServiceId);
                        intent.putExtra("serialNo", serialNumber);
                        intent.putExtra("svcType", mServiceType);
                        intent.putExtra("svcName", mServiceName);
                        intent.setComponent(new ComponentName(mContext, ContentListActivity.class));

                    }
                    requestDismissKeyguard(intent);
                    break;
                case 100:
                    // Custom items carry their own package and class. A missing package is only
                    // logged, and on a locked device the camera package starts the secure camera
                    // instead.
                    String customPkg = data.applicationPackage;
                    String customCls = data.applicationClass;
                    if (PackageUtil.isPackageInstalled(mContext.getApplicationContext(), customPkg)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (isSecureCameraBlocked(customPkg)) {
                            startSecureCamera3();
                            break;
                        }
                        if (customCls.equals("")) {
                            intent = mContext.getPackageManager().getLaunchIntentForPackage(customPkg);
                        } else {
                            intent.setComponent(new ComponentName(customPkg, customCls));
                        }
                        requestDismissKeyguard(intent);
                    } else {
                        Logger2.d("ComponentShortcutPlug", "custom shortcut package is not installed");
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Opens any URL as a browsable ACTION_VIEW in a new document. EXTRA_APPLICATION_ID lets a
     * browser reuse one window for this app. When no activity handles the intent, it is only
     * logged.
     */
    private void launchUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, mContext.getPackageName());
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            requestDismissKeyguard(intent);
        } else {
            Logger2.e("ComponentShortcutPlug", "Can not resolve Activity");
        }
    }

    /**
     * Every launch except the secure camera passes through the container here, so the container
     * must be a FriendsLockContainer.
     */
    private void requestDismissKeyguard(Intent intent) {
        ((FriendsLockContainer) containerLayout).requestDismissKeyguard(intent);
    }

    /**
     * Applies only to the vertical layout: an expanded FAB is collapsed, and otherwise blur on the
     * container is turned off directly.
     */
    public final void resetBlurState() {
        if (shortcutLayoutType == 3) {
            if (shortcutFab != null && shortcutFab.expanded) {
                shortcutFab.collapse();
            } else {
                ((FriendsLockContainer) containerLayout).enableBlur(false);
            }
        }
    }

    /**
     * True only when the device is locked and the package equals the camera package named here.
     */
    private boolean isSecureCameraBlocked(String pkg) {
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        boolean deviceLocked = keyguardManager.isDeviceLocked();
        boolean isCameraApp = "com.sec.android.app.camera".equals(pkg);

        return (deviceLocked && isCameraApp);
    }

    /**
     * Starts the secure still-image camera action on that camera class straight from the context,
     * without keyguard dismissal. A missing activity is only logged.
     */
    private void startSecureCamera3() {
        Logger2.d("ComponentShortcutPlug","startSecureCamera()");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        intent.setClassName("com.sec.android.app.camera",
                "com.sec.android.app.camera.Camera");
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.e("ComponentShortcutPlug",e.getLocalizedMessage());
        }
    }

    /**
     * Adds the item's badge key to the set, using the same key rules as executeShortcut; other
     * types add nothing. A null package or URL for these types throws on trim.
     */
    private void markShortcutSeen(int itemIndex) {
        int type = shortcutConfig.getShortcutButtonExecTypes().get(itemIndex);
        if (type == 2 ||
            type == 1 ||
            type == 10) {
            String packageName = shortcutConfig.getShortcutButtonPackages().get(itemIndex);
            newShortcutKeys.add(packageName.trim());
        } else if (type == 3) {
            String url = shortcutConfig.getShortcutButtonWebLinkUrls().get(itemIndex);
            newShortcutKeys.add(url.trim());
        } else if (type == 8) {
            String viewer = "ImageViewer";
            newShortcutKeys.add(viewer);
        }
    }

    /**
     * Writes the set under map_of_shortcut_list_ plus the service id as a comma-joined string:
     * HashSet.toString gives [a, b], and cutting the brackets leaves a, b. The old key is removed
     * through SystemUiActions first. A null or empty set writes nothing.
     */
    private void saveShortcutList(int svcId) {
        if (newShortcutKeys != null && newShortcutKeys.size() > 0) {
            String prefKey = "map_of_shortcut_list_" + Integer.toString(svcId);
            String srcStr = newShortcutKeys.toString();
            String str = srcStr.substring(1, srcStr.length() - 1);
            new SystemUiActions().removeShortcutList(prefKey);
            mMatePreference.putString(prefKey, str);
            Logger2.d("ComponentShortcutPlug","NewBadge:: saveShortcutListSet includes " + str);
        }
    }

    /**
     * Fills the set from the stored string by splitting on commas and trimming, so a, b gives a
     * and b. Returns true only when the key exists and its value is non-null.
     */
    private boolean loadShortcutList(int svcId) {
        String prefKey = "map_of_shortcut_list_" + Integer.toString(svcId);
        boolean isItemFound = false;
        shortcutListLoaded = false;

        String str = mMatePreference.getString(prefKey, null);
        Logger2.d("ComponentShortcutPlug","NewBadge:: loadShortcutListSet stringSet " + str);
        isItemFound = mMatePreference.contains(prefKey);
        if (isItemFound) {
            if (str != null) {
                for (String tmp : str.split(",")) {
                    newShortcutKeys.add(tmp.trim());
                }
                Logger2.d("ComponentShortcutPlug","NewBadge:: loadShortcutListSet includes " + newShortcutKeys.toString());
                shortcutListLoaded = true;
            }
        } else {
            Logger2.d("ComponentShortcutPlug","NewBadge:: item not found, need to add shortcutlist");
            shortcutListLoaded = false;
        }
        return shortcutListLoaded;
    }

    /**
     * When no configured item has type 8, a stored ImageViewer key is dropped and the set is
     * rewritten in the same format as saveShortcutList. A later image viewer item then counts as
     * new again in executeShortcut.
     */
    private void updateImageViewState(int svcId) {

        for (Integer e : shortcutConfig.getShortcutButtonExecTypes()) {
            if (e == 8)
                return;
        }

        //delete from shortcutlist
        if (newShortcutKeys != null && newShortcutKeys.size() > 0) {
            if (newShortcutKeys.contains("ImageViewer")) {
                newShortcutKeys.remove("ImageViewer");
                // store data
                String prefKey = "map_of_shortcut_list_" + Integer.toString(svcId);
                String srcStr = newShortcutKeys.toString();
                String str = srcStr.substring(1, srcStr.length() - 1);
                new SystemUiActions().removeShortcutList(prefKey);
                mMatePreference.putString(prefKey, str);
                Logger2.d("ComponentShortcutPlug","updateImageViewNewState includes " + str);
            }
        }
    }

    /**
     * Returns null before setup builds the FAB, or when the controller has no button.
     */
    public final View getFabButton() {
        if (shortcutFab != null && shortcutFab.getFabBtn() != null) {
            return shortcutFab.getFabBtn();
        }
        return null;
    }

    /**
     * Clears the controller's listener, context, image and item lists, then detaches its layout
     * from the container. It does nothing when setup built no FAB.
     */
    public final void destroy() {
        Logger2.i("ComponentShortcutPlug", "destroy");
        if (shortcutFab != null) {
            Logger2.i("ShortcutViewPlug", "destroy");
            shortcutFab.targetClickListener = null;
            shortcutFab.context = null;
            shortcutFab.fabImage.setImageDrawable(null);
            shortcutFab.fabImage.setBackground(null);
            if (shortcutFab.targetItems != null) {
                shortcutFab.targetItems.clear();
                shortcutFab.targetItems = null;
            }
            if (shortcutFab.targetViews != null) {
                shortcutFab.targetViews.clear();
                shortcutFab.targetViews = null;
            }
            if (shortcutFab.targetLabels != null) {
                shortcutFab.targetLabels.clear();
                shortcutFab.targetLabels = null;
            }
            if(containerLayout != null && shortcutFab.getFabLayout() != null) {
                containerLayout.removeView(shortcutFab.getFabLayout());
            }
        }
    }
}
