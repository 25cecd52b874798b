/*
 * Shared constants: intent extra keys that Page uses to start WebViewActivity, a query fragment, a
 * content type and two direction bit flags.
 */
package com.samsung.android.mateagent.lite.domain.model;

public class Constant {

    public static final String CONTENT_TYPE = "lt";

    public static final int DIRECTION_LEFT = 0x1;
    public static final int DIRECTION_RIGHT = 0x2;

    public static final String WEB_URL = "web_url";
    public static final String WEB_SERVICE_NAME = "web_service_name";

    public static final String WEB_EVENT_PARAM = "?uid=";

}
