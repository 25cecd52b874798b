/*
 * Simple XML model of a version-check "result" element like the sample above. All children are
 * optional, and others are ignored because strict is false. The result and version codes stay
 * strings until getResultCode and getVersionCode convert them. toString builds log text that
 * abbreviates the id, version fields and content size.
 */
package com.samsung.android.matecommon.model.logic.services.appupdate;

import com.samsung.android.matecommon.library.util.Logger2;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

//<result>
//<appId>APP_ID</appId>
//<resultCode>1</resultCode>
//<resultMsg>SUCCESS</resultMsg>
//<versionCode>10000000</versionCode>
//<versionName>1.0.0</versionName>
//<contentSize>100</contentSize>
//<serverType>product</serverType>
//</result>
@Root(name = "result", strict = false)
public final class AppVersionResponse {

    @Element(name = "appId", required = false)
    private String appId;

    @Element(name = "resultCode", required = false)
    private String resultCode;

    @Element(name = "resultMsg", required = false)
    private String resultMsg;

    @Element(name = "contentSize", required = false)
    private String contentSize;

    @Element(name = "versionCode", required = false)
    private String versionCode;

    @Element(name = "versionName", required = false)
    public String versionName;

    @Element(name = "serverType", required = false)
    private String serverType;

    public final int getResultCode() {

        return parseInt(this.resultCode, -1);
    }

    public final int getVersionCode() {

        return parseInt(this.versionCode, -1);
    }

    /**
     * A null or non-numeric value makes Integer.valueOf throw, and the catch logs under tag
     * RepoUpdateCheck and returns -1. With the sample XML, getVersionCode gives 10000000, and a
     * missing versionCode gives -1.
     */
    private static final int parseInt(String value, int defValue) {
        int out = defValue;
        try {
            out = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            Logger2.logWarnNoFile("RepoUpdateCheck", e.toString());
            out = -1;
        }
        return out;
    }

    @Override
    public final String toString() {
        // The labels read getResultCode and getVersionCode, but the values printed are the raw
        // strings, not the converted ints.
        return "- appId: " + Logger2.abbreviateString(this.appId) + "\n" +
                "- getResultCode: " + this.resultCode + "\n" +
                "- resultMsg: " + this.resultMsg + "\n" +
                "- getVersionCode: " + Logger2.abbreviateString(this.versionCode) + "\n" +
                "- versionName: " + Logger2.abbreviateString(this.versionName) + "\n" +
                "- contentSize: " + Logger2.abbreviateString(this.contentSize) + "\n" +
                "- serverType: " + this.serverType;
    }
}
