package com.samsung.android.mateagent.common.downloader;

public final class ExternalResource {

    public String fileName;
    public String savePath;
    public String mUrl;

    /**
     * This is a plain holder: values are stored as given, and null is not rejected.
     */
    public ExternalResource(String fileName, String savePath, String mUrl) {
        this.fileName = fileName;
        this.savePath = savePath;
        this.mUrl = mUrl;
    }
}
