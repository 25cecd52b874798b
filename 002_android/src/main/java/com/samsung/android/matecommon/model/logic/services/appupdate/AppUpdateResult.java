/*
 * Simple XML model of an update-check "result" element. Every child is optional, and unknown
 * children are ignored because strict is false. Numeric fields arrive as strings, and the getters
 * convert them on demand through parseInt and parseLong, which log a warning and fall back instead
 * of throwing. isAvailable reads the converted result code and treats only 1 as available.
 * toString formats every field for logging and abbreviates the id, URI, version code, version name
 * and signature.
 */
package com.samsung.android.matecommon.model.logic.services.appupdate;

import com.samsung.android.matecommon.library.util.Logger2;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="result", strict = false)
public final class AppUpdateResult {

    @Element(name = "appId", required = false)
    public String appId;

    @Element(name = "resultCode", required = false)
    private String resultCode;

    @Element(name = "resultMsg", required = false)
    public String resultMsg;

    @Element(name = "downloadURI", required = false)
    public String downloadUri;

    @Element(name = "contentSize", required = false)
    private String contentSize;

    @Element(name = "versionCode", required = false)
    private String versionCode;

    @Element(name = "versionName", required = false)
    public String versionName;

    @Element(name = "productID", required = false)
    public String productId;

    @Element(name = "productName", required = false)
    public String productName;

    @Element(name = "signature", required = false)
    public String signature;

    @Element(name = "serverType", required = false)
    private String serverType;

    public final int getResultCode() {

        return parseInt(this.resultCode, -1);
    }

    public final long getContentSize() {

        // A missing or malformed contentSize gives 0, e.g. "abc" becomes 0 and "2048" becomes
        // 2048.
        return parseLong(this.contentSize, 0);
    }

    public final int getVersionCode() {

        return parseInt(this.versionCode, -1);
    }

    /**
     * A missing or non-numeric code already comes back as -1 from getResultCode, so the answer is
     * false; "1" gives true and "0" gives false.
     */
    public final boolean isAvailable() {
        int resultCode = -1;
        try {
            resultCode = getResultCode();
        } catch (NumberFormatException e) {
            Logger2.logWarnNoFile(TAG, e.toString());
            return false;
        }
        return resultCode == 1;
    }

    private static final String TAG = "RepoDownload";

    /**
     * Integer.valueOf throws NumberFormatException for null as well as for text such as "1.0".
     * Both an absent element and a malformed one therefore end as -1, after a warning under tag
     * RepoDownload.
     */
    private static final int parseInt(String value, int defValue) {
        int out = defValue;
        try {
            out = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            Logger2.logWarnNoFile(TAG, e.toString());
            out = -1;
        }
        return out;
    }

    /**
     * Same pattern for longs: every parse failure results in 0.
     */
    private static final long parseLong(String value, long defValue) {
        long out = defValue;
        try {
            out = Long.valueOf(value);
        } catch (NumberFormatException e) {
            Logger2.logWarnNoFile(TAG, e.toString());
            out = 0;
        }
        return out;
    }

    @Override
    public final String toString() {
        String template =
                "- appId: %s\n"
                        + "- resultCode: %s\n"
                        + "- resultMsg: %s\n"
                        + "- downloadURI: %s\n"
                        + "- contentSize: %s\n"
                        + "- versionCode: %s\n"
                        + "- versionName: %s\n"
                        + "- productID: %s\n"
                        + "- productName: %s\n"
                        + "- signature: %s\n"
                        + "- serverType: %s";
        // Arguments must line up with the template placeholders in order. resultCode, contentSize,
        // productId, productName and serverType are passed raw; the rest go through
        // abbreviateString.
        return Logger2.formatMessage(template, Logger2.abbreviateString(appId),
                this.resultCode, this.resultMsg, Logger2.abbreviateString(downloadUri),
                this.contentSize, Logger2.abbreviateString(this.versionCode),
                Logger2.abbreviateString(versionName), this.productId, this.productName,
                Logger2.abbreviateString(signature), this.serverType) ;
    }
}
