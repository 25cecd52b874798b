package com.samsung.android.matecommon.model.logic.services.http.Enf;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.http.HttpBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of an Enf HTTP request.
 */
public final class EnfResponse extends HttpBase {

    private static final String TAG = "EnfResponse";

    //general response
    public String body;
    public long resultCode;
    public String message;

    //error response
    public long remoteCode;
    private String remoteMessage;
    private String serviceEndDate;
    public String serviceName;


    /** Sets the result code and the message.
     *
     * @param resultCode the HTTP result code returned
     */
    public EnfResponse(long resultCode, String message) {
        // Used directly for local results such as 0, 701 and 702, which carry no body.
        this.resultCode = resultCode;
        this.message = message;
    }

    /**
     * Sets the HTTP result body, the result code and the message.
     *   For result codes other than 200 and 204 the body is parsed as a json error object.
     *
     * @param body the HTTP result string
     * @param resultCode the HTTP result code returned
     */
    public EnfResponse(String body, long resultCode, String message) {

        this(resultCode, message);
        this.body = body;

        // Only 200 and 204 skip error parsing; every other code is read as a json error object.
        boolean flagError = (resultCode != 200 && resultCode != 204);
        if (flagError) {

            try {

                JSONObject response = new JSONObject(body);

                // getLong and getString throw on a missing key, so fields read before the missing
                // one keep their values and later ones stay unset.
                remoteCode = response.getLong("rcode");
                remoteMessage = response.getString("rmsg");
                serviceName = response.getString("svc_name");
                serviceEndDate = response.getString("svc_end_dt");
                Logger2.debug(TAG, " Rcode: " + Long.toString(remoteCode));
                Logger2.debug(TAG, " Rmsg: " + remoteMessage);

            } catch (Exception e) {
                Logger2.error(TAG, "Exception : " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public final String toString() {

        // A null body gives an empty string.
        if (body != null) {
            try {

                JSONObject response = new JSONObject(body);
                //Indent the body by 2 spaces.
                return response.toString(2);

            } catch (JSONException e) {
                Logger2.error(TAG, e.toString());
            }
            // A body that is not a json object is returned as it is.
            return body;
        }
        return "";
    }

    // Maps a server rcode to the app error code; unknown codes map to 400.
    public static int toErrorCode(long value) {

        int newErrorCode;

        if (value == 4000400112L) {
            newErrorCode = 600;
        } else if (value == 4000401112L) {
            newErrorCode = 601;
        } else if (value == 4000401151L) {
            newErrorCode = 602;
        }  else if (value == 4000401121L) {
            newErrorCode = 603;

        } else if (value == 4001201111L) {
            newErrorCode = 611;
        } else if (value == 4001201112L) {
            newErrorCode = 612;
        } else if (value == 4001201113L) {
            newErrorCode = 613;
        }

        else if (value == 4001201121L) {
            newErrorCode = 621;
        } else if (value == 4001201122L) {
            newErrorCode = 622;
        } else if (value == 4001201123L) {
            newErrorCode = 623;
        } else if (value == 4001201124L) {
            newErrorCode = 624;
        }

        else if (value == 4001001030L) {
            newErrorCode = 630;
        } else if (value == 4001001031L) {
            newErrorCode = 631;
        } else if (value == 4001001032L) {
            newErrorCode = 632;
        }

        else if (value == 4001201031L) {
            newErrorCode = 614;

        } else {
            newErrorCode = 400;
        }

        return newErrorCode;
    }
}
