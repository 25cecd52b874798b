/*
 * Receives a FileEntry once a file's size is known.
 */
package com.samsung.android.mateagent.viewer.data.store;

import com.samsung.android.mateagent.viewer.domain.model.FileEntry;

public interface FileInfoCallback {
    void onFileInfo(FileEntry fileEntry);
}
