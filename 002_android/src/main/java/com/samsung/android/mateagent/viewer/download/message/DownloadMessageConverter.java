/*
 * Converts download messages to and from android.os.Message for the messenger. toMessage puts the
 * type's ordinal in what and the other values in a Bundle, with the content info stored as Gson
 * JSON. fromMessage reads the same keys back into a new DownloadMessage, so both ends must agree
 * on the keys and on the enum order.
 */
package com.samsung.android.mateagent.viewer.download.message;

import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.matecommon.BundleBuilder;

public final class DownloadMessageConverter {

    public static Message toMessage(BaseDownloadMessage message) {
        Message msg;
        String json = new Gson().toJson(message.getContentInfo());
        Bundle bundle = new BundleBuilder()
                .putInt("svcId", message.getServiceId())
                .putString("serialNo", message.getSerialNumber())
                .putString("contentDownloadInfo", json)
                .putInt("progress", message.getProgress())
                .putLong("downloadedSize", message.getDownloadedSize())
                .putLong("totalSize", message.getTotalSize())
                .putString("accessoryTitle", message.getAccessoryTitle())
                .bundle;
        // The null target makes this Message only a template; sendMessage sends a separate copy to
        // each client.
        msg = Message.obtain(null, message.getType().ordinal());
        msg.setData(bundle);
        return msg;
    }

    public static DownloadMessage fromMessage(Message message) {
        Gson gson = new Gson();
        // A missing key gives a null string, which Gson turns into null content info; missing
        // numeric keys read as 0.
        ContentDownloadInfo contentInfo = gson.fromJson(message.getData().getString("contentDownloadInfo"), ContentDownloadInfo.class);
        DownloadMessage downloadMessage = new DownloadMessage();
        // what indexes Type.values() directly, so a value outside 0 to 11 throws; IncomingHandler
        // checks the range before it calls this method.
        downloadMessage.setType(BaseDownloadMessage.Type.values()[message.what]);
        downloadMessage.setContentInfo(contentInfo);
        downloadMessage.mServiceId = message.getData().getInt("svcId");
        downloadMessage.mSerialNumber = message.getData().getString("serialNo");
        downloadMessage.accessoryTitle = message.getData().getString("accessoryTitle");
        downloadMessage.setDownloadedSize(message.getData().getLong("downloadedSize"));
        downloadMessage.setTotalSize(message.getData().getLong("totalSize"));
        downloadMessage.setProgress(message.getData().getInt("progress"));
        return downloadMessage;
    }

}
