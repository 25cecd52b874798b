package com.samsung.android.mateagent.setting.legal;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.samsung.android.mateagent.R;
import com.samsung.android.matecommon.library.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bridge the legal pages reach as "Android". A blob: link cannot go through DownloadManager, so
 * the page reads the blob itself (buildBlobDownloadScript) and hands it back here as base64, and
 * the file is written to the public Downloads folder.
 */
public class JavaScriptInterface {

    private static final String TAG = "JavaScriptInterface";

    private final Context mContext;
    private final Logger mLogUtil;

    public JavaScriptInterface(Context context, Logger logUtil) {
        mContext = context;
        mLogUtil = logUtil;
    }

    /**
     * Script that fetches the blob at blobUrl in the page and passes it to getBase64FromBlobData.
     */
    public static String buildBlobDownloadScript(String blobUrl) {
        return "javascript: var xhr = new XMLHttpRequest();"
                + "xhr.open('GET', '" + blobUrl + "', true);"
                + "xhr.responseType = 'blob';"
                + "xhr.onload = function(e) {"
                + "  if (this.status == 200) {"
                + "    var blob = this.response;"
                + "    var reader = new FileReader();"
                + "    reader.readAsDataURL(blob);"
                + "    reader.onloadend = function() {"
                + "      Android.getBase64FromBlobData(reader.result, blob.type);"
                + "    }"
                + "  }"
                + "};"
                + "xhr.send();";
    }

    /**
     * Receives a data URL ("data:<mime>;base64,<data>") and saves it under Downloads.
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String dataUrl, String mimeType) {
        int comma = dataUrl == null ? -1 : dataUrl.indexOf(',');
        if (comma < 0) {
            Logger.warn(TAG, "getBase64FromBlobData() no data");
            return;
        }
        byte[] data = Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        String fileName = "legal_" + System.currentTimeMillis() + (extension != null ? "." + extension : "");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, fileName);
        try {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            Logger.info(TAG, "saved " + fileName + " (" + data.length + " bytes)");
            Toast.makeText(mContext, mContext.getString(R.string.legal_download_complete, fileName), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Logger.error(TAG, "getBase64FromBlobData() " + e.getMessage());
            Toast.makeText(mContext, R.string.legal_download_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
