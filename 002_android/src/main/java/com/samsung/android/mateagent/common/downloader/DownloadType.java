/*
 * Download modes: always start new, resume an existing file, or rename.
 */
package com.samsung.android.mateagent.common.downloader;

/**
 * All download type.
 */
public enum DownloadType {

    ALWAYS_NEW,
    RESUME_IF_EXIST,
    RENAME;
}
