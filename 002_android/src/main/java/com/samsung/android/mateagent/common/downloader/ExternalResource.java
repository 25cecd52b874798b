/*
 * Holds one external resource: the constructor stores fileName in deviceName, savePath in
 * resourceCode and the URL in mUrl.
 */
package com.samsung.android.mateagent.common.downloader;

public final class ExternalResource {

    public String deviceName;
    public String resourceCode;
    public String mUrl;

    public ExternalResource(String fileName, String savePath, String mUrl) {
        this.deviceName = fileName;
        this.resourceCode = savePath;
        this.mUrl = mUrl;
    }
}
