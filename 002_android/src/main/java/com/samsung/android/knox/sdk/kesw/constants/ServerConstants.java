/*
 * Maps country codes to base URLs of the enrollment service for preprod and production, built once
 * when the class loads. "CN" gets its own endpoint and each code in countryCodes gets the US
 * endpoint; any other code has no entry, so a map lookup returns null. The nested enums list fixed
 * options for auth scheme, messenger type, notification method and service type.
 */
package com.samsung.android.knox.sdk.kesw.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ServerConstants {

    // Countries served by the US endpoint
    public static final String[] countryCodes = new String[] {"CA", "PM", "GU", "US", "PR", "MX", "JM", "BB", "AG", "KY", "VG", "BM", "GD", "MS", "KN", "LC", "VC", "AW", "BS", "AI", "DM", "CU", "DO", "HT", "TT", "VI", "BZ", "GT", "SV", "HN", "NI", "CR", "PA", "PE", "AR", "BR", "CL", "CO", "VE", "BO", "GY", "EC", "GF", "PY", "SR", "UY", "AQ", "BL", "BQ", "BV", "CC", "CW", "FK", "GG", "GS", "MF", "MQ", "SX", "TC", "TF", "UM", "M4", "AN", "FG"};
    public static final Map<String, String> preprodUrlsByCountry;
    public static final Map<String, String> productionUrlsByCountry;

    public enum AUTH_SCHEME {
        NO_AUTH, BASIC, PROXY;

        AUTH_SCHEME() {
        }
    }

    public enum MESSENGER_TYPE {
        GCM, SPP;

        MESSENGER_TYPE() {
        }
    }

    public enum NOTIFICATION_METHOD {
        PUSH, POLL;

        NOTIFICATION_METHOD() {
        }
    }

    public enum SERVICE_TYPE {
        DO, BE, UNKNOWN;

        // Unknown names map to UNKNOWN, a null name to null
        public static SERVICE_TYPE myValue(String str) {
            // valueOf matches names exactly and is case-sensitive, so "DO" gives DO but "do" gives
            // UNKNOWN.
            SERVICE_TYPE serviceType = UNKNOWN;
            try {
                return valueOf(str);
            } catch (IllegalArgumentException e) {
                return serviceType;
            } catch (NullPointerException e2) {
                return null;
            }
        }
    }

    static {
        Map<String, String> map = new HashMap<>();
        Map<String, String> map2 = new HashMap<>();
        map.put("CN", "https://preprod-cn.enroll.example:443/v2");
        map2.put("CN", "https://cn.enroll.example:443/v2");
        // CN is put before this loop, so if countryCodes ever held "CN" the loop would overwrite
        // it with the US URL.
        for (String str : countryCodes) {
            map.put(str, "https://preprod-us.enroll.example:443/v2");
            map2.put(str, "https://us.enroll.example:443/v2");
        }
        // The local maps are not kept anywhere else, so the contents are fixed after class init
        // and later changes to countryCodes have no effect; put calls on these views throw
        // UnsupportedOperationException.
        preprodUrlsByCountry = Collections.unmodifiableMap(map);
        productionUrlsByCountry = Collections.unmodifiableMap(map2);
    }
}
