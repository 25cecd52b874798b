/*
 * Picks one language's text out of a multilingual JSON object, whose keys are language codes. The
 * requested language wins; otherwise the default language is used, and "" is returned when neither
 * key exists, the response is null or the JSON cannot be parsed. resolve and localize are aliases
 * of getMultilingualData.
 */
package com.samsung.android.mateagent.model.beans;

import com.google.gson.JsonObject;
import com.samsung.android.matecommon.library.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalizedText {
    public static String resolve(JsonObject response, String lang, String defLang) { return getMultilingualData(response, lang, defLang); }

    public static String localize(JsonObject response, String lang, String defLang) { return getMultilingualData(response, lang, defLang); }

    public static String getMultilingualData(JsonObject response, String lang, String defLang) {
        if (response == null) {
            return "";
        }

        // Digit runs in the logged response are masked by Logger2 before logging.
        Logger2.logVerbose("BeansBase", "getMultilingualData() response : " + Logger2.maskLongDigits(response.toString()));
        try {
            // The Gson object is turned into text and parsed again as an org.json object, and the
            // lookup works on that copy.
            JSONObject jsonObject = new JSONObject(response.toString());
            if (jsonObject.has(lang)) {
                Logger2.logVerbose("BeansBase", "lang : " + lang);
                // A string value comes back as its plain text; a nested object or array comes back
                // as its JSON text.
                return jsonObject.get(lang).toString();
            } else if (jsonObject.has(defLang)) {
                Logger2.logVerbose("BeansBase", "default_lang : " + defLang);
                return jsonObject.get(defLang).toString();
            }
        } catch (JSONException e) {
            // A parse failure is only logged as a warning; the method then returns the empty
            // string below.
            Logger2.logWarnNoFile("BeansBase", e.toString());
        }

        return "";
    }
}
