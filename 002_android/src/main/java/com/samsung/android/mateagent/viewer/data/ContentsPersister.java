/*
 * Each clean call first loads the per-resource summary from preferences and stops early when the
 * stored oldest id already equals the given one. Otherwise it loads the download queue, drops
 * entries older than the id, and saves the queue. It then saves the updated summary, and last it
 * queues a background task that deletes old video files from the resource's download folder. The
 * summary is saved before the files are deleted, so a repeat call with the same id returns at the
 * first check and does not schedule the deletion again.
 */
package com.samsung.android.mateagent.viewer.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.mateagent.viewer.download.DownloadQueueDataManager;
import com.samsung.android.mateagent.viewer.support.StorageUtils;
import com.samsung.android.matecommon.library.util.Logger2;

import java.io.File;

/**
 * Keeps the oldest item id per resource and removes download records and files older than it.
 */
public final class ContentsPersister {

    /**
     * Reloaded from preferences at the start of every clean call, so it holds only the summary
     * from the latest call.
     */
    private ContentsPreference preferences;

    public final void cleanExpiredContents(String resourceId, String categoryPrefix, long oldestItemId) {
    	Logger2.logDebug("ExpiredContentsManager", "clean: " + resourceId + "," + oldestItemId);

        Logger2.logDebug("ExpiredContentsManager", "load");
        String data = MatePreference.getInstance().getString("key_viewer_contents_summary", "");

        if (TextUtils.isEmpty(data)) {
            // With nothing stored, the summary is empty and getOldestItemId returns 0, so a first
            // call with oldestItemId 0 returns right away.
            preferences = new ContentsPreference();

        } else {
            preferences = new Gson().fromJson(data, ContentsPreference.class);
        }

        // An equal id means this cutoff was already applied, so neither the queue nor any file is
        // touched.
        if (preferences.getOldestItemId(resourceId) == oldestItemId) {
            return;
        }

        DownloadQueueDataManager downloadQueueDataManager = new DownloadQueueDataManager();

        Logger2.logDebug("DownloadQueueDataManager", "removeExpiredDownloadInfo: " + resourceId + "," + oldestItemId);
        downloadQueueDataManager.load();

        // The queue is written back only when removeOlder returns true; otherwise the stored queue
        // string is left as it was.
        if (downloadQueueDataManager.queueData.removeOlder(resourceId, oldestItemId)) {
        	
        	Logger2.logDebug("DownloadQueueDataManager", "save");
            data = new Gson().toJson(downloadQueueDataManager.queueData);
            MatePreference.getInstance().
                    putString("key_viewer_contents_download_info", data);
        }

        preferences.setOldestItemId(resourceId, oldestItemId);

        Logger2.logDebug("ExpiredContentsManager", "save");
        data = new Gson().toJson(preferences);
        MatePreference.getInstance().putString("key_viewer_contents_summary", data);

        // File deletion runs on the shared executor so the caller does not wait on disk I/O; it
        // reads only the values passed in, not the preferences field.
        ExecutorProvider.getInstance().getExecutor().execute(() -> deleteExpiredFiles(categoryPrefix, resourceId, oldestItemId));
    }

    private static void deleteExpiredFiles(String categoryPrefix, String resourceId, long oldestItemId) {
    	String baseDownloadPath = StorageUtils.getDownloadBasePath(categoryPrefix, 2);
        // Only files directly in the resource's own subfolder are checked; nested folders are
        // skipped, not searched.
        deleteFilesOlderThan(oldestItemId, baseDownloadPath + File.separator + resourceId);
    }

    private static void deleteFilesOlderThan(long oldestItemId, String path) {

        File parentDirectory = new File(path);

        try {
            if (!parentDirectory.isDirectory()) {
                return;
            }

            File[] files = parentDirectory.listFiles();

            if (files == null) {
                return;
            }

            for (File child : files) {


                if (!child.isDirectory()) {
                    // split takes a regular expression, so the dot matches any character. For
                    // example, "1500.mp4" gives ["1500"], and with oldestItemId 2000 the file is
                    // deleted because 1500 < 2000.
                    String[] splitArray = child.getName().split(".mp4");

                    // A name that is exactly ".mp4" splits into only an empty string, which split
                    // drops, giving length 0, so such a file is skipped here.
                    if (splitArray.length > 0) {
                        try {
                            // A name whose part before the extension is not a number, such as
                            // "abc.mp4", throws NumberFormatException; that file is kept and the
                            // loop moves on.
                            if (Long.parseLong(splitArray[0]) < oldestItemId) {
                                //delete file
                                Logger2.logDebug("ExpiredContentsManager",
                                        "delete: " + child.getPath());

                                boolean delete = child.delete();
                                Logger2.logDebug("ExpiredContentsManager", "isDeleteSuccess : " + delete);
                            }

                        } catch (NumberFormatException e) {
                            //File name have not string;
                            e.printStackTrace();
                        }
                    }
                }
            }
            
        } catch (SecurityException se) {
        	// A SecurityException stops the scan of the remaining files and is only logged.
        	Logger2.logWarnNoFile("ExpiredContentsManager", se.toString());
        }
    }
}
