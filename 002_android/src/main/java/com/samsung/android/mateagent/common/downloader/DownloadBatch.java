/*
 * Holds a batch of downloads as two public lists, URL strings and ExternalResource entries, each
 * created empty so callers can add to them at once.
 */
package com.samsung.android.mateagent.common.downloader;

import java.util.ArrayList;

/**
 * Download batch, a bundle of ExternalResource.
 */
public final class DownloadBatch {
    public ArrayList<String> urls;
    public ArrayList<ExternalResource> externals;

    public DownloadBatch() {
        this.urls = new ArrayList<>();
        this.externals = new ArrayList<>();
    }
}
