/*
 * Bundles a progress bar, a service name, a Type of Page or WebViewActivity, and a next class into
 * one object; each value is set once in the constructor and only read back through getters.
 */
package com.samsung.android.mateagent.lite.domain.model;

import android.widget.ProgressBar;

public class WebViewData {

    private ProgressBar mProgressBar;
    private String mServiceName;
    private Type mType;
    private Class mNextClass;

    public WebViewData(ProgressBar progressBar, String serviceName, Type type, Class nextClass) {
        mProgressBar = progressBar;
        mServiceName = serviceName;
        mType = type;
        mNextClass = nextClass;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public Type getType() {
        return mType;
    }

    public Class getNextClass() {
        return mNextClass;
    }

    public enum Type {
        Page,
        WebViewActivity
    }
}
