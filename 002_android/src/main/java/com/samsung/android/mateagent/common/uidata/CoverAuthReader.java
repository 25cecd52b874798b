/*
 * Lists the cached local paths of cover wallpaper images once the shared AuthContentLoader reports
 * completed, and throws IllegalStateException before that.
 */
package com.samsung.android.mateagent.common.uidata;

import com.samsung.android.mateagent.model.beans.CoverBean;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.ArrayList;

public final class CoverAuthReader {
    private Logger mLogUtil;
    private CoverBean coverBean;
    private AuthContentLoader state;

    public CoverAuthReader(AuthContentLoader state, CoverBean bean, Logger logUtil) {
        this.state = state;
        this.coverBean = bean;
        this.mLogUtil = logUtil;
    }

    public final ArrayList<String> getCoverNames() {
        if (this.state.completed) {
            try {
                ArrayList<String> covers = new ArrayList();
                // Reads the first count items in order and maps each imageUrl through cachedPaths;
                // any exception, such as count exceeding the items array, is logged and yields
                // null.
                for (int i = 0; i < this.coverBean.wallpaper.count; i++) {
                    covers.add(this.state.cachedPaths.get(this.coverBean.wallpaper.items[i].imageUrl));
                }
                return covers;
            } catch (Exception e) {
                Logger.error("UiDataAuthSubCoverScreen", e.getLocalizedMessage());
                return null;
            }
        }
        throw new IllegalStateException();
    }
}
