/*
 * Turns lite UX content for one service into data the start screen can use. A ContentLoader
 * fetches or loads the content, and the listener built in initContentListener parses the delivered
 * JSON with Gson into a LiteUxJson object. isCompleted combines the loader's ready flag, a parsed
 * object and a content type of "lt"; most getters throw IllegalStateException until it holds,
 * while the is...Supported checks return false instead. Getters resolve asset urls to local paths
 * through the loader's fileMap and copy JSON sections into the inner Background and ShortCut
 * holders that StartData consumes.
 */
package com.samsung.android.mateagent.lite.domain.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.uidata.ContentLoader;
import com.samsung.android.mateagent.common.uidata.PageCache;
import com.samsung.android.mateagent.common.uidata.ContentStorage;
import com.samsung.android.mateagent.common.uidata.RawDataHandler;
import com.samsung.android.mateagent.common.uidata.UiDataTaskListener;
import com.samsung.android.mateagent.common.wifi.WifiCredential;
import com.samsung.android.mateagent.util.media.ColorParser;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.beans.LocalizedText;
import com.samsung.android.mateagent.model.beans.LiteUxJson;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.crypto.CryptoHelper;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UiDataLiteUx {
    private static final String TAG = "UiDataLiteUx";
    /**
     * Fallbacks passed to ColorParser.parseColor for button background and label, and kept as they
     * are when no parser was supplied.
     */
    private static final int DEF_BUTTON_BG = 0xFFFFFF;
    private static final int DEF_BUTTON_LABEL = 0;

    /**
     * Last parsed content: a parse that throws leaves the previous object in place, while one that
     * yields null replaces it with null.
     */
    private LiteUxJson mJSonLiteUxObject;
    /**
     * Callback handed to the loader on every load, refresh and request so delivered JSON is parsed
     * into mJSonLiteUxObject; set by initContentListener.
     */
    private RawDataHandler mContentListener;
    private ContentLoader mContentAnonymous;
    /**
     * Marked transient, so Java serialization skips it.
     */
    private transient Logger mLogUtil;
    private ColorParser mParser;

    public UiDataLiteUx() {
    }

    public UiDataLiteUx(Context context, AccessoryData accessoryData,
                        EnfClient client,
                        PreferenceStoreImpl store,
                        ColorParser colorParser,
                        Logger loggerUtil) {
        // The loader and its storage are both keyed by the service id from the accessory's
        // internal state, with a PageCache over the preference store; initContentListener runs
        // last so the parsing callback exists before any load is started.
        mContentAnonymous = new ContentLoader(AccessoryData.InternalState.getServiceId(accessoryData.internalState),
                new PageCache(store, loggerUtil),
                loggerUtil,
                new ContentStorage(context,
                        AccessoryData.InternalState.getServiceId(accessoryData.internalState),
                        getClass(),
                        loggerUtil),
                client,
                0);
        mParser = colorParser;
        mLogUtil = loggerUtil;
        initContentListener();
    }

    public UiDataLiteUx(int localLoadType, Context context, AccessoryData accessoryData,
                        EnfClient client,
                        PreferenceStoreImpl store,
                        ColorParser colorParser,
                        Logger loggerUtil) {
        // Same setup as the other constructor, except the caller's local load type is passed to
        // the loader first.
        mContentAnonymous = new ContentLoader(localLoadType,
                AccessoryData.InternalState.getServiceId(accessoryData.internalState),
                new PageCache(store, loggerUtil),
                loggerUtil,
                new ContentStorage(context,
                        AccessoryData.InternalState.getServiceId(accessoryData.internalState),
                        getClass(),
                        loggerUtil),
                client,
                0);
        mParser = colorParser;
        mLogUtil = loggerUtil;
        initContentListener();
    }

    private void initContentListener() {
        // Parses on each delivery: a JsonParseException is logged and keeps the previous object,
        // while a null result, as Gson gives for null input, replaces it and is logged, which
        // keeps isCompleted false.
        mContentListener = ((json) -> {
            try {
                Gson gson = new Gson();
                mJSonLiteUxObject = gson.fromJson(json, LiteUxJson.class);
            } catch (JsonParseException e) {
                Logger.error(TAG, e.toString());
            }
            if (mJSonLiteUxObject == null) {
                Logger.error(TAG, "handleResponse returns null due to failure of parsing json");
            }
        });
    }

    /**
     * Package-private way to inject an already parsed object without loading; isCompleted still
     * needs its content type to be "lt".
     */
    void setRawData(LiteUxJson json) {
        mJSonLiteUxObject = json;
        // to make pass isCompleted condition
        mContentAnonymous.ready = true;
    }

    public boolean isCompleted() {
        // All three must hold: with ready true and a parsed object whose content type is anything
        // but "lt", this is false and every gated getter throws IllegalStateException.
        return (mContentAnonymous.ready && mJSonLiteUxObject != null && "lt".equals(mJSonLiteUxObject.contentType));
    }

    /**
     * These checks never throw; each reports false when content is incomplete or its section is
     * absent, so callers can test before the getters that read that section.
     */
    public boolean isWifiSupported() {
        return (isCompleted() && mJSonLiteUxObject != null && mJSonLiteUxObject.wifiConfigs != null);
    }

    public boolean isIntroSupported() {
        return (isCompleted() && mJSonLiteUxObject != null && mJSonLiteUxObject.introScreen != null);
    }

    public boolean isStartSupported() {
        return (isCompleted() && mJSonLiteUxObject != null && mJSonLiteUxObject.startScreen != null);
    }

    /**
     * Needs both the start screen and its shortcut section, which getShortCutCountFromStartScreen
     * and getShortCutFromStartScreen read without a null check.
     */
    public boolean isShortcutSupported() {
        return (isCompleted() && mJSonLiteUxObject != null && mJSonLiteUxObject.startScreen != null
                && mJSonLiteUxObject.startScreen.shortcut != null);
    }

    /**
     * Throws IllegalStateException until isCompleted holds, and once it does the content type read
     * here is always "lt".
     */
    public String getContentType() {
        if (isCompleted()) {
            try {
                return mJSonLiteUxObject.contentType;
            } catch (NullPointerException e) {
                return null;
            }
        }
        throw new IllegalStateException();
    }

    public String getServiceName() {
        if (isCompleted()) {
            try {
                return mJSonLiteUxObject.serviceName;
            } catch (NullPointerException e) {
                return null;
            }
        }
        throw new IllegalStateException();
    }

    public String getCpName() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            return mJSonLiteUxObject.providerName;
        }
        throw new IllegalStateException();
    }

    /**
     * Returns "0" when the JSON carries no version, while incomplete content still throws.
     */
    public String getContentVersion() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            String ver = "0";
            if (mJSonLiteUxObject.contentVersion != null) {
                ver = mJSonLiteUxObject.contentVersion;
            }
            return ver;
        }
        throw new IllegalStateException();
    }

    public String getTotalSize() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            return mJSonLiteUxObject.totalSize;
        }
        throw new IllegalStateException();
    }

    /**
     * Only a useFab value of exactly 1 counts; 0, 2 or any other value gives false.
     */
    public boolean isSupportFab() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            return (mJSonLiteUxObject.useFab == 1);
        }
        throw new IllegalStateException();
    }

    /**
     * The fab icon url is looked up in the loader's fileMap to get its local path; a missing fab
     * section raises NullPointerException, which is logged and turned into null.
     */
    public String getIconUrlFromFab() {
        if (isCompleted()) {
            try {
                return mContentAnonymous.fileMap.get(mJSonLiteUxObject.fab.iconUrl);
            } catch (NullPointerException e) {
                Logger.error(TAG, e.toString());
                return null;
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Reads the fab section directly; unlike getIconUrlFromFab it does not catch a missing one.
     */
    public int getSequenceFromFab() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            return mJSonLiteUxObject.fab.sequence;
        }
        throw new IllegalStateException();
    }

    /**
     * The intro section and its background must be present; isIntroSupported tells beforehand
     * whether the intro section exists.
     */
    public int getBackgroundTypeFromIntroscreen() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            return mJSonLiteUxObject.introScreen.background.type;
        }
        throw new IllegalStateException();
    }

    public int getBackgroundPeriodFromIntroscreen() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            return mJSonLiteUxObject.introScreen.period;
        }
        throw new IllegalStateException();
    }

    /**
     * Same fileMap lookup as getIconUrlFromFab, applied to the intro background url.
     */
    public String getBackgroundUrlFromIntroscreen() {
        if (isCompleted()) {
            try {
                return mContentAnonymous.fileMap.get(mJSonLiteUxObject.introScreen.background.url);
            } catch (NullPointerException e) {
                Logger.error(TAG, e.toString());
                return null;
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Returns the count field from the JSON; nothing here ties it to the length of the backgrounds
     * array.
     */
    public int getBackgroundCountFromStartScreen() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            return mJSonLiteUxObject.startScreen.count;
        }
        throw new IllegalStateException();
    }

    /**
     * Builds one Background per JSON entry, in array order, and throws IllegalStateException while
     * content is incomplete.
     */
    public List<Background> getBackgroundsFromStartScreen() {
        List<Background> backgrounds = new ArrayList<>();
        if (isCompleted() && mJSonLiteUxObject != null) {
            List<LiteUxJson.StartScreen.StartScreenBackground> startScreenBackgrounds
                    = Arrays.asList(mJSonLiteUxObject.startScreen.backgrounds);
            for (LiteUxJson.StartScreen.StartScreenBackground startScreenBackground : startScreenBackgrounds) {
                Background background = new Background();
                background.setType(startScreenBackground.type);
                // For GALAXY_APPS and PLAY_STORE types the url is mapped through fileMap to a
                // downloaded file path; every other type keeps the raw url.
                if (background.getType() == StartData.LAUNCH_TYPE_GALAXY_APPS
                        || background.getType() == StartData.LAUNCH_TYPE_PLAY_STORE) {
                    background.setPath(mContentAnonymous.fileMap.get(startScreenBackground.url));
                } else {
                    background.setPath(startScreenBackground.url);
                }
                background.setExecType(startScreenBackground.execType);
                background.setLinkUrl(startScreenBackground.web != null ? startScreenBackground.web.linkUrl : null);
                // The mate id is decrypted with the built-in key here, while the shortcut path
                // copies its mate id as is.
                background.setMateId(CryptoHelper.decryptWithBuiltInKey(startScreenBackground.mateId));
                // Every application field is null when the entry has no application section.
                background.setAppPkg(startScreenBackground.application != null ? startScreenBackground.application.appPackage : null);
                background.setAppClass(startScreenBackground.application != null ? startScreenBackground.application.appClass : null);
                background.setDeepLink(startScreenBackground.application != null ? startScreenBackground.application.deepLink : null);
                background.setAppInstallUrl(startScreenBackground.application != null ? startScreenBackground.application.installUrl : null);
                // Refresh is true only for "yes" in any case: "YES" gives true, "no" gives false,
                // and a missing value becomes "empty" and so false.
                String ref = startScreenBackground.refresh != null ? startScreenBackground.refresh : "empty";
                background.setRefresh(ref.equalsIgnoreCase("yes"));
                backgrounds.add(background);
            }
            return backgrounds;
        }
        throw new IllegalStateException();
    }

    public int getShortCutCountFromStartScreen() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            return mJSonLiteUxObject.startScreen.shortcut.count;
        }
        throw new IllegalStateException();
    }

    /**
     * Returns 0 when the start screen or its shortcut section is missing, by swallowing the
     * NullPointerException.
     */
    public int getShortCutTypeFromStartScreen() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            int type = 0; //default
            try {
                type = mJSonLiteUxObject.startScreen.shortcut.type;
            } catch (NullPointerException e) {
            }
            return type;
        }
        throw new IllegalStateException();
    }

    /**
     * Builds one ShortCut per button in JSON order; the shortcut section must be present, as
     * isShortcutSupported checks.
     */
    public List<ShortCut> getShortCutFromStartScreen() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            List<ShortCut> shortCuts = new ArrayList<>();
            List<LiteUxJson.StartScreen.ShortcutScreen.ShortcutItem> items
                    = Arrays.asList(mJSonLiteUxObject.startScreen.shortcut.buttons);
            for (LiteUxJson.StartScreen.ShortcutScreen.ShortcutItem item : items) {
                int buttonBgColor = DEF_BUTTON_BG;
                int buttonLabelColor = DEF_BUTTON_LABEL;
                // Colors are parsed only when a parser was supplied; otherwise the defaults stay,
                // background 0xFFFFFF and label 0.
                if (mParser != null) {
                    buttonBgColor = ColorParser.parseColor(item.buttonColor, DEF_BUTTON_BG);
                    buttonLabelColor = ColorParser.parseColor(item.labelColor, DEF_BUTTON_LABEL);
                }

                ShortCut shortcut = new ShortCut();
                shortcut.setExecType(item.execType);
                shortcut.setSize(item.size);
                shortcut.setButtonColor(buttonBgColor);
                // A label color of 0, whether parsed or the default, is replaced with 0xff000000,
                // so a built shortcut never carries 0 here.
                int labelColor = buttonLabelColor != 0 ? buttonLabelColor : 0xff000000;
                shortcut.setLabelColor(labelColor);
                // The label is localized with the device language from EnfRequestOption, passing
                // the JSON's default language along.
                String lang = EnfRequestOption.getLanguage();
                String defaultLang = mJSonLiteUxObject.defaultLang;
                String itemLabel = LocalizedText.localize(item.label, lang, defaultLang);
                shortcut.setLabel(itemLabel);
                // The icon url is resolved to a local path through fileMap, as for the fab and
                // intro assets.
                shortcut.setIconPath(mContentAnonymous.fileMap.get(item.iconUrl));
                shortcut.setLinkUrl(item.web != null ? item.web.linkUrl : null);
                shortcut.setMateId(item.mateId);
                shortcut.setAppPkg(item.application != null ? item.application.appPackage : null);
                shortcut.setAppClass(item.application != null ? item.application.appClass : null);
                shortcut.setDeepLink(item.application != null ? item.application.deepLink : null);
                shortcut.setAppInstallUrl(item.application != null ? item.application.installUrl : null);
                shortCuts.add(shortcut);
            }
            return shortCuts;
        }
        throw new IllegalStateException();
    }

    /**
     * Copies each entry's ssid and its password still in encrypted form; wifiConfigs must be
     * present, as isWifiSupported checks.
     */
    public List<WifiCredential> getWifiConfigList() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            List<WifiCredential> credentials = new ArrayList<>();
            List<LiteUxJson.WifiConfig> items
                    = Arrays.asList(mJSonLiteUxObject.wifiConfigs);
            for (LiteUxJson.WifiConfig item : items) {
                WifiCredential credential = new WifiCredential();
                credential.ssid = item.ssid;
                credential.password = item.encryptedPassword;
                credentials.add(credential);
            }
            return credentials;
        }
        throw new IllegalStateException();
    }

    /**
     * Returns the raw JSON items as a fixed-size list backed by the array, so set writes through
     * and add or remove throws UnsupportedOperationException.
     */
    public List<LiteUxJson.StartScreen.ShortcutScreen.ShortcutItem> getShortCutButtonsFromStartScreen() {
        if (isCompleted() && mJSonLiteUxObject != null) {
            List<LiteUxJson.StartScreen.ShortcutScreen.ShortcutItem> items
                    = Arrays.asList(mJSonLiteUxObject.startScreen.shortcut.buttons);
            return items;
        }
        throw new IllegalStateException();
    }

    /**
     * Loads content already on the device without a new request. A cache directory that cannot be
     * prepared returns 703 at once; otherwise the loader's content type picks the step, and ready
     * is set only on success, which returns 700. A failed step returns 711 and leaves ready
     * unchanged.
     */
    public int requestLocalSync() {
        if (!mContentAnonymous.config.prepareCacheDir()) {
            Logger.error("ContentAnonymous", "requestLocalSync() : RES_STORAGE_INVALID");
            return 703;
        }
        Logger.error("ContentAnonymous", "loadCacheDataForced");
        // load type 2 needs no loading and counts as loaded
        boolean loaded;
        // Type 0 loads and type 1 refreshes, both handing JSON to mContentListener; any value
        // outside 0 to 2 counts as a failure.
        switch (mContentAnonymous.contentType) {
            case 0:
                loaded = mContentAnonymous.loadContent(mContentListener);
                break;
            case 1:
                loaded = mContentAnonymous.refreshContent(mContentListener);
                break;
            case 2:
                loaded = true;
                break;
            default:
                loaded = false;
                break;
        }
        if (loaded) {
            mContentAnonymous.ready = true;
            Logger.info("ContentAnonymous", "requestLocalSync() : RES_LOAD_SUCCESS");
            return 700;
        }
        Logger.error("ContentAnonymous", "requestLocalSync() : RES_UNKNOWN");
        return 711;
    }

    /**
     * Hands the caller's listener and seq to the loader along with the parsing listener, so
     * delivered JSON ends up in mJSonLiteUxObject.
     */
    public void request(UiDataTaskListener listener, int seq) {
        mContentAnonymous.requestContent(listener, seq, mContentListener);
    }

    /**
     * Sets the loader's ready flag directly, so passing false makes isCompleted false even with
     * parsed content.
     */
    public void setIsDownloadComplete(boolean isCompleted) {
        mContentAnonymous.ready = isCompleted;
    }

    public int getServiceId() {
        return mContentAnonymous.mServiceId;
    }

    /**
     * Stops any open HTTP request and downloader; the parsed content and the ready flag are left
     * as they are.
     */
    public void dispose() {
        Logger.debug("ContentAnonymous", "dispose()");
        if (mContentAnonymous.httpRequest != null) {
            mContentAnonymous.httpRequest.disconnect();
        }
        if (mContentAnonymous.downloader != null) {
            mContentAnonymous.downloader.stop();
        }
    }

    /**
     * Plain holder for one start screen background; as a non-static inner class each instance
     * keeps a reference to the UiDataLiteUx that made it and needs one to be created.
     */
    public class Background {
        int mType;
        String mPath;
        int mExecType;
        String mMateId;
        String mAppPkg;
        String mAppClass;
        String mDeepLink;
        String mAppInstallUrl;
        String mLinkUrl;
        /**
         * Set from the JSON refresh value; StartData passes it on to Page.setNeedRefresh.
         */
        boolean refresh;

        public void setType(int type) {
            mType = type;
        }

        public void setPath(String path) {
            mPath = path;
        }

        public void setExecType(int execType) {
            mExecType = execType;
        }

        public void setMateId(String mateId) {
            mMateId = mateId;
        }

        public void setAppPkg(String appPkg) {
            mAppPkg = appPkg;
        }

        public void setAppClass(String appClass) {
            mAppClass = appClass;
        }

        public void setDeepLink(String deepLink) {
            mDeepLink = deepLink;
        }

        public void setAppInstallUrl(String appInstallUrl) {
            mAppInstallUrl = appInstallUrl;
        }

        public void setLinkUrl(String linkUrl) {
            mLinkUrl = linkUrl;
        }

        public void setRefresh(boolean refresh) {
            this.refresh = refresh;
        }

        public int getType() {
            return mType;
        }

        public String getPath() {
            return mPath;
        }

        public int getExecType() {
            return mExecType;
        }

        public String getMateId() {
            return mMateId;
        }

        public String getAppPkg() {
            return mAppPkg;
        }

        public String getAppClass() {
            return mAppClass;
        }

        public String getDeepLink() {
            return mDeepLink;
        }

        public String getAppInstallUrl() {
            return mAppInstallUrl;
        }

        public String getLinkUrl() {
            return mLinkUrl;
        }

        public boolean getRefresh() {
            return refresh;
        }
    }

    /**
     * Holder for one shortcut button, built by getShortCutFromStartScreen and read by
     * StartData.setShortCutList; as a non-static inner class it also keeps its outer instance.
     */
    public class ShortCut {
        int mExecType;
        String mIconPath;
        String mSize;
        int mButtonColor;
        /**
         * Never 0 when built by getShortCutFromStartScreen, since a 0 is replaced there.
         */
        int mLabelColor;
        String mLabel;
        /**
         * Holds the mate id as copied from the JSON, without the decryption applied to
         * Background's mate id.
         */
        String mMateId;
        String mAppPkg;
        String mAppClass;
        String mDeepLink;
        String mAppInstallUrl;
        String mLinkUrl;

        public void setExecType(int execType) {
            mExecType = execType;
        }

        public void setIconPath(String path) {
            mIconPath = path;
        }

        public void setSize(String size) {
            mSize = size;
        }

        public void setButtonColor(int buttonColor) {
            mButtonColor = buttonColor;
        }

        public void setLabelColor(int labelColor) {
            mLabelColor = labelColor;
        }

        public void setLabel(String label) {
            mLabel = label;
        }

        public void setMateId(String mateId) {
            mMateId = mateId;
        }

        public void setAppPkg(String appPkg) {
            mAppPkg = appPkg;
        }

        public void setAppClass(String appClass) {
            mAppClass = appClass;
        }

        public void setDeepLink(String deepLink) {
            mDeepLink = deepLink;
        }

        public void setAppInstallUrl(String appInstallUrl) {
            mAppInstallUrl = appInstallUrl;
        }

        public void setLinkUrl(String linkUrl) {
            mLinkUrl = linkUrl;
        }

        public int getExecType() {
            return mExecType;
        }

        public String getIconPath() {
            return mIconPath;
        }

        public String getSize() {
            return mSize;
        }

        public int getButtonColor() {
            return mButtonColor;
        }

        public int getLabelColor() {
            return mLabelColor;
        }

        public String getLabel() {
            return mLabel;
        }

        public String getMateId() {
            return mMateId;
        }

        public String getAppPkg() {
            return mAppPkg;
        }

        public String getAppClass() {
            return mAppClass;
        }

        public String getDeepLink() {
            return mDeepLink;
        }

        public String getAppInstallUrl() {
            return mAppInstallUrl;
        }

        public String getLinkUrl() {
            return mLinkUrl;
        }
    }
}
