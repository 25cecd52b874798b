/*
 * Gson maps the content response onto these fields through the JSON keys default_lang,
 * content_ver, maintenance, lockscreen, chargescreen and coverscreen; absent keys leave their
 * field null.
 */
package com.samsung.android.mateagent.model.beans;

import com.google.gson.annotations.SerializedName;

public class ContentBean {
    /**
     * Language key that a content reader can fall back to when the wanted language is missing from
     * a multilingual object.
     */
    @SerializedName("default_lang")
    public String defaultLang;

    @SerializedName("content_ver")
    public String contentVersion;

    @SerializedName("maintenance")
    public AuthBean maintenance;

    @SerializedName("lockscreen")
    public DeviceWallpaperConfig lockScreen;

    @SerializedName("chargescreen")
    public ChargingBean chargeScreen;

    @SerializedName("coverscreen")
    public CoverBean coverScreen;
}
