/*
 * Builds an AuthContentLoader together with a RawDataHandler. The handler turns raw JSON into a
 * SetupWizardConfig and keeps its update-screen backgrounds and its welcome screen. The getters
 * then map those entries' URLs to local file paths through contentManager.cachedPaths.
 */
package com.samsung.android.mateagent.common.uidata;

import static com.samsung.android.matecommon.library.util.Logger.warn;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.mateagent.common.downloader.HttpDownloader;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.model.beans.SetupWizardConfig;
import com.samsung.android.mateagent.model.beans.SetupWizardConfig.BackgroundList;
import com.samsung.android.mateagent.model.beans.SetupWizardConfig.WelcomeScreen;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the setup wizard config cached by contentManager; the getters require
 * contentManager.completed.
 */
public class UiDataUpdateScreen {

    private static final String TAG = "UiDataUpdateScreen";
    public RawDataHandler mContentListener;
    public AuthContentLoader contentManager;
    private Logger mLogUtil;
    private BackgroundList formList;
    private WelcomeScreen startScreenData;
    private SetupWizardConfig screenBean;

    public UiDataUpdateScreen(int serviceId, Context context, EnfClient httpRequest, int dataId, String baseUrl, Logger logUtil, PreferenceStoreImpl preferenceStore) {
        // Each instance gets its own PageCache, ContentStorage and HttpDownloader. The storage is
        // built from dataId and this class.
        contentManager = new AuthContentLoader(0, context, httpRequest, dataId, baseUrl, new PageCache(preferenceStore, logUtil), new ContentStorage(context, dataId, this.getClass(), logUtil), new HttpDownloader(), logUtil, 1);
        this.mLogUtil = logUtil;

        // If parsing throws or yields null, formList and startScreenData keep their earlier
        // values.
        mContentListener = rawData -> {
                try {
                    screenBean = new Gson().fromJson(rawData, SetupWizardConfig.class);
                } catch (JsonSyntaxException e) {
                    warn(TAG, e.toString());
                    return;
                }
                if (screenBean == null) {
                    warn(TAG, "handleRawData returns false due to failure of parsing json");
                    return;
                }

                formList = screenBean.setupWizard.updateScreen;
                startScreenData = screenBean.setupWizard.welcomeScreen;
        };
    }

    public final List<String> getTitles() {
        if (!contentManager.completed) {
            throw new IllegalStateException();
        }
        // Image paths are listed only when the config is not text-only; otherwise the list is
        // empty. The count field, not the array length, bounds the loop.
        List<String> list = new ArrayList<>();
        if (!isTextOnly()) {
            for (int i = 0; i < formList.count; i++) {
                list.add(contentManager.cachedPaths.get(formList.backgrounds[i].imageUrl));
            }
        }
        return list;
    }

    /**
     * Decided from the first background alone: a null imageUrl there marks the whole list as
     * text-only. This method does not check contentManager.completed, and it needs formList to be
     * set.
     */
    public final boolean isTextOnly() {
        return (formList.backgrounds[0].imageUrl == null);
    }

    public final List<String> getSubtitles() {
        if (!contentManager.completed) {
            throw new IllegalStateException();
        }
        List<String> list = new ArrayList<>();
        // Lists videoUrl paths only when the first background has no image. For the same config,
        // getTitles and getSubtitles therefore never both return entries.
        if (isTextOnly()) {
            for (int i = 0; i < formList.count; i++) {
                list.add(contentManager.cachedPaths.get(formList.backgrounds[i].videoUrl));
            }
        }
        return list;
    }

    public final String getHeader() {
        if (!contentManager.completed) {
            throw new IllegalStateException();
        }
        // Any failure here, such as a missing welcome screen or background, is logged and gives
        // null.
        try {
            return contentManager.cachedPaths.get(startScreenData.background.imageUrl);
        } catch (Exception e) {
            warn(TAG, e.toString());
            return null;
        }
    }
}
