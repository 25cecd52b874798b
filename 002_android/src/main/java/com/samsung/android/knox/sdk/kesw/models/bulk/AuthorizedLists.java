/*
 * Holds the lists a device is checked against: available countries, countries listed under
 * MeiNotAllowedCountry, and unavailable carriers with per-carrier model overrides. Each check logs
 * the list and the input at debug level before deciding. A null list is handled differently by
 * each check: the country check returns false, the MEI check returns false and the carrier check
 * returns true.
 */
package com.samsung.android.knox.sdk.kesw.models.bulk;

import android.util.Log;

import java.util.List;

public class AuthorizedLists {
    public static final String TAG = "WKES:AuthorizedLists";
    public List<String> AvailableCountry;
    public List<String> MeiNotAllowedCountry;
    public List<UnavailableCarrier> unavailableCarriers;

    /**
     * An entry is matched only by SalesCode; MCC and MNC are used only in toString here.
     */
    public static class UnavailableCarrier {
        public String MCC;
        public String MNC;
        public List<String> OverrideAvailableModel;
        public String SalesCode;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("UnavailableCarrier [MCC=");
            sb.append(this.MCC);
            sb.append(", MNC=");
            sb.append(this.MNC);
            sb.append(", SalesCode=");
            sb.append(this.SalesCode);
            sb.append(", OverrideAvailableModel=");
            sb.append(this.OverrideAvailableModel);
            sb.append("]");
            return sb.toString();
        }

        public void setMCC(String MCC) {
            this.MCC = MCC;
        }

        public void setMNC(String MNC) {
            this.MNC = MNC;
        }

        public void setSalesCode(String SalesCode) {
            this.SalesCode = SalesCode;
        }

        public void setOverrideAvailableModel(List<String> OverrideAvailableModel) {
            this.OverrideAvailableModel = OverrideAvailableModel;
        }

        public String getMCC() {
            return this.MCC;
        }

        public String getMNC() {
            return this.MNC;
        }

        public String getSalesCode() {
            return this.SalesCode;
        }

        public List<String> getOverrideAvailableModel() {
            return this.OverrideAvailableModel;
        }
    }

    public List<String> getMeiNotAllowedCountry() {
        return this.MeiNotAllowedCountry;
    }

    public void setMeiNotAllowedCountry(List<String> MeiNotAllowedCountry) {
        this.MeiNotAllowedCountry = MeiNotAllowedCountry;
    }

    public List<UnavailableCarrier> getUnavailableCarrier() {
        return this.unavailableCarriers;
    }

    public void setUnavailableCarrier(List<UnavailableCarrier> unavailableCarriers) {
        this.unavailableCarriers = unavailableCarriers;
    }

    public List<String> getAvailableCountry() {
        return this.AvailableCountry;
    }

    public void setAvailableCountry(List<String> AvailableCountry) {
        this.AvailableCountry = AvailableCountry;
    }

    /**
     * The match is an exact, case-sensitive List.contains, so ["US"] with "us" returns false; a
     * null list means no country is listed and gives false.
     */
    public boolean isDeviceMeiNotAllowedCountry(String str) {
        if (this.MeiNotAllowedCountry != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("MeiNotAllowedCountry:");
            sb.append(this.MeiNotAllowedCountry.toString());
            sb.append(" MeiNotAllowedCountryISO:");
            sb.append(str);
            Log.d(TAG, sb.toString());
            return this.MeiNotAllowedCountry.contains(str);
        }
        return false;
    }

    /**
     * A "*" entry acts as a wildcard: ["*"] allows any input, even null, while ["US"] allows only
     * the exact, case-sensitive string "US". With a null list no country is allowed.
     */
    public boolean isDeviceCountryAllowed(String str) {
        if (this.AvailableCountry != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("AvailableCountry:");
            sb.append(this.AvailableCountry);
            sb.append(" AvailableCountryISO:");
            sb.append(str);
            Log.d(TAG, sb.toString());
            if (this.AvailableCountry.contains("*") || this.AvailableCountry.contains(str)) {
                return true;
            }
            return false;
        }
        return false;
    }

    // A matching carrier only allows the models it explicitly overrides
    public boolean isDeviceAllowedByCarrierSalesCode(String str, String str2) {
        // A null or empty sales code, or a null carrier list, skips the loop and allows the
        // device.
        if (str != null && !str.isEmpty() && this.unavailableCarriers != null) {
            // Each entry needs a non-null SalesCode, and a matching entry needs a non-null
            // OverrideAvailableModel, or a NullPointerException is thrown.
            for (UnavailableCarrier unavailableCarrier : this.unavailableCarriers) {
                StringBuilder sb = new StringBuilder();
                sb.append("");
                sb.append(unavailableCarrier.getSalesCode());
                Log.d("UnavailableCarrier", sb.toString());
                StringBuilder sb2 = new StringBuilder();
                sb2.append("");
                sb2.append(unavailableCarrier.getOverrideAvailableModel());
                Log.d("UnavailableCarrier", sb2.toString());
                // Only the first entry whose sales code matches, ignoring case, decides; later
                // entries are not read. Example: an entry "abc" with overrides ["M1"] gives
                // ("ABC","M1") true, ("ABC","M2") false and ("XYZ", any model) true, since no
                // entry matches. The model check itself is case-sensitive.
                if (unavailableCarrier.getSalesCode().equalsIgnoreCase(str)) {
                    if (unavailableCarrier.getOverrideAvailableModel().contains(str2)) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AuthorizedLists [UnavailableCarrier=");
        sb.append(this.unavailableCarriers);
        sb.append(", AvailableCountry=");
        sb.append(this.AvailableCountry);
        sb.append(", MeiNotAllowedCountry=");
        sb.append(this.MeiNotAllowedCountry);
        sb.append("]");
        return sb.toString();
    }
}
