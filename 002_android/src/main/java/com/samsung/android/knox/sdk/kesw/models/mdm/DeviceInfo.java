/*
 * Carries one device's identity and attributes: ids, OS version, country, model, serial number,
 * meid list, csc, mcc and the STG and watch flags. New instances start with isSTG false, isWatch
 * true and an empty mutable meid list. The push id is not stored, and the csc getter returns an
 * empty string whatever was set, so the stored csc is read only by equals.
 */
package com.samsung.android.knox.sdk.kesw.models.mdm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeviceInfo {
    public static final String TAG = "WKES:DeviceInfo";
    public String androidOsVersion;
    public String countryISO;
    public String csc;
    public String deviceId;
    public String deviceSerialNumber;
    public boolean isSTG;
    public boolean isWatch;
    public String mcc;
    public List<String> meidList;
    public String modelNumber;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class is compared rather than instanceof, so an instance of a subclass never
        // equals a DeviceInfo.
        if (obj == null || DeviceInfo.class != obj.getClass()) {
            return false;
        }
        DeviceInfo deviceInfo = (DeviceInfo) obj;
        // Objects.equals counts two nulls as equal, and the meid lists are equal only with the
        // same elements in the same order, so ["a","b"] differs from ["b","a"]. The csc field is
        // compared directly, so two objects that differ only in csc are unequal even though getCsc
        // returns "" for both.
        if (this.isSTG == deviceInfo.isSTG && this.isWatch == deviceInfo.isWatch && Objects.equals(this.deviceId, deviceInfo.deviceId) && Objects.equals(this.androidOsVersion, deviceInfo.androidOsVersion) && Objects.equals(this.countryISO, deviceInfo.countryISO) && Objects.equals(this.modelNumber, deviceInfo.modelNumber) && Objects.equals(this.deviceSerialNumber, deviceInfo.deviceSerialNumber) && Objects.equals(this.meidList, deviceInfo.meidList) && Objects.equals(this.csc, deviceInfo.csc) && Objects.equals(this.mcc, deviceInfo.mcc)) {
            return true;
        }
        return false;
    }

    public DeviceInfo() {
        this.isSTG = false;
        this.isWatch = true;
        this.meidList = new ArrayList<>();
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * No push id field exists, so this always returns an empty string.
     */
    public String getPushId() {
        return "";
    }

    /**
     * The argument is discarded; getPushId still returns "".
     */
    public void setPushId(String str) {
    }

    public String getAndroidOsVersion() {
        return this.androidOsVersion;
    }

    public void setAndroidOsVersion(String androidOsVersion) {
        this.androidOsVersion = androidOsVersion;
    }

    public String getCountryISO() {
        return this.countryISO;
    }

    public void setCountryISO(String countryISO) {
        this.countryISO = countryISO;
    }

    public String getModelNumber() {
        return this.modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    /**
     * Returns the same field as getDeviceSerialNumber.
     */
    public String getSerialNo() {
        return this.deviceSerialNumber;
    }

    public String getDeviceSerialNumber() {
        return this.deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public List<String> getMeidList() {
        return this.meidList;
    }

    /**
     * Stores the given list reference as is; passing null replaces the default empty list, so
     * getMeidList then returns null.
     */
    public void setMeidList(List<String> meidList) {
        this.meidList = meidList;
    }

    /**
     * Returns "" regardless of setCsc; the value set is kept only in the csc field.
     */
    public String getCsc() {
        return "";
    }

    public void setCsc(String csc) {
        this.csc = csc;
    }

    public boolean isWatch() {
        return this.isWatch;
    }

    public void setWatch(boolean isWatch) {
        this.isWatch = isWatch;
    }

    public boolean isSTG() {
        return this.isSTG;
    }

    public void setSTG(boolean isSTG) {
        this.isSTG = isSTG;
    }

    public String getMcc() {
        return this.mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }
}
