/*
 * Describes one download: source URL, target directory, file name, and optional request headers
 * and response header keys. When no name is given, each constructor takes one from the URL through
 * URLUtil.guessFileName. The DownloadPath constructor gets its directory from resolveDirectory,
 * which maps the enum to the app's external cache, cache or files directory using the context from
 * AppContextHolder, and creates that directory if it is missing. Any failure there yields a null
 * directory rather than an exception.
 */
package com.samsung.android.mateagent.common.downloader;

import android.content.Context;
import android.webkit.URLUtil;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.util.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * handle a download request.
 */
public class DownloadRequest {

    public enum DownloadResourceType {
        INTERNAL_RESOURCE,
        EXTERNAL_RESOURCE
    }

    protected String url;
    protected String dir;
    protected String fileName;
    /**
     * No constructor sets this, so it stays 0 unless same-package code assigns it; toString prints
     * it.
     */
    long contentLength;
    public ArrayList<String> responseHeaderKeys;
    /**
     * Only the four-argument constructor changes this default.
     */
    public DownloadResourceType resourceType = DownloadResourceType.INTERNAL_RESOURCE;
    public Map<String, String> requestHeaders;

    /**
     * dir ends up null when resolveDirectory fails, for example with no context or no external
     * cache.
     */
    public DownloadRequest(String url, DownloadPath path, String fileName) {
        this.url = url;
        this.dir = resolveDirectory(path);

        if (fileName != null) {
            this.fileName = fileName;
        } else {
            // For example, a URL ending in /files/app.apk gives app.apk.
            this.fileName = URLUtil.guessFileName(url, null, null);
        }
    }

    public DownloadRequest(String url, DownloadResourceType type, String dir, String fileName) {
        this.url = url;
        this.resourceType = type;
        this.dir = dir;

        if (fileName != null) {
            this.fileName = fileName;
        } else {
            this.fileName = URLUtil.guessFileName(url, null, null);
        }
    }

    public DownloadRequest(String url, String dir, String fileName) {
        this.url = url;
        this.dir = dir;

        if (fileName != null) {
            this.fileName = fileName;
        } else {
            this.fileName = URLUtil.guessFileName(url, null, null);
        }
    }

    public final String getUrl() {
        return url;
    }

    public final String getDir() {
        return dir;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setDir(String dir) {
        this.dir = dir;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public static String getDownloadDirectory(DownloadPath path) { return resolveDirectory(path); }

    /**
     * path must not be null, since switching on a null enum throws NullPointerException. Every
     * other failure logs and returns null instead of throwing, so callers must check the result.
     */
    public static String resolveDirectory(DownloadPath path) {
        File root = null;

        Context context = AppContextHolder.getContext();
        if (context == null) {
            Logger2.logErrorNoFile("DownloadRequest", "Context is null");
            return null;
        }

        switch (path) {
            case EXTERNAL_CACHE:
                // Null when external storage is unavailable; the check below catches that.
                root = context.getExternalCacheDir();
                break;
            case INTERNAL_CACHE:
                root = context.getCacheDir();
                break;
            case INTERNAL_FILE:
                root = context.getFilesDir();
                break;
            default:
                break;
        }

        if (root == null) {
            Logger2.logErrorNoFile("DownloadRequest", "get Cache dir failed");
            return null;
        }

        // Creates the directory and its parents only if it is missing; a failed mkdirs returns
        // null.
        if (!root.exists() && !root.mkdirs()) {
            Logger2.logErrorNoFile("DownloadRequest", "make dir has error");
            return null;
        }

        return root.getAbsolutePath();
    }

    @Override
    public String toString() {
        String request = "";

        request += "url:" + url + "\n";
        request += "dir:" + dir + "\n";
        request += "fileName:" + fileName + "\n";
        request += "contentLength:" + contentLength + "\n";

        return request;
    }
}
