/*
 * Subclasses the AndroidX FileProvider so that an instance built with a context can turn app files
 * into content URIs under one fixed authority.
 */
package com.samsung.android.mateagent.common.provider;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;

public class ResourceFileProvider
    extends FileProvider
{
    /**
     * Stays null in the no-argument instance, so getUri on that instance always returns null.
     */
    private Context mContext = null;

    // The instance the system creates from the manifest shares the files.
    public ResourceFileProvider()
    {
    }

    public ResourceFileProvider(Context context)
    {
        mContext = context;
    }

    /**
     * Returns null without a context; otherwise getUriForFile maps the file under the fixed
     * authority. That call throws IllegalArgumentException for a file outside the paths configured
     * for the authority.
     */
    @Nullable
    public final Uri getUri(File file)
    {
        if (mContext == null) {
            return null;
        }
        return getUriForFile(mContext, "com.samsung.android.mateagent.common.provider.FileProvider", file);
    }
}
