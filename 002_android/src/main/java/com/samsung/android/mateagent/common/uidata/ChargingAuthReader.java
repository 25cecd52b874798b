/*
 * Reads charging-screen values from a ChargingBean once the shared AuthContentLoader reports
 * completed, turning cached download paths into lists of names. Each public getter first checks
 * that flag and throws IllegalStateException if loading is not done. It then looks up its entry
 * through findAuthEntry with -1, which yields the bean's wallpaper entry. Any exception during the
 * read, including a null entry, is logged and mapped to a fallback value instead of escaping.
 */
package com.samsung.android.mateagent.common.uidata;

import com.samsung.android.mateagent.model.beans.ChargingBean;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.ArrayList;

public final class ChargingAuthReader {
    private Logger mLogUtil;
    private ChargingBean chargingBean;
    private AuthContentLoader state;

    public ChargingAuthReader(AuthContentLoader state, ChargingBean bean, Logger logUtil) {
        this.state = state;
        this.chargingBean = bean;
        this.mLogUtil = logUtil;
    }

    private boolean isCompleted() {
        return state.completed;
    }

    /**
     * With -1 this returns the bean's wallpaper, or null when there is no bean; any other id
     * returns the first multiWallpapers entry whose type matches, or null when none does.
     */
    private ChargingBean.ChargingItem findAuthEntry(int authId) {
        if (authId == -1) {
            return this.chargingBean != null ? this.chargingBean.wallpaper : null;
        } else {
            for (ChargingBean.ChargingItem entry : this.chargingBean.multiWallpapers) {
                if (entry.type == authId) {
                    return entry;
                }
            }
            return null;
        }
    }

    public final int getAuthCode(int authId) {
        if (isCompleted()) {
            try {
                // A null entry throws NullPointerException here, which the catch turns into -1.
                return findAuthEntry(-1).rule;
            } catch (Exception e) {
                Logger.error("UiDataAuthSubChargingScreen", e.getLocalizedMessage());
                return -1;
            }
        }
        throw new IllegalStateException();
    }

    public final boolean isAuthEnabled(int authId) {
        if (isCompleted()) {
            try {
                String enabled = findAuthEntry(-1).accessoryRestriction;
                // Only a case-insensitive "yes" counts as enabled; null or any other text gives
                // false.
                return enabled != null && enabled.equalsIgnoreCase("yes");
            } catch (Exception e) {
                Logger.error("UiDataAuthSubChargingScreen", e.getLocalizedMessage());
                return false;
            }
        }
        throw new IllegalStateException();
    }

    public final int getAuthCount(int authId) {
        if (isCompleted()) {
            try {
                return findAuthEntry(-1).count;
            } catch (Exception e) {
                Logger.error("UiDataAuthSubChargingScreen", e.getLocalizedMessage());
                return -1;
            }
        }
        throw new IllegalStateException();
    }

    public final ArrayList<String> getAuthNames(int authId) {
        if (isCompleted()) {
            try {
                ArrayList<String> labels = new ArrayList();
                for (ChargingBean.ChargingItem.ChargingLabel label : findAuthEntry(-1).items) {
                    // A label without a url still adds an empty string, so the result keeps one
                    // slot per label, in label order.
                    if (label.itemUrl != null) {
                        labels.add(this.state.cachedPaths.get(label.itemUrl));
                    } else {
                        labels.add("");
                    }
                }
                return labels;
            } catch (Exception e) {
                Logger.warn("UiDataAuthSubChargingScreen", e.getLocalizedMessage());
                return null;
            }
        }
        throw new IllegalStateException();
    }
}
