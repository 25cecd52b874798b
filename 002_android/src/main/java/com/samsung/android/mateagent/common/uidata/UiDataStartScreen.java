/*
 * Fetches start screen content through a ContentLoader and parses each raw payload into a
 * StartScreenBean with Gson. Every getter requires mContentAnonymous.ready and throws
 * IllegalStateException otherwise. The is...Enabled getters reduce integer fields to booleans by
 * comparing them with 1. Per-item getters always read the default start screen item, through
 * findItem(-1). Several getters test a startBean sub-field before the ready check, so with no
 * parsed bean they throw NullPointerException instead.
 */
package com.samsung.android.mateagent.common.uidata;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.wifi.WifiCredential;
import com.samsung.android.mateagent.model.beans.LocalizedText;
import com.samsung.android.mateagent.model.beans.StartScreenBean;
import com.samsung.android.mateagent.model.beans.StartScreenBean.StartScreenItem;
import com.samsung.android.mateagent.model.beans.StartScreenBean.StartScreenName;
import com.samsung.android.mateagent.model.beans.StartScreenBean.WifiConfigBean;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UiDataStartScreen {
    private transient Logger mLogUtil;
    private RawDataHandler mContentListener;
    public StartScreenBean startBean;
    private int unusedIndex = 0;
    public ContentLoader mContentAnonymous;

    public UiDataStartScreen(int i, Context context, int i2, PreferenceStoreImpl prefs, EnfClient enfClient, Logger logger) {
        // The loader keeps its pages in a PageCache over prefs and its files in a ContentStorage
        // keyed by i2 and this class.
        this.mContentAnonymous = new ContentLoader(i, i2, new PageCache(prefs, logger), logger, new ContentStorage(context, i2, getClass(), logger), enfClient, 1);
        this.mLogUtil = logger;
        this.mContentListener = new RawDataHandler() {
            @Override
            public void handleRawData(String str) {
                // A JsonParseException, which also covers syntax errors, is only logged; startBean
                // then keeps any earlier value.
                try {
                    UiDataStartScreen.this.startBean = new Gson().fromJson(str, StartScreenBean.class);
                } catch (JsonParseException e) {
                    Logger.e("UiDataStartScreen", e.toString());
                }
                // Gson gives null for empty input, which is only logged; later getters then throw
                // or fall back.
                if (UiDataStartScreen.this.startBean == null) {
                    Logger.e("UiDataStartScreen", "handleResponse returns null due to failure of parsing json");
                }
            }
        };
    }

    public final String getCpName() {
        // Both conditions are needed: the loader can be ready while parsing failed and left
        // startBean null.
        if (this.mContentAnonymous.ready && this.startBean != null) {
            return this.startBean.providerName;
        }
        throw new IllegalStateException();
    }

    public final String getServiceName() {
        if (this.mContentAnonymous.ready && this.startBean != null) {
            return this.startBean.serviceName;
        }
        throw new IllegalStateException();
    }

    public final boolean isPrimaryEnabled() {
        if (this.mContentAnonymous.ready) {
            try {
                // Only the exact value 1 counts as enabled; for example useApp 2 gives false. A
                // null startBean is caught and also gives false. The four sibling checks below
                // follow the same pattern on other fields.
                if (this.startBean.useApp == 1) {
                    return true;
                }
            } catch (NullPointerException e) {
            }
            return false;
        }
        throw new IllegalStateException();
    }

    public final boolean isSecondaryEnabled() {
        if (this.mContentAnonymous.ready) {
            try {
                if (this.startBean.directInstall == 1) {
                    return true;
                }
            } catch (NullPointerException e) {
            }
            return false;
        }
        throw new IllegalStateException();
    }

    public final boolean isTertiaryEnabled() {
        if (this.mContentAnonymous.ready) {
            try {
                if (this.startBean.useSplash == 1) {
                    return true;
                }
            } catch (NullPointerException e) {
            }
            return false;
        }
        throw new IllegalStateException();
    }

    public final boolean isQuaternaryEnabled() {
        if (this.mContentAnonymous.ready) {
            try {
                if (this.startBean.multiResolution == 1) {
                    return true;
                }
            } catch (NullPointerException e) {
            }
            return false;
        }
        throw new IllegalStateException();
    }

    public final String getPrimaryUrl() {
        // The splash null check runs before the ready check. A missing splash gives null even
        // while not ready, and a null startBean throws NullPointerException here.
        if (this.startBean.splash == null) {
            return null;
        }
        if (this.mContentAnonymous.ready) {
            return this.startBean.splash.url;
        }
        throw new IllegalStateException();
    }

    public final String getPrimaryTitle() {
        if (this.startBean.splash == null) {
            return null;
        }
        if (this.mContentAnonymous.ready) {
            // Returns the splash's updateUrl field.
            return this.startBean.splash.updateUrl;
        }
        throw new IllegalStateException();
    }

    public final String getPrimaryLabel() {
        if (this.startBean.splash == null) {
            return null;
        }
        if (this.mContentAnonymous.ready) {
            // Returns the splash's color field.
            return this.startBean.splash.color;
        }
        throw new IllegalStateException();
    }

    public final boolean isQuinaryEnabled() {
        if (this.mContentAnonymous.ready) {
            try {
                if (this.startBean.useTheme == 1) {
                    return true;
                }
            } catch (NullPointerException e) {
            }
            return false;
        }
        throw new IllegalStateException();
    }

    // -1 selects the default item; other values match an item's type.
    private StartScreenItem findItem(int i) {
        if (i == -1) {
            return this.startBean.startScreen;
        }
        // Scans multiStartScreens in order, and the first item whose type matches wins. No match
        // gives null; a null array throws NullPointerException.
        for (StartScreenItem startScreenItem : this.startBean.multiStartScreens) {
            if (startScreenItem.type == i) {
                return startScreenItem;
            }
        }
        return null;
    }

    public String getMappedText(int position) {
        // fileMap turns the item's remote image url into a stored value; a url not in the map
        // gives null. A missing item or background is caught and also gives null.
        if (this.mContentAnonymous.ready) {
            try {
                // The position argument is ignored; the default item's image url is always
                // used.
                return this.mContentAnonymous.fileMap.get(findItem(-1).background.imageUrl);
            } catch (NullPointerException e) {
                Logger.e("UiDataStartScreen", e.toString());
                return null;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * The argument i is ignored; this returns the default item's preview webViewUrl, or null if
     * any link in the chain is missing.
     */
    public final String getButtonLabel(int i) {
        if (this.mContentAnonymous.ready) {
            try {
                return findItem(-1).preview.webViewUrl;
            } catch (NullPointerException e) {
                Logger.e("UiDataStartScreen", e.toString());
                return null;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    public String getSubtitle(int i) {
        // Resolves the terms text for the current request language, using the bean's defaultLang
        // as fallback. A missing item or terms gives an empty string, not null.
        if (this.mContentAnonymous.ready) {
            try {
                return LocalizedText.resolve(findItem(-1).terms.termsUrl, EnfRequestOption.getLanguage(), this.startBean.defaultLang);
            } catch (NullPointerException e) {
                return "";
            }
        } else {
            throw new IllegalStateException();
        }
    }

    public final String getDescription(int i) {
        // Same resolution as getSubtitle but over privacyUrl; missing parts also give an empty
        // string.
        if (this.mContentAnonymous.ready) {
            try {
                StartScreenItem findItem = findItem(-1);
                String str = this.startBean.defaultLang;
                return LocalizedText.resolve(findItem.terms.privacyUrl, EnfRequestOption.getLanguage(), str);
            } catch (NullPointerException e) {
                return "";
            }
        }
        throw new IllegalStateException();
    }

    public final int getStatusCode() {
        // Returns the raw useApp value, where isPrimaryEnabled only reports whether it equals 1.
        if (this.mContentAnonymous.ready) {
            try {
                // useApp is a primitive field, so only a null startBean reaches the catch.
                return this.startBean.useApp;
            } catch (NullPointerException e) {
                return 0;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    public final List<String> getItemNames() {
        // A null stubAppInfos gives null before readiness is checked; otherwise the names keep the
        // array's order.
        if (this.startBean.stubAppInfos == null) {
            return null;
        }
        if (this.mContentAnonymous.ready) {
            List<String> arrayList = new ArrayList<>();
            for (StartScreenName startScreenName : Arrays.asList(this.startBean.stubAppInfos)) {
                arrayList.add(startScreenName.appName);
            }
            return arrayList;
        }
        throw new IllegalStateException();
    }

    public final List<WifiCredential> getWifiConfigList() {
        // A null wifiConfigs gives null before readiness is checked.
        if (this.startBean.wifiConfigs == null) {
            return null;
        }
        if (this.mContentAnonymous.ready) {
            List<WifiCredential> arrayList = new ArrayList<>();
            for (WifiConfigBean wifiConfigBean : Arrays.asList(this.startBean.wifiConfigs)) {
                WifiCredential wifiCredential = new WifiCredential();
                wifiCredential.ssid = wifiConfigBean.ssid;
                // The password field receives encryptedPassword as stored; nothing here decrypts
                // it.
                wifiCredential.password = wifiConfigBean.encryptedPassword;
                arrayList.add(wifiCredential);
            }
            return arrayList;
        }
        throw new IllegalStateException();
    }

    public final void request(UiDataTaskListener uiDataTaskListener, int i) {
        // The int argument is ignored; the content id is always 101, and the shared handler parses
        // the result.
        this.mContentAnonymous.requestContent(uiDataTaskListener, 101, this.mContentListener);
    }

    public final String getText() {
        if (this.mContentAnonymous.ready) {
            // No catch here: a null startBean or default item throws NullPointerException.
            return findItem(-1).text;
        }
        throw new IllegalStateException();
    }
}
