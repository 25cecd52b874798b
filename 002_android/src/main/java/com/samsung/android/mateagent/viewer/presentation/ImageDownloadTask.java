/*
 * Saves a bitmap as a PNG in a per-title folder under the public DCIM directory on a background
 * thread, showing a loading dialog the user cannot dismiss while it runs. doInBackground writes
 * the file, starts a media scan that only logs its result, and returns a Uri from
 * ResourceFileProvider, or null on failure. On the UI thread, onPostExecute turns that Uri into a
 * failure toast, a message to the completion handler, or a success toast. setOnCompletionHandler
 * must be called before execute, because onPreExecute and onPostExecute both read the handler.
 */
package com.samsung.android.mateagent.viewer.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.provider.ResourceFileProvider;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.widgets.LoadingDialog;
import com.samsung.android.matecommon.library.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageDownloadTask extends AsyncTask<ImageDownloadTask.SaveRequest, Void, Uri> {
    private Context context;
    private LoadingDialog dialog;
    private Handler completionHandler;

    /**
     * Built once in the constructor as DCIM/GalaxyFriends/<title>, so the folder comes from the
     * constructor's title, while the file name comes from the SaveRequest.
     */
    private File saveDir;

    public ImageDownloadTask(Context aContext, final String aTitle) {
        Logger.debug("ImageDownloadTask", "ImageDownloadTask");
        this.context = aContext;
        dialog = new LoadingDialog(context);
        // With the dialog not cancelable, the cancel listener below runs only if cancel() is
        // called on the dialog. cancel(true) then makes AsyncTask skip onPostExecute.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(this::onCancelRequested);

        saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + File.separator + "GalaxyFriends" + File.separator + aTitle);
    }

    /**
     * Call before execute: a non-null handler switches the dialog text to the wallpaper message
     * and routes the saved Uri to the handler instead of a toast.
     */
    public final void setOnCompletionHandler(final Handler aHandler) {
        Logger.debug("ImageDownloadTask", "setOnCompletionHandler");
        this.completionHandler = aHandler;
    }

    private void onCancelRequested(final DialogInterface dialogInterface) {
        cancel(true);
    }

    @Override
    protected final void onPreExecute() {
        Logger.debug("ImageDownloadTask", "onPreExecute");
        super.onPreExecute();
        if (completionHandler != null) {
            dialog.setText(context.getResources().getString(R.string.viewer_wallpaper_preparing));
        } else {
            dialog.setText(context.getResources().getString(R.string.viewer_image_downloading));
        }
        dialog.show();
    }

    @Override
    protected final Uri doInBackground(final SaveRequest... aSaveRequests) {
        Logger.debug("ImageDownloadTask", "doInBackground");
        // Only the first request is read. Calling execute with no requests throws
        // ArrayIndexOutOfBoundsException.
        Bitmap aBitmap = aSaveRequests[0].bitmap;
        String aTitle = aSaveRequests[0].fileName;
        boolean saveDirExists = saveDir.exists();
        // mkdirs also creates missing parent folders. If it fails, returning null leads to the
        // failure toast.
        if (!saveDirExists && !saveDir.mkdirs()) {
            Logger.error("ImageDownloadTask", "failed to create dir:" + saveDir);
            return null;
        }
        // Pick the first file name that does not exist yet: name.png, name_1.png, name_2.png, ...
        int count = 1;
        String fileName = aTitle + ".png";
        File imageFile;
        // The next candidate name is prepared before the current one is checked. For example, if
        // cat.png and cat_1.png exist, the loop checks cat.png, then cat_1.png, and stops at
        // cat_2.png.
        do {
            imageFile = new File(saveDir, fileName);
            fileName = aTitle + "_" + count + ".png";
            count++;
        } while (imageFile.exists());
        boolean retValue = false;
        OutputStream imageFileOS = null;
        try {
            imageFileOS = new FileOutputStream(imageFile);
            aBitmap.compress(Bitmap.CompressFormat.PNG, 100, imageFileOS);
            retValue = true;
        } catch (FileNotFoundException aException) {
            aException.printStackTrace();
        } finally {
            // Flushing and closing in finally releases the file handle even if compress throws a
            // runtime exception.
            if (imageFileOS != null) {
                try {
                    imageFileOS.flush();
                    imageFileOS.close();
                } catch (IOException aException) {
                    aException.printStackTrace();
                }
            }
        }
        // This is reached when the file could not be opened for writing.
        if (!retValue) {
            return null;
        }
        // The scan runs asynchronously and only logs its result. The returned Uri comes from
        // ResourceFileProvider, not from the scan.
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{imageFile.toString()}, null, (path, uri) -> onMediaScanned(aTitle, path, uri));
        // The Uri the caller receives is built here from the saved File, using the application
        // context rather than the Activity.
        ResourceFileProvider resolver = new ResourceFileProvider(context.getApplicationContext());
        return resolver.getUri(imageFile);
    }

    @Override
    protected final void onPostExecute(final Uri aUri) {
        // The context is cast to Activity, so the constructor must be given an Activity, or a
        // ClassCastException is thrown here. When the Activity is finishing, nothing is shown and
        // the dialog is left as it is.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.dismiss();
            Logger.info("ImageDownloadTask", "onPostExecute - savedImageUri : " + aUri);
            if (aUri == null) {
                ToastUtil.showToast(context, context.getString(R.string.viewer_failed_to_download));
            } else if (completionHandler != null) {
                Message msg = completionHandler.obtainMessage();
                // The what value 15 marks this result for the handler, and obj carries the saved
                // Uri.
                msg.what = 15;
                msg.obj = aUri;
                completionHandler.sendMessage(msg);
            } else {
                ToastUtil.showToast(context, context.getString(R.string.viewer_image_downloaded));
            }
        } else {
            Logger.info("ImageDownloadTask", "onPostExecute() but Activity is finishing or restricted");
        }
    }

    /**
     * Runs on the scanner's callback and only logs. The second log line needs the path to contain
     * both the folder name and the title, and "" + aTitle makes a null title match the text
     * "null".
     */
    private static void onMediaScanned(String aTitle, String path, Uri uri) {
        Logger.info("ImageDownloadTask", "Scanned path: " + path + " , uri: " + uri);
        if (path.contains("GalaxyFriends")) {
            if (path.contains("" + aTitle)) {
                Logger.info("ImageDownloadTask", "Found Saved Image at " + path);
            }
        }
    }

    /**
     * Carries the bitmap to encode and the base file name without the .png extension.
     * doInBackground reads the package-private fields directly.
     */
    public static final class SaveRequest {
        Bitmap bitmap;
        String fileName;

        public SaveRequest(final Bitmap aBitmap, final String aTitle) {
            this.bitmap = aBitmap;
            this.fileName = aTitle;
        }
    }
}
