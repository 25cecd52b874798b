/*
 * Fetches the current weather condition for the device's location and publishes it to the rest of
 * the app. requestWeather throttles calls and asks the platform location service for a single fix,
 * delivered as a broadcast. A one-shot receiver passes that fix to sendWeatherBroadcast on a
 * worker thread. sendWeatherBroadcast picks one of four providers from the device sales code and
 * runs the blocking network tasks; provider 3 needs a location-key lookup first. It then maps the
 * provider's icon code to a small weather type through per-provider tables and broadcasts the
 * result. The static fields hold the latest result and the timing state that every caller shares,
 * and getWeatherBundle returns the same snapshot on demand.
 */
package com.samsung.android.mateagent.common.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;

import com.samsung.android.location.SemLocationManager;
import com.samsung.android.mateagent.crypto.AesCipher;
import com.samsung.android.mateagent.lockscreen.BackgroundComponent;
import com.samsung.android.mateagent.setting.location.UseLocationActivity;
import com.samsung.android.mateagent.setting.location.UseLocationLegacyActivity;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherUtil {
    /**
     * Minimum gap between successful updates in normal mode; requestWeather uses
     * DURATION_TEST_MODE2 instead whenever getTestMode2 returns anything other than 0.
     */
    private static final long DURATION_TEST_MODE0 = 1800000; // 30 min
    private static final long DURATION_TEST_MODE2 = 60000; // 1 min
    /**
     * Minimum gap between two accepted requests, whether or not the earlier one produced weather.
     */
    private static final long DURATION_MS = 10000; // 10 sec
    /**
     * Kept in the form AesCipher.decrypt expects; each request decrypts it and appends the result
     * to the query string.
     */
    private static final String WEATHER_COM_API_KEY = "RPIkOuSIrgrWJ3ElttJvQkw0YlB7kEXb8YaFMv7eVtVIXtjSwLxMRWwxWvgCuV9B";
    private static Logger mLogUtil = new Logger();
    /**
     * Time of the last successful result, or 0 after resetTimes. Together with prevRequestTime it
     * drives the throttling in requestWeather.
     */
    private static long lastUpdateTime = 0;
    private static long prevRequestTime = 0;
    /**
     * Latest weather type: -1 after a failed fetch, otherwise a table value or a random value in
     * test mode 1, both in the range 0 to 6.
     */
    private static int weatherType = 0;
    private static String weatherTypeIcon = "";
    /**
     * Coordinates of the last stored result; they are set to 0 when test mode 1 runs without a
     * location.
     */
    private static double lat = 0;
    private static double lon = 0;
    /**
     * Provider selector: 0, 1, 2 or 3 once computed, and -1 until updateCountryCode first runs.
     */
    private static int countryCode = -1;
    /**
     * Keyed by countryCode. Only entry 0 contains a %s placeholder, which getPrivacyUrl fills with
     * a locale code.
     */
    private static final Map<Integer, String> privacyUrlMap = new HashMap<Integer, String>() {{
        put(0, "https://weather.com/%s/partners");
        put(1, "http://weathernews.co.kr/c/privacy/");
        put(2, "http://jp-weathernews.com/v/wl/privacypolicy.html");
        put(3, "http://m.weathercn.com/privacy.do?partner=&language=zh-cn");
    }};

    /**
     * Keyed by the same country codes as privacyUrlMap.
     */
    public static final Map<Integer, String> partnerUrlMap = new HashMap<Integer, String>() {{
        put(0, "https://weather.com");
        put(1, "http://www.kr-weathernews.com/mv3/html/main.html");
        put(2, "http://www.jp-weathernews.com/v/wl/");
        put(3, "http://m.weathercn.com?Partner=YOUR_WEATHERCN_PARTNER_ID");
    }};

    /**
     * Language rewrites applied before the country is appended; for example, Locale reports legacy
     * codes such as in and iw, and these become id and he.
     */
    private static final Map<String, String> languageCodeMap = new HashMap<String, String>() {{
        put("in", "id");                     put("iw", "he");
        put("tl", "ph");                     put("uz", "ru");
        put("ky", "ru");                     put("tg", "ru");
        put("tk", "ru");                     put("az", "ru");
        put("hy", "ru");
    }};

    /**
     * Applied to the combined language-country code. An entry here can drop the country part, as
     * in ur-in becoming ur.
     */
    private static final Map<String, String> localeCodeMap = new HashMap<String, String>() {{
        put("ur-in", "ur");
    }};

    /**
     * Allowed ru-prefixed locale codes. Any other code starting with ru falls back to ru-ru.
     */
    private static final Map<String, String> ruLocaleMap = new HashMap<String, String>() {{
        put("ru-ru", "ru-ru");
        put("ru-by", "ru-by");
        put("ru-ee", "ru-ee");
        put("ru-kg", "ru-kg");
    }};

    /**
     * One-shot receiver for the single location fix requested by requestWeather; it unregisters
     * itself after the first matching broadcast.
     */
    private static final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the action that requestWeather puts on the PendingIntent given to the
            // location service.
            if (intent.getAction().equals("friends.intent.action.SLOCATION_SGF")) {
                // sendWeatherBroadcast blocks on AsyncTask.get for the network calls, so it runs
                // on a fresh thread rather than on the receiver's thread.
                new Thread(() -> handleLocation(intent, context)).start();
                // Unregisters right after starting the worker so later broadcasts with this action
                // are ignored until requestWeather registers again.
                WeatherUtil.unregisterLocationReceiver(context);
            }
        }

        // Does nothing when the intent has no extras. If the currentlocation extra is missing or
        // not a Location, it passes null, so sendWeatherBroadcast still broadcasts, with type -1.
        private void handleLocation(Intent intent, Context context) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object extra = bundle.get("currentlocation");
                Location location = extra instanceof Location ? (Location) extra : null;
                sendWeatherBroadcast(context, location);
            }
        }
    };

    /**
     * Entry point for a refresh. It returns early when throttled; otherwise it records the request
     * time and, if the location service is available, registers locationReceiver and requests one
     * fix. The weather itself arrives later through the receiver.
     */
    public static void requestWeather(Context context) {
        Logger2.debug("WeatherUtil", "skippableWeather()");
        boolean skipResutl;
        long currentTime = System.currentTimeMillis();
        long intervalOfPrevReq = currentTime - prevRequestTime;
        long intervalOfPrevUpdate = currentTime - lastUpdateTime;

        // The interval must be positive to count. After resetTimes prevRequestTime is 0, so the
        // interval equals the current epoch time and never falls under 10 s. For example, a
        // previous request 4 s ago gives 4000 < 10000, so this call is skipped.
        if (intervalOfPrevReq > 0 && intervalOfPrevReq < DURATION_MS) {
            skipResutl = true;
            Logger2.info("WeatherUtil", "Weather request has skipped by duplicated reqeust");
        } else {
            // Test modes 1 and 2 both select the 1-minute window, because only mode 0 keeps the
            // 30-minute one.
            long duration = getTestMode2() == 0 ? DURATION_TEST_MODE0 : DURATION_TEST_MODE2;
            Logger2.info("WeatherUtil", "getDuration = %d", duration);
            // Skips when the last successful update is still fresh; for example, an update 12
            // minutes ago in mode 0 gives 720000 < 1800000.
            if (intervalOfPrevUpdate > 0 && intervalOfPrevUpdate < duration) {
                skipResutl = true;
                Logger2.info("WeatherUtil", "Weather request has skipped by the latest weather");
            } else {
                skipResutl = false;
            }
        }

        if (skipResutl) {
            return;
        }

        // Recorded before the location request, so a failed or slow fix still blocks retries for
        // the next 10 s.
        prevRequestTime = System.currentTimeMillis();

        // Prepare using sgf for getting location
        SemLocationManager slocationManager = null;
        PackageManager pkgManager = context.getPackageManager();
        // From Android Q onward the service is fetched directly. Earlier releases need the
        // slocation feature and a feature level of 3; otherwise slocationManager stays null and no
        // fix is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            slocationManager = (SemLocationManager)context.getSystemService("sec_location");
        } else if (pkgManager.hasSystemFeature("com.sec.feature.slocation")) {
            if (stubs.SemMethods.call(0, pkgManager, "semGetSystemFeatureLevel", "com.sec.feature.slocation") == 3) {
                slocationManager = (SemLocationManager)context.getSystemService("sec_location");
            } else {
                Logger2.warn("WeatherUtil", "SLocation is not supported by feature level");
            }
        } else {
            Logger2.warn("WeatherUtil", "SLocation is not supported");
        }

        // The package is set so the fix is delivered only to this app, which matches the
        // not-exported receiver registered below.
        Intent sgfIntent = new Intent();
        sgfIntent.setAction("friends.intent.action.SLOCATION_SGF");
        sgfIntent.setPackage(context.getPackageName());
        sgfIntent.putExtra("id", 0);
        // Request code 0 with the same intent always yields the same PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_MUTABLE lets the sender add the
        // location extra.
        PendingIntent pIntent =
            PendingIntent.getBroadcast(context, 0, sgfIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (slocationManager != null) {
            // Clears any earlier registration first so the receiver is registered once and handles
            // only one delivery.
            unregisterLocationReceiver(context);
            Logger2.debug("WeatherUtil", "registerSlocationReceiver()");
            IntentFilter filter = new IntentFilter();
            filter.addAction("friends.intent.action.SLOCATION_SGF");
            // Android 13 and later require an exported or not-exported flag for runtime-registered
            // receivers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(locationReceiver, filter);
            }
            try {
                // The fix comes back asynchronously through pIntent. A SecurityException is only
                // logged, so that request produces no weather broadcast.
                int result = slocationManager.requestSingleLocation(500, 1000, true, pIntent);
                Logger2.error("WeatherUtil", "returnCode = %d", result);
            } catch (SecurityException ex) {
                Logger2.error("WeatherUtil", "ACCESS_BACKGROUND_LOCATION has security exception");
            }
        }
    }

    /**
     * Recomputed on every sendWeatherBroadcast, so a change of sales code takes effect on the next
     * fetch. Codes in none of the three lists select 0.
     */
    private static void updateCountryCode(Context context) {
        Logger2.debug("WeatherUtil", "setCountryCode()");
        ArrayList<String> krCarrier = new ArrayList<>(
                Arrays.asList("KOO", "KTC", "LUC", "SKC", "K06", "K01", "ANY", "KTT", "LGT", "SKT"));
        ArrayList<String> jpCarrier =
            new ArrayList<>(Arrays.asList("KDI", "KDR", "DCM", "RKT", "SJP", "XJP", "SBM"));
        ArrayList<String> cnCarrier = new ArrayList<>(Arrays.asList("CHC", "CHN", "CHM", "CHU", "CTC"));
        String device = DeviceInfo2.getSalesCode(context);
        if (krCarrier.contains(device)) {
            countryCode = 1;
        } else if (jpCarrier.contains(device)) {
            countryCode = 2;
        } else if (cnCarrier.contains(device)) {
            countryCode = 3;
        } else {
            countryCode = 0;
        }
        Logger2.info("WeatherUtil", "sCountryCode = %d", countryCode);
    }

    /**
     * Builds the current-conditions URL for the selected provider. Locale.US keeps a dot as the
     * decimal separator in the coordinates. Providers 1 and 2 format them with six decimals.
     * Provider 3 uses the key from LocationKeyTask instead of coordinates.
     */
    private static String getWeatherUrl2(Location location, String key) {
        String urlString = "";
        Logger2.debug("WeatherUtil", "getWeatherUrl()");
        if (countryCode == 1) {
            urlString =
                String.format(Locale.US,
                        "http://galaxy.wni.com/api_v2/weather.cgi?lat=%f&lon=%f&ver=2&APP_ID=YOUR_APP_ID",
                        location.getLatitude(), location.getLongitude());
        } else if (countryCode == 2) {
            urlString =
                String.format(Locale.US,
                        "http://api.jp-weathernews.com/api/wxfcst_v4.fcgi?lat=%f&lon=%f&ver=4&APP_ID=YOUR_APP_ID",
                        location.getLatitude(), location.getLongitude());
        } else if (countryCode == 3) {
            // If signing throws, urlString stays empty, and WeatherTypeTask then reports -1 as an
            // unsupported service.
            try {
                String day = getRequestDate();
                String baseguid = AesCipher.getInstance().decrypt("0DAFDPl4z6DPARlb2ggYwNspFWmVYOFveHO9EZcAogzkOiQPlQlErcAQZa52Vt42");
                String secretkey = AesCipher.getInstance().decrypt("GiQd+KFhPIOV3g8zej96P0apA1FvNYhXv00A7+yVvQe=");
                // Provider 3 signs the client id, the resource name and the request date, joined
                // by CRLF. LocationKeyTask signs the same layout with locations as the resource
                // name.
                String sign = signRequest(baseguid + "\r\n" + "currentconditions" + "\r\n" +  day, secretkey);

                urlString =
                        String.format(Locale.US,
                                "https://api.weathercn.com/currentconditions/v1/%s?apikey=%s&requestDate=%s&accessKey=%s&language=en-US",
                                key, baseguid, day, sign);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Provider 0 is the default for any country code not handled above.
            urlString = String.format(Locale.US,
                    "https://api.weather.com/v3/wx/observations/current?geocode=%s,%s&units=e&language=en-US&format=json&apiKey=" +
                    AesCipher.getInstance().decrypt(WEATHER_COM_API_KEY), location.getLatitude(), location.getLongitude());
        }

        return urlString;
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. That case
     * is only logged, so the method can be called at any time.
     */
    private static void unregisterLocationReceiver(Context context) {
        Logger2.debug("WeatherUtil", "unregisterUserPresentReceiver()");
        try {
            context.unregisterReceiver(locationReceiver);
        }
        catch (IllegalArgumentException e) {
            Logger2.debug("WeatherUtil", e.toString());
        }
    }

    /**
     * Blocks the calling thread until the network tasks finish, so it must not run on the main
     * thread. It always ends by broadcasting the current static snapshot, even after a failure.
     */
    public static void sendWeatherBroadcast(Context context, Location location) {
        WeatherUtil.updateCountryCode(context);
        String key = "";
        // Provider 3 needs a location key before the weather request. On failure key stays empty
        // and the weather task still runs.
        if (countryCode == 3) {
            try {
                key = new LocationKeyTask().execute(location).get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        int result = -1;
        try {
            // Passes the location and key as an Object array in that order, which fetchWeatherType
            // casts back.
            result = new WeatherTypeTask().execute(location, key).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            Logger2.info("WeatherUtil", "broadcast weather result with %d", result);
            // On failure the type is forced to -1 and the icon is cleared. lastUpdateTime, lat and
            // lon keep the values of the last success.
            if (result == -1) {
                weatherType = -1;
                weatherTypeIcon = "";
            }
            // Carries the same keys and values that getWeatherBundle returns, so listeners and
            // callers see the same snapshot.
            Intent intent = new Intent("friends.intent.action.WEATHER_CAHNAGED");
            intent.putExtra("lastUpdatedTime", lastUpdateTime);
            intent.putExtra("weatherType", weatherType);
            intent.putExtra("weatherTypeIcon", weatherTypeIcon);
            intent.putExtra("lat", lat);
            intent.putExtra("lon", lon);
            context.sendBroadcast(intent);
            // Passes the same weather type that was just broadcast, including -1 after a failure.
            BackgroundComponent.setWeatherCondition(context, weatherType);
        }
    }

    /**
     * Returns the last stored result without any network work.
     */
    public static Bundle getWeatherBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("lastUpdatedTime", lastUpdateTime);
        bundle.putInt("weatherType", weatherType);
        bundle.putString("weatherTypeIcon", weatherTypeIcon);
        bundle.putDouble("lat", lat);
        bundle.putDouble("lon", lon);
        return bundle;
    }

    /**
     * Zeroing both times turns off throttling, so the next requestWeather always proceeds.
     */
    public static void resetTimes() {
        Logger.debug("WeatherUtil", "resetPrevTime()");
        lastUpdateTime = 0;
        prevRequestTime = 0;
    }

    /**
     * Reads marker files in the external storage root each time it is called. The markers count
     * only when EnfUrl.isPrePrd2 is true. If both markers exist, Weather.test1 wins and the result
     * is 1.
     */
    public static int getTestMode2() {
        Logger2.info("WeatherUtil", "getTestMode()");
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String sWeatherTestMode1 = dir + File.separator + "Weather.test1";
        String sWeatherTestMode2 = dir + File.separator + "Weather.test2";
        boolean isPrePrd = EnfUrl.isPrePrd2();
        Logger2.info("WeatherUtil", "getTestMode() isPrePrd = %s", isPrePrd);

        int mode = 0;
        if (new File(sWeatherTestMode1).exists() && isPrePrd) {
            Logger2.info("WeatherUtil", "getTestMode() with WEATHER_TEST_MODE1");
            return 1;
        }
        if (new File(sWeatherTestMode2).exists() && isPrePrd) {
            mode = 2;
            Logger2.info("WeatherUtil", "getTestMode() with WEATHER_TEST_MODE2");
        }

        return mode;
    }

    /**
     * Looks up a web page link for given coordinates. The caller passes latitude then longitude as
     * two non-null Doubles, and receives the web field of the response, or an empty string on any
     * failure.
     */
    public static final class WeatherUrlTask extends AsyncTask<Double, Integer, String> {
        @Override
        protected final String doInBackground(Double[] params) {
            return fetchWeatherUrl(params);
        }

        private static String fetchWeatherUrl(Double... params) {
            Double latitude = params[0];
            Double longitude = params[1];
            String resultUrl = "";
            // Either coordinate being exactly 0 skips the request and returns an empty string.
            if (latitude != 0 && longitude != 0) {
                // Tags this thread's socket traffic so TrafficStats accounts it under tag 1.
                TrafficStats.setThreadStatsTag(1);
                JSONObject jsonObj = null;
                try {
                    OkHttpClient okClient = new OkHttpClient();

                    Logger2.info("WeatherUtil", "getWeatherURL()");

                    // Coordinates go into the query rounded to two decimals.
                    String urlString =
                        String.format(Locale.US,
                                "https://api.weather.com/v3/links?geocode=%.2f,%.2f&format=json&language=en-US&par=YOUR_WEATHER_COM_PARTNER&apiKey=" +
                                AesCipher.getInstance().decrypt(WEATHER_COM_API_KEY), latitude, longitude);
                    URL url = new URL(urlString);

                    Request.Builder requestBuilder = new Request.Builder().url(url);
                    Response response = okClient.newCall(requestBuilder.build()).execute();
                    if (response.body() != null) {
                        jsonObj = new JSONObject(response.body().string().trim());
                    }
                } catch (Exception e) {
                    Logger2.info("WeatherUtil", "requestWeatherUrl() exception");
                    e.printStackTrace();
                    return "";
                }

                if (jsonObj != null) {
                    try {
                        resultUrl = jsonObj.getString("web");
                        Logger2.info("WeatherUtil", "resultUrl = %s", resultUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return resultUrl;
            } else {
                Logger2.error("WeatherUtil", "location info is null in WeatherURL");
            }

            return resultUrl;
        }
    }

    /**
     * Resolves the provider-3 location key for a Location and returns it, or an empty string when
     * the location is null or any step fails.
     */
    static final class LocationKeyTask extends AsyncTask<Location, Integer, String> {
        @Override
        protected final String doInBackground(Location[] params) {
            return fetchLocationKey(params);
        }

        private static String fetchLocationKey(Location... params) {
            Location location = params[0];
            String locationKey = "";
            if (location == null) {
                Logger2.error("WeatherUtil", "location info is null in LocationKey");
                return "";
            }
            JSONObject jsonObj = null;
            try {
                OkHttpClient okClient = new OkHttpClient();

                Logger2.info("WeatherUtil", "getLocationKey()");

                // The date string and signature must be computed together, because the service
                // checks the signature against the same requestDate value.
                String day = getRequestDate();
                String baseguid = AesCipher.getInstance().decrypt("0DAFDPl4z6DPARlb2ggYwNspFWmVYOFveHO9EZcAogzkOiQPlQlErcAQZa52Vt42");
                String sign = signRequest(baseguid + "\r\n" + "locations" + "\r\n" + day,
                        AesCipher.getInstance().decrypt("GiQd+KFhPIOV3g8zej96P0apA1FvNYhXv00A7+yVvQe="));

                String urlString =
                    String.format(Locale.US, "https://api.weathercn.com/locations/v1/cities/geoposition/search" +
                            "?q=%.2f,%.2f&apikey=%s&requestDate=%s&accessKey=%s&language=en-US",
                            params[0].getLatitude(), params[0].getLongitude(),
                            baseguid, day, sign);
                URL url = new URL(urlString);

                Request.Builder requestBuilder = new Request.Builder().url(url);
                Response response = okClient.newCall(requestBuilder.build()).execute();
                if (response.body() != null) {
                    jsonObj = new JSONObject(response.body().string().trim());
                }
            } catch (Exception e) {
                Logger2.info("WeatherUtil", "getWeatherType() exception");
                e.printStackTrace();
                return "";
            }

            if (jsonObj != null) {
                try {
                    // Reads the Key field from the response.
                    locationKey = jsonObj.getString("Key");
                    Logger2.info("WeatherUtil", "location key = %s", jsonObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return locationKey;
        }
    }

    /**
     * Fetches and classifies the current weather. Its params are the Location and the key string,
     * and its result is -1 on failure or the stored weatherType. On a parsed result it updates all
     * the shared static fields.
     */
    static final class WeatherTypeTask extends AsyncTask<Object, Integer, Integer> {
        @Override
        protected final Integer doInBackground(Object[] params) {
            return fetchWeatherType(params);
        }

        private Integer fetchWeatherType(Object... params) {
            Location location = (Location) params[0];
            String key = (String) params[1];
            int result = -1;

            // Test mode 1 makes no network call and stores a random type from 0 to 6, the same
            // range the icon tables produce. It still updates lastUpdateTime, so throttling
            // applies as usual.
            if (getTestMode2() == 1) { // randomly generated
                result = new Random().nextInt(7);
                weatherType = result;
                if (location != null) {
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                } else {
                    lat = 0;
                    lon = 0;
                }
                lastUpdateTime = System.currentTimeMillis();
                weatherTypeIcon = "";
                return result;
            }

            // A null location stops here without touching the stored state, and
            // sendWeatherBroadcast then forces type -1.
            if (location == null) {
                Logger2.error("WeatherUtil", "location info is null");
                return -1;
            }
            JSONObject jsonObj = null;
            JSONArray jsonArr = null;
            try {
                OkHttpClient okClient = new OkHttpClient();
                Logger2.info("WeatherUtil", "getWeatherType()");
                String url2 = getWeatherUrl2(location, key);
                // An empty URL means the provider-3 signing failed.
                if (url2.isEmpty()) {
                    Logger2.error("WeatherUtil", "weatherUrl empty, can not support weather service");
                    return -1; // weather service does not support
                }
                URL url = new URL(url2);
                Request.Builder requestBuilder = new Request.Builder().url(url);
                Response response = okClient.newCall(requestBuilder.build()).execute();
                // Provider 0 answers with a JSON object and the others with an array, so the parse
                // must match countryCode as it was before this task ran.
                if (countryCode == 0) {
                    jsonObj = new JSONObject(response.body().string().trim());
                    Logger2.info("WeatherUtil", "getWeatherType() getJSONObject = %s", jsonObj.toString());
                } else {
                    jsonArr = new JSONArray(response.body().string().trim());
                    Logger2.info("WeatherUtil", "getWeatherType() getJSONArray = %s", jsonArr.toString());
                }
            } catch (Exception e) {
                Logger2.info("WeatherUtil", "getWeatherType() exception : " + e.getLocalizedMessage());
                return -1;
            }

            try {
                String stringResult = "-1";
                // Each provider reports its condition code in a different field, and the array
                // providers use the first element. A missing field throws before any state is
                // written, so result stays -1.
                if (countryCode == 1 ||
                        countryCode == 2) {
                    stringResult = jsonArr.getJSONObject(0).getString("wx");
                } else if (countryCode == 3) {
                    stringResult = jsonArr.getJSONObject(0).getString("WeatherIcon");
                } else if (countryCode == 0) {
                    stringResult = jsonObj.getString("iconCode");
                }

                Logger2.info("WeatherUtil", "result = %s", stringResult);

                // From here on the fetch counts as a success: coordinates, time and raw icon code
                // are stored even when the code maps to nothing.
                lat = location.getLatitude();
                lon = location.getLongitude();
                lastUpdateTime = System.currentTimeMillis();
                weatherTypeIcon = stringResult;

                // Looks up the table for the active provider. For example, provider 0 with
                // iconCode 26 gives weatherType 4 and keeps the icon 26. A code absent from the
                // table gives type 0 and an empty icon.
                if (countryCode == 1 &&
                        krIconTypeMap.containsKey(stringResult)) {
                    weatherType = krIconTypeMap.get(stringResult);
                } else if (countryCode == 2 &&
                        jpIconTypeMap.containsKey(stringResult)) {
                    weatherType = jpIconTypeMap.get(stringResult);
                } else if (countryCode == 3 &&
                        cnIconTypeMap.containsKey(stringResult)) {
                    weatherType = cnIconTypeMap.get(stringResult);
                } else if (countryCode == 0 &&
                        globalIconTypeMap.containsKey(stringResult)) {
                    weatherType = globalIconTypeMap.get(stringResult);
                } else {
                    weatherTypeIcon = "";
                    weatherType = 0;
                }

                Logger2.info("WeatherUtil", "%s converted to %d", stringResult, weatherType);

                result = weatherType;
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Maps provider-1 wx codes to weather types; codes not listed become 0.
     */
    private static final Map<String, Integer> krIconTypeMap = new HashMap<String, Integer>() {{
        put("1", 1);
        put("2", 4);
        put("3", 4);
        put("4", 4);
        put("5", 6);
        put("6", 1);
        put("10", 2);
        put("13", 2);
        put("15", 2);
        put("18", 3);
        put("21", 3);
        put("23", 3);
        put("26", 2);
        put("31", 3);
        put("36", 1);
        put("39", 6);
    }};

    /**
     * Maps provider-3 WeatherIcon codes to weather types.
     */
    private static final Map<String, Integer> cnIconTypeMap = new HashMap<String, Integer>() {{
        put("1", 1);
        put("2", 1);
        put("3", 1);
        put("4", 1);
        put("5", 5);
        put("6", 4);
        put("7", 4);
        put("8", 4);
        put("11", 5);
        put("12", 0);
        put("13", 0);
        put("14", 0);
        put("15", 2);
        put("16", 2);
        put("17", 2);
        put("18", 2);
        put("19", 3);
        put("20", 3);
        put("21", 3);
        put("22", 3);
        put("23", 3);
        put("24", 4);
        put("25", 3);
        put("26", 2);
        put("29", 3);
        put("30", 1);
        put("31", 1);
        put("32", 6);
        put("33", 1);
        put("34", 1);
        put("35", 4);
        put("36", 1);
        put("37", 5);
        put("38", 4);
        put("39", 0);
        put("40", 0);
        put("41", 2);
        put("42", 2);
        put("43", 3);
        put("44", 3);
    }};

    /**
     * Maps provider-0 iconCode values to weather types.
     */
    private static final Map<String, Integer> globalIconTypeMap = new HashMap<String, Integer>() {{
        put("0", 6);
        put("1", 2);
        put("2", 6);
        put("3", 2);
        put("4", 2);
        put("5", 3);
        put("6", 2);
        put("7", 3);
        put("8", 2);
        put("9", 2);
        put("10", 2);
        put("11", 0);
        put("12", 2);
        put("13", 3);
        put("14", 0);
        put("15", 3);
        put("16", 3);
        put("17", 2);
        put("18", 3);
        put("19", 5);
        put("20", 5);
        put("21", 5);
        put("22", 5);
        put("23", 6);
        put("24", 6);
        put("25", 6);
        put("26", 4);
        put("27", 4);
        put("28", 4);
        put("29", 4);
        put("30", 4);
        put("31", 1);
        put("32", 1);
        put("33", 1);
        put("34", 1);
        put("35", 2);
        put("36", 1);
        put("37", 2);
        put("38", 2);
        put("39", 2);
        put("40", 2);
        put("41", 3);
        put("42", 3);
        put("43", 3);
        put("44", 0);
        put("45", 2);
        put("46", 3);
        put("47", 2);
    }};

    /**
     * Maps provider-2 wx codes to weather types; codes not listed become 0.
     */
    private static final Map<String, Integer> jpIconTypeMap = new HashMap<String, Integer>() {{
        put("100", 1);
        put("101", 1);
        put("123", 1);
        put("124", 1);
        put("130", 1);
        put("131", 1);
        put("132", 1);
        put("500", 1);
        put("600", 1);
        put("550", 1);
        put("552", 1);
        put("110", 1);
        put("111", 1);
        put("201", 1);
        put("223", 1);
        put("210", 1);
        put("211", 1);
        put("572", 1);
        put("582", 1);
        put("562", 1);
        put("200", 4);
        put("231", 4);
        put("209", 5);
        put("112", 2);
        put("113", 2);
        put("114", 2);
        put("118", 2);
        put("122", 2);
        put("126", 2);
        put("127", 2);
        put("128", 2);
        put("129", 2);
        put("119", 2);
        put("125", 2);
        put("202", 2);
        put("203", 2);
        put("220", 2);
        put("221", 2);
        put("240", 2);
        put("212", 2);
        put("213", 2);
        put("214", 2);
        put("222", 2);
        put("224", 2);
        put("225", 2);
        put("226", 2);
        put("227", 2);
        put("219", 2);
        put("300", 2);
        put("301", 2);
        put("302", 2);
        put("311", 2);
        put("320", 2);
        put("323", 2);
        put("324", 2);
        put("325", 2);
        put("313", 2);
        put("321", 2);
        put("573", 2);
        put("583", 2);
        put("563", 2);
        put("102", 0);
        put("103", 0);
        put("106", 0);
        put("107", 0);
        put("120", 0);
        put("121", 0);
        put("140", 0);
        put("108", 0);
        put("871", 0);
        put("553", 0);
        put("558", 0);
        put("208", 0);
        put("800", 0);
        put("308", 6);
        put("104", 3);
        put("105", 3);
        put("115", 3);
        put("116", 3);
        put("117", 3);
        put("181", 3);
        put("400", 3);
        put("405", 3);
        put("425", 3);
        put("450", 3);
        put("407", 3);
        put("401", 3);
        put("402", 3);
        put("411", 3);
        put("420", 3);
        put("204", 3);
        put("205", 3);
        put("215", 3);
        put("216", 3);
        put("217", 3);
        put("228", 3);
        put("229", 3);
        put("230", 3);
        put("281", 3);
        put("413", 3);
        put("421", 3);
        put("160", 2);
        put("170", 2);
        put("206", 2);
        put("207", 2);
        put("250", 2);
        put("260", 2);
        put("270", 2);
        put("218", 2);
        put("304", 2);
        put("329", 2);
        put("303", 2);
        put("309", 2);
        put("322", 2);
        put("316", 2);
        put("317", 2);
        put("314", 2);
        put("315", 2);
        put("326", 2);
        put("327", 2);
        put("426", 2);
        put("427", 2);
        put("340", 2);
        put("403", 2);
        put("409", 2);
        put("874", 2);
        put("361", 2);
        put("371", 2);
        put("414", 2);
        put("422", 2);
        put("423", 2);
        put("424", 2);
        put("884", 2);
        put("430", 2);
        put("854", 2);
        put("864", 2);
        put("350", 2);
        put("881", 2);
        put("872", 2);
        put("882", 2);
        put("306", 2);
        put("328", 2);
        put("873", 2);
        put("883", 2);
        put("850", 2);
        put("851", 2);
        put("852", 2);
        put("853", 2);
        put("861", 2);
        put("862", 2);
        put("863", 2);
        put("568", 2);
        put("855", 2);
        put("865", 2);
    }};

    /**
     * Computes the code lazily on first use. After that it returns the cached value, which
     * sendWeatherBroadcast refreshes.
     */
    public static int getCountryCode(Context context) {
        if (countryCode == -1) {
            updateCountryCode(context);
        }
        return countryCode;
    }

    /**
     * Returns the privacy page for the current provider. Only provider 0 gets a locale code
     * inserted into its template.
     */
    public static String getPrivacyUrl() {
        String templateUrl = privacyUrlMap.get(getCountryCode(AppContextHolder.getContext()));
        if (countryCode == 0) {
            Locale locale = AppContextHolder.getContext().getResources().getConfiguration().getLocales().get(0);
            String language = locale.getLanguage().toLowerCase();
            // Lowercases the language, and the country below, so the lookups match the lowercase
            // keys.
            String languageCode = getMappedValue(languageCodeMap, language, language);
            String country = locale.getCountry();
            // Appends the country only when present; for example, en with US becomes en-us, while
            // a locale without a country keeps just en.
            country = languageCode + (TextUtils.isEmpty(country) ? "" : "-" + country.toLowerCase());
            String localeCode = getMappedValue(localeCodeMap, country.toLowerCase(), country);
            // For example, uz with UZ becomes ru-uz after the language rewrite. That code is not
            // in ruLocaleMap, so it falls back to ru-ru.
            localeCode = localeCode.startsWith("ru") ? getMappedValue(ruLocaleMap, localeCode.toLowerCase(), "ru-ru") : localeCode;
            // Inserts the locale code into the %s placeholder of the provider-0 template.
            templateUrl = String.format(templateUrl, localeCode);
        }

        return templateUrl;
    }

    /**
     * Returns defaultValue when the key is absent or mapped to null.
     */
    private static String getMappedValue(final Map<String, String> map, String key, String defaultValue) {
        String value = map.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Opens the location settings screen that matches the OS release: the newer activity from
     * Android P onward, the legacy one before.
     */
    public static Intent createUseLocationIntent(
            Context context, boolean isNeedToSwitchBar) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent.setComponent(new ComponentName(context, UseLocationActivity.class));
        } else {
            intent.setComponent(new ComponentName(context, UseLocationLegacyActivity.class));
        }
        // The extra is added only when isNeedToSwitchBar is true, and then always with the value
        // false. Each activity reads its own key.
        if (isNeedToSwitchBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                intent.putExtra("USE_LOCATION_EXTRA_KEY_IS_NEED_TO_SWITCH_BAR", false);
            } else {
                intent.putExtra("USE_LOCATION_LEGACY_EXTRA_KEY_IS_NEED_TO_SWITCH_BAR", false);
            }
        }
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context.
        // FLAG_ACTIVITY_SINGLE_TOP reuses the activity when it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Builds the requestDate value for provider 3: the current time shifted to UTC, formatted down
     * to the minute, with the last digit dropped. For example, a time ending at minute 47 yields a
     * string ending in 4, so every call within the same ten-minute block gives the same value.
     */
    private static String getRequestDate() {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // Subtracting both the zone offset and the daylight offset turns local wall-clock time
        // into UTC before formatting.
        int timezoneMillis = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET); // get current time zone offset
        c.add(Calendar.MILLISECOND, -timezoneMillis);

        // kk is the 1 to 24 hour field, so the first hour of the day is written as 24.
        final String day = DateFormat.format(
                "yyyyMMddkkmm", c).toString();
        return  day.substring(0, day.length() - 1);
    }

    /**
     * Signs baseString with HmacMD5, using the UTF-8 bytes of the secret key. It returns the
     * Base64 digest, URL-encoded so it can go straight into a query parameter.
     */
    private static String signRequest(String baseString, String secretKey) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        byte[] keyBytes = secretKey.getBytes("utf-8");
        SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacMD5");
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(key);
        byte[] text = baseString.getBytes("utf-8");

        byte[] digest = mac.doFinal(text);
        StringBuilder hashBase64;
        hashBase64 = new StringBuilder();
        for (byte aDigest : digest) {
            hashBase64.append(String.format("%02x ", aDigest & 0xff));
        }

        // NO_WRAP keeps the Base64 on one line. URL encoding then escapes characters such as +, /
        // and = for the query string.
        return URLEncoder.encode(Base64.encodeToString(digest, Base64.NO_WRAP), "UTF-8");
    }
}
