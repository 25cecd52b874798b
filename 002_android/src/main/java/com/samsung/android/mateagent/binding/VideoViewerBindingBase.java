/*
 * Base type that exposes the viewer's circular download progress bar, photo view, loading spinner
 * and play button as final public fields. It also holds the DefaultContent model, which
 * setViewerModel stores and executeBindings reads. The superclass is given four observed field
 * slots, which VideoViewerBinding uses for the model and its three logic objects.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.viewer.presentation.model.DefaultContent;
import com.samsung.android.mateagent.viewer.presentation.widgets.photoview.PhotoView;
import com.samsung.android.mateagent.widgets.CircularProgressBar;

public abstract class VideoViewerBindingBase extends ViewDataBinding {

    public final CircularProgressBar circularProgressBar;

    public final PhotoView photoView;

    public final ProgressBar loadingProgressBar;

    public final ImageButton playButton;
    /**
     * Assigned only by setViewerModel; the logic objects are read through it on each binding pass.
     */
    protected DefaultContent viewerModel;

    abstract public void setViewerModel(DefaultContent viewerModel);

    protected VideoViewerBindingBase(Object bindingComponent, View root, int localFieldCount, CircularProgressBar circularProgressBar, PhotoView photoView, ProgressBar loadingProgressBar, ImageButton playButton) {
        super(bindingComponent, root, 4);
        this.circularProgressBar = circularProgressBar;
        this.photoView = photoView;
        this.loadingProgressBar = loadingProgressBar;
        this.playButton = playButton;
    }
}
