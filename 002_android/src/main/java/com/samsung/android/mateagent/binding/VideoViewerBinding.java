/*
 * Binds a viewer page to a DefaultContent model and the three logic objects it holds: a thumbnail
 * PhotoLogic, a media ArtBookLogic and a VideoLogic. Each logic object is registered in its own
 * observed slot whenever its group is recomputed, so its notifications reach onFieldChange and set
 * dirty bits. executeBindings takes the bits and clears them under the lock. It then works out
 * download progress, the visibility of the progress bar, the loading spinner and the play button,
 * and the play button's icon and description from the video status. It applies only the views
 * whose masks contain a set bit. Bit 1024 from invalidateAll is in every mask.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.viewer.presentation.model.DefaultContent;
import com.samsung.android.mateagent.viewer.presentation.model.logic.ArtBookLogic;
import com.samsung.android.mateagent.viewer.presentation.model.logic.BaseVideoLogic;
import com.samsung.android.mateagent.viewer.presentation.model.logic.PhotoLogic;
import com.samsung.android.mateagent.viewer.presentation.model.logic.VideoLogic;
import com.samsung.android.mateagent.viewer.presentation.widgets.photoview.PhotoView;
import com.samsung.android.mateagent.widgets.CircularProgressBar;
import com.samsung.android.matecommon.library.util.Logger2;

public final class VideoViewerBinding extends VideoViewerBindingBase {
    private static final ViewDataBinding.IncludedLayouts includedLayoutBinding = null;
    /**
     * All five views are found through their layout tags.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private long dirtyFlags = -1L;
    private final FrameLayout rootFrame;


    public VideoViewerBinding(DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 is the root, 1 the photo view, 2 the circular progress bar, 3 the loading
        // bar and 4 the play button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayoutBinding, sViewsWithIds));
    }

    private VideoViewerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four observed slots: 0 is the model, 1 the thumbnail PhotoLogic, 2 the ArtBookLogic and
        // 3 the VideoLogic.
        super(bindingComponent, root, 4,(CircularProgressBar) bindings[2],(PhotoView) bindings[1],(ProgressBar) bindings[3],(ImageButton) bindings[4]);
        this.circularProgressBar.setTag(null);
        this.photoView.setTag(null);
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.loadingProgressBar.setTag(null);
        this.playButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 1024 lies in every mask that executeBindings tests, so every view is refreshed.
            this.dirtyFlags = 1024;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void setViewerModel(DefaultContent viewerModel) {
        // Observes the model in slot 0; the logic objects are registered later, inside
        // executeBindings.
        updateRegistration(0, viewerModel);
        this.viewerModel = viewerModel;
        synchronized (this) {
            // Bit 1 is in every view mask, so a new model refreshes the whole page.
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Routes by slot: 0 to the model, 1 to the thumbnail logic, 2 to the media logic, 3 to the
     * video logic; other slots return false.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                if (localFieldId != 2) {
                    if (localFieldId != 3) {
                        return false;
                    }
                    return onChangeLogicVariable(fieldId);
                }
                return onChangeProgressVariable(fieldId);
            }
            return onChangeDownloadVariable(fieldId);
        }
        return onChangeModelVariable(fieldId);
    }

    /**
     * Model fields: 0 sets bit 1 (everything), 1 sets bit 4 (thumbnail load, mask 1063), 31 sets
     * bit 2 (loading spinner and thumbnail load) and 38 sets bit 8 (the video-derived views).
     */
    private boolean onChangeModelVariable(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
            return true;
        } else if (fieldId == 1) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        } else if (fieldId == 31) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        } else if (fieldId != 38) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        }
    }

    /**
     * Slot 1 holds the thumbnail PhotoLogic: field 0 sets bit 2, and field 35 sets bit 16, which
     * only mask 1043 (the loading spinner) contains.
     */
    private boolean onChangeDownloadVariable(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        } else if (fieldId != 35) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            return true;
        }
    }

    /**
     * Slot 2 holds the ArtBookLogic: field 0 sets bit 4, and field 2 sets bit 32, which only mask
     * 1063 (the thumbnail load) contains.
     */
    private boolean onChangeProgressVariable(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        } else if (fieldId != 2) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 32;
            }
            return true;
        }
    }

    /**
     * Slot 3 holds the VideoLogic: 11 sets bit 64 (progress value), 12 and 10 set bits 128 and 256
     * (progress bar visibility) and 29 sets bit 512 (status). For example, field 29 gives flags
     * 512. That passes masks 1993 and 1545, so the status is read and the icon and description are
     * set, while the progress and visibility masks skip their views.
     */
    private boolean onChangeLogicVariable(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        } else if (fieldId == 11) {
            synchronized (this) {
                this.dirtyFlags |= 64;
            }
            return true;
        } else if (fieldId == 12) {
            synchronized (this) {
                this.dirtyFlags |= 128;
            }
            return true;
        } else if (fieldId == 10) {
            synchronized (this) {
                this.dirtyFlags |= 256;
            }
            return true;
        } else if (fieldId != 29) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 512;
            }
            return true;
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        // Taking and clearing the bits under the lock lets notifications during this pass set new
        // bits and schedule another pass.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DefaultContent viewerModel = this.viewerModel;
        BaseVideoLogic.Status videoStatus = null;
        PhotoLogic thumbnailLogic = null;
        boolean hasThumbnailLogic;
        ArtBookLogic mediaLogic;
        int progress;
        boolean showProgressBar;
        int playButtonVisibility;
        // 2047 covers all eleven bits that onFieldChange and invalidateAll can set.
        if ((2047 & flags) != 0) {
            long thumbnailFlags = flags & 1043;
            if (thumbnailFlags != 0) {
                if (viewerModel != null) {
                    // The model's thumbnailLogic must be a PhotoLogic or null; anything else makes
                    // the cast throw ClassCastException.
                    thumbnailLogic = (PhotoLogic) viewerModel.thumbnailLogic;
                } else {
                    thumbnailLogic = null;
                }
                // Moves the slot 1 observation to the current object; passing null drops the
                // previous registration.
                updateRegistration(1, thumbnailLogic);
                hasThumbnailLogic = thumbnailLogic != null;
                if (thumbnailFlags != 0) {
                    // Bit 262144 marks that thumbnail logic is present and is tested again before
                    // the updating flag is read.
                    if (hasThumbnailLogic) {
                        flags |= 262144;
                    } else {
                        flags |= 131072;
                    }
                }
            } else {
                thumbnailLogic = null;
                hasThumbnailLogic = false;
            }
            long mediaFlags = flags & 1063;
            if (mediaFlags != 0) {
                if (viewerModel != null) {
                    mediaLogic = (ArtBookLogic) viewerModel.mediaLogic;
                } else {
                    mediaLogic = null;
                }
                // Observes the media logic in slot 2 so that its field 2 triggers a new thumbnail
                // load.
                updateRegistration(2, mediaLogic);
                boolean hasMediaLogic = mediaLogic != null;
                if (mediaFlags != 0) {
                    // Bit 16384 marks media logic present; bit 8192 (absent) is part of mask
                    // 270336 below.
                    if (hasMediaLogic) {
                        flags |= 16384;
                    } else {
                        flags |= 8192;
                    }
                }
            } else {
                mediaLogic = null;
            }
            if ((flags & 1993) != 0) {
                VideoLogic videoLogic;
                if (viewerModel != null) {
                    videoLogic = (VideoLogic) viewerModel.videoLogic;
                } else {
                    videoLogic = null;
                }
                // Observes the video logic in slot 3, the source of the progress and status
                // notifications.
                updateRegistration(3, videoLogic);
                // Progress stays 0 unless a bit in mask 1097 is set and video logic exists.
                progress = (flags & 1097) != 0 && videoLogic != null ? videoLogic.downloadProgress : 0;
                if ((flags & 1417) != 0) {
                    boolean isDownloadPaused;
                    boolean needDownload;
                    if (videoLogic != null) {
                        isDownloadPaused = videoLogic.isDownloadPaused();
                        needDownload = videoLogic.isDownloadNeeded();
                    } else {
                        isDownloadPaused = false;
                        needDownload = false;
                    }
                    // The non-short-circuit OR still calls both getters; the bar shows if the
                    // download is paused or still needed, for example paused true and needed false
                    // gives visible.
                    showProgressBar = isDownloadPaused | needDownload;
                } else {
                    showProgressBar = false;
                }
                if ((flags & 1545) != 0 && videoLogic != null) {
                    videoStatus = videoLogic.status;
                }
            } else {
                progress = 0;
                showProgressBar = false;
            }
            long playButtonFlags = flags & 1025;
            if (playButtonFlags != 0) {
                boolean hasVideoLogic;
                if (viewerModel != null) {
                    hasVideoLogic = viewerModel.hasVideoLogic();
                } else {
                    hasVideoLogic = false;
                }
                if (playButtonFlags != 0) {
                    if (hasVideoLogic) {
                        flags |= 4096;
                    } else {
                        flags |= 2048;
                    }
                }
                // A model without video logic hides the play button (8); otherwise it is visible
                // (0).
                if (!hasVideoLogic) {
                    playButtonVisibility = 8;
                } else {
                    playButtonVisibility = 0;
                }
            } else {
                playButtonVisibility = 0;
            }
        } else {
            // With no dirty bits, these defaults are never applied, because every apply step below
            // tests a mask.
            videoStatus = null;
            mediaLogic = null;
            playButtonVisibility = 0;
            progress = 0;
            hasThumbnailLogic = false;
            showProgressBar = false;
        }
        if ((flags & 16384) != 0 && mediaLogic != null) {
            Logger2.log("ArtBookLogic", "getArtBookUrl");
            String artBookUrl = mediaLogic.mUrl;
        }
        boolean isLoading;
        // 270336 is 262144 (thumbnail logic present) combined with 8192 (media logic absent).
        if ((270336 & flags) != 0) {
            // Reads the thumbnail logic from the model again when there is one, otherwise uses the
            // value found above, and observes it in slot 1.
            PhotoLogic photoLogic = viewerModel != null
                    ? (PhotoLogic) viewerModel.thumbnailLogic : thumbnailLogic;
            updateRegistration(1, photoLogic);
            if ((262144 & flags) != 0 && photoLogic != null) {
                isLoading = photoLogic.updating;
            } else {
                isLoading = false;
            }
        } else {
            isLoading = false;
        }
        long loadingFlags = flags & 1043;
        int loadingVisibility;
        if (loadingFlags != 0) {
            // Without thumbnail logic the spinner is always hidden, whatever was read above.
            if (!hasThumbnailLogic) {
                isLoading = false;
            }
            if (loadingFlags != 0) {
                if (isLoading) {
                    flags |= 65536;
                } else {
                    flags |= 32768;
                }
            }
            // For example, updating true gives 0, so the spinner is shown; false gives 8, so it is
            // hidden.
            if (!isLoading) {
                loadingVisibility = 8;
            } else {
                loadingVisibility = 0;
            }
        } else {
            loadingVisibility = 0;
        }
        if ((flags & 1097) != 0) {
            this.circularProgressBar.setProgress(progress);
        }
        if ((1417 & flags) != 0) {
            View progressView = this.circularProgressBar;
            if (showProgressBar) {
                progressView.setVisibility(0);
            } else {
                progressView.setVisibility(8);
            }
        }
        // Hands the photo view to the model to load the thumbnail whenever the model, the media
        // logic or thumbnail-related fields change (mask 1063).
        if ((flags & 1063) != 0) {
            viewerModel.loadThumbnail(photoView);
        }
        if ((flags & 1043) != 0) {
            this.loadingProgressBar.setVisibility(loadingVisibility);
        }
        if ((1025 & flags) != 0) {
            this.playButton.setVisibility(playButtonVisibility);
        }
        // Mask 1545 is the status group; a null status leaves the button's description and icon as
        // they were.
        if ((flags & 1545) != 0) {
            ImageButton playButton = this.playButton;
            if (videoStatus != null) {
                if (videoStatus != null) {
                    // The description joins two string resources with a space, matching each
                    // status: play for needed or downloaded, cancel while downloading, download
                    // when paused.
                    switch (videoStatus) {
                        case DOWNLOAD_NEEDED:
                            playButton.setContentDescription(playButton.getContext().getString(R.string.play) + " "
                                    + playButton.getContext().getString(R.string.viewer_stream_video));
                            break;
                        case DOWNLOADED:
                            playButton.setContentDescription(playButton.getContext().getString(R.string.play) + " "
                                    + playButton.getContext().getString(R.string.viewer_string_video));
                            break;
                        case DOWNLOADING:
                            playButton.setContentDescription(playButton.getContext().getString(R.string.cancel) + " "
                                    + playButton.getContext().getString(R.string.viewer_string_video));
                            break;
                        case DOWNLOAD_PAUSED:
                            playButton.setContentDescription(playButton.getContext().getString(R.string.download) + " "
                                    + playButton.getContext().getString(R.string.viewer_string_video));
                            break;
                        default:
                            break;
                    }
                }
                // The icon is streaming-video for needed and play for downloaded; downloading and
                // paused both use the cancel icon.
                switch (videoStatus) {
                    case DOWNLOAD_NEEDED:
                        playButton.setImageResource(R.drawable.gallery_ic_streaming_video);
                        break;
                    case DOWNLOADING:
                        playButton.setImageResource(R.drawable.gallery_ic_thum_cancel);
                        return;
                    case DOWNLOADED:
                        playButton.setImageResource(R.drawable.gallery_ic_play);
                        return;
                    case DOWNLOAD_PAUSED:
                        playButton.setImageResource(R.drawable.gallery_ic_thum_cancel);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
