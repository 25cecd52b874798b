/*
 * Extends DownloadRequest with the metadata returned for one downloadable package: package name,
 * result code and message, version, size, product details and signature, plus HTTP response
 * fields. The full constructor passes only the URL up, so the file name is guessed from the URL
 * and the directory stays null until setDir is called. getFilePath then joins directory and name.
 * toString lists every field for logging.
 */
package com.samsung.android.mateagent.common.downloader;

import java.io.File;

public final class DownloadInfo extends DownloadRequest {

    public String packageName;
    public String resultCode;
    private String resultMsg;
    public String versionCode;
    private String appVersionName;
    public String fileSize;
    private String productId;
    public String productName;
    public String mSignature;

    private String httpResponseMsg;
    public int httpResponseCode = 1;

    /**
     * Passes empty strings up for URL, directory and name, so no name is guessed and getFilePath
     * returns just the separator.
     */
    public DownloadInfo() {
        super("", "", "");
        httpResponseCode = 1;
    }

    public DownloadInfo(String appId, String reservedValue, String resultCode, String resultMsg, String appVersionCode
            , String appVersionName, String url, String contentSize, String productId, String productName,
            String signature, String httpResponseMsg, int httpResponseCode) {
        // With a null name, DownloadRequest guesses the file name from url.
        super(url, (String) null, (String) null);

        this.packageName = appId;
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.versionCode = appVersionCode;
        this.appVersionName = appVersionName;
        this.fileSize = contentSize;
        this.productId = productId;
        this.productName = productName;
        this.mSignature = signature;
        this.httpResponseMsg = null;
        this.httpResponseCode = 0;
    }

    /**
     * A null directory is concatenated as the text null, e.g. null/app.apk.
     */
    public final String getFilePath() {
        return this.dir + File.separator + this.fileName;
    }

    @Override
    public final String toString() {
        String info = "";

        info += "\nmAppId : " + packageName + "\n";
        info += "mResultCode : " + resultCode + "\n";
        info += "mResultMsg : " + resultMsg + "\n";
        info += "mAppVersionCode : " + versionCode + "\n";
        info += "mAppVersionName : " + appVersionName + "\n";
        info += "mContentSize : " + fileSize + "\n";
        info += "mProductID : " + productId + "\n";
        info += "mProductName : " + productName + "\n";
        info += "mSignature : " + mSignature + "\n";
        info += "mHttpResponseMsg : " + httpResponseMsg + "\n";
        info += "mHttpResponseCode : " + httpResponseCode + "\n";

        return info;
    }
}
