/*
 * Declares the single entry point that fills a DownloadService's fields.
 */
package com.samsung.android.mateagent.viewer.download.component;

import com.samsung.android.mateagent.viewer.download.DownloadService;

public interface DownloadInjector {

    void inject(DownloadService downloadService);
}
