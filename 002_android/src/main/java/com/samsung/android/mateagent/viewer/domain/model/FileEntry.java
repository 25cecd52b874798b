/*
 * Pairs a file name with its file size in two public, mutable fields.
 */
package com.samsung.android.mateagent.viewer.domain.model;

public final class FileEntry {
    public String name;
    public long mFileSize;
    public FileEntry(String name, long fileSize) {
        this.name = name;
        this.mFileSize = fileSize;
    }
}
