/*
 * Request body for a lookup: a Data block with device id, country ISO, csc and mcc, plus a
 * signature string. Both parts are stored exactly as given; nothing here computes or checks the
 * signature.
 */
package com.samsung.android.knox.sdk.kesw.models.gslb;

public class LookupServiceRequest {
    public Data data;
    public String signature;

    /**
     * Fields are public as well as having setters, so callers can fill them either way; each stays
     * null until assigned.
     */
    public static class Data {
        public String country_iso;
        public String csc;
        public String deviceid;
        public String mcc;

        public String getDeviceid() {
            return this.deviceid;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public String getCountry_iso() {
            return this.country_iso;
        }

        public void setCountry_iso(String country_iso) {
            this.country_iso = country_iso;
        }

        public String getCsc() {
            return this.csc;
        }

        public void setCsc(String csc) {
            this.csc = csc;
        }

        public String getMcc() {
            return this.mcc;
        }

        public void setMcc(String mcc) {
            this.mcc = mcc;
        }
    }

    public Data getData() {
        return this.data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
