/*
 * Keeps one image list item's thumbnail, play button and duration text in step with a
 * DefaultContent and its video and photo logic objects. setContent and the change callbacks only
 * set dirty bits and request a rebind. executeBindings then takes the bits, rereads just the
 * values those bits touch and writes only the matching views. Slot 0 observes the item, slot 1 its
 * video logic and slot 2 its photo logic, and slots 1 and 2 are re-registered whenever they are
 * reread, so they follow the item's current objects.
 */
package com.samsung.android.mateagent.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.viewer.presentation.model.DefaultContent;
import com.samsung.android.mateagent.viewer.presentation.model.logic.BaseVideoLogic;
import com.samsung.android.mateagent.viewer.presentation.model.logic.PhotoLogic;
import com.samsung.android.mateagent.viewer.presentation.model.logic.VideoLogic;
import com.samsung.android.mateagent.viewer.support.AccessibilityUtil;

public final class LayoutImagesListItemBinding extends ContentItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 1 item, 2 video logic, 4 photo logic, 8 status, 16 duration, 32 height, 64 width, 128
     * full refresh. Bits 256 to 2048 are set only on the local copy in executeBindings and no mask
     * tests them.
     */
    private long mDirtyFlags = -1L;

    public LayoutImagesListItemBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    private LayoutImagesListItemBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 3, (ImageView) bindings[1], (FrameLayout) bindings[0], (ImageButton) bindings[2], (TextView) bindings[3]);
        this.thumbnailView.setTag(null);
        this.clickView.setTag(null);
        this.playButton.setTag(null);
        this.durationView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 128 is part of every mask in executeBindings, so the next pass rebinds every view;
            // it replaces the pending bits rather than adding to them.
            this.mDirtyFlags = 128;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void setContent(DefaultContent uiContentItem) {
        // Moves slot 0 to the new item, so the previous item's change notifications no longer
        // reach onFieldChange.
        updateRegistration(0, uiContentItem);
        this.mItem = uiContentItem;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A true result makes the framework schedule a rebind; unknown slots and field ids return
        // false and change nothing.
        switch (localFieldId) {
            case 0:
                return onChangeItem(fieldId);
            case 1:
                return onChangeDownloadStatusLogic(fieldId);
            case 2:
                return onChangeVideoSizeLogic(fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeItem(int fieldId) {
        // Field 31 marks the photo logic bit and field 38 the video logic bit, so replacing either
        // object on the item makes the next pass reread and re-register it.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 31) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        } else if (fieldId != 38) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
    }

    private boolean onChangeDownloadStatusLogic(int fieldId) {
        // Slot 1 holds the video logic: a whole change marks bit 2, field 29 the status bit 8 and
        // field 14 the duration bit 16.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId == 29) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        } else if (fieldId != 14) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        }
    }

    private boolean onChangeVideoSizeLogic(int fieldId) {
        // Slot 2 holds the photo logic: a whole change marks bit 4, field 30 the height bit 32 and
        // field 32 the width bit 64.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        } else if (fieldId == 30) {
            synchronized (this) {
                this.mDirtyFlags |= 32;
            }
            return true;
        } else if (fieldId != 32) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 64;
            }
            return true;
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means a change that arrives while views are
            // written sets fresh bits for another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        DefaultContent defaultContent = this.mItem;
        BaseVideoLogic.Status status;
        String durationText;
        PhotoLogic photoLogic;
        int height;
        int width;
        int playButtonVisibility;
        int durationVisibility;
        // Each mask lists the bits a value depends on, plus 1 and 128. For example 139 is
        // 128+8+2+1, so status is reread when the item, its video logic or the status changes. A
        // value that is not reread keeps a default, and its view write below tests the same mask,
        // so that default is not applied.
        if ((255 & dirtyFlags) != 0) {
            // 8 is View.GONE: the play button stays hidden unless hasVideoLogic reports video
            // logic on the item.
            playButtonVisibility = 8;
            if ((155 & dirtyFlags) != 0) {
                VideoLogic videoLogic = defaultContent != null ? (VideoLogic) defaultContent.videoLogic : null;
                updateRegistration(1, videoLogic);
                if (((139 & dirtyFlags) != 0) && videoLogic != null) {
                    status = videoLogic.status;
                } else {
                    status = null;
                }
                if ((131 & dirtyFlags) != 0) {
                    boolean noVideoLogic;
                    if (videoLogic == null) {
                        noVideoLogic = true;
                    } else {
                        noVideoLogic = false;
                    }
                    if ((131 & dirtyFlags) != 0) {
                        dirtyFlags |= noVideoLogic ? 512 : 256;
                    }
                    if (noVideoLogic) {
                        durationVisibility = 8;
                    } else {
                        durationVisibility = 0;
                    }
                } else {
                    durationVisibility = 0;
                }
                // Example with dirty bits 16: masks 155 and 147 match, so only the duration text
                // is reread and written, while status, visibility and the thumbnail stay as they
                // are.
                if (((147 & dirtyFlags) != 0) && videoLogic != null) {
                    durationText = videoLogic.duration;
                } else {
                    durationText = null;
                }
            } else {
                status = null;
                durationText = null;
                durationVisibility = 0;
            }
            if ((129 & dirtyFlags) != 0) {
                boolean isVideo = defaultContent != null ? defaultContent.hasVideoLogic() : false;
                if ((129 & dirtyFlags) != 0) {
                    dirtyFlags |= isVideo ? 2048 : 1024;
                }
                if (isVideo) {
                    playButtonVisibility = 0;
                }
            } else {
                playButtonVisibility = 0;
            }
            if ((229 & dirtyFlags) != 0) {
                if (defaultContent != null) {
                    photoLogic = (PhotoLogic) defaultContent.thumbnailLogic;
                } else {
                    photoLogic = null;
                }
                // Passing null when the item is null drops the old photo logic observation.
                updateRegistration(2, photoLogic);
                // Height needs 165 (128+32+4+1) and width 197 (128+64+4+1), so a change of field
                // 32 alone rewrites only the width. With no photo logic, a size whose mask matches
                // is written as 0.
                height = ((165 & dirtyFlags) != 0) && photoLogic != null ? photoLogic.thumbnailHeight : 0;
                width = ((197 & dirtyFlags) != 0) && photoLogic != null ? photoLogic.thumbnailWidth : 0;
            } else {
                photoLogic = null;
                width = 0;
                height = 0;
            }
        } else {
            durationText = null;
            status = null;
            photoLogic = null;
            width = 0;
            playButtonVisibility = 0;
            height = 0;
            durationVisibility = 0;
        }
        if ((dirtyFlags & 165) != 0) {
            // getLayoutParams returns the view's own params object, so changing it and setting it
            // back applies the new size.
            ViewGroup.LayoutParams layoutParams = this.thumbnailView.getLayoutParams();
            layoutParams.height = height;
            this.thumbnailView.setLayoutParams(layoutParams);
        }
        if ((dirtyFlags & 197) != 0) {
            ViewGroup.LayoutParams layoutParams2 = this.thumbnailView.getLayoutParams();
            layoutParams2.width = width;
            this.thumbnailView.setLayoutParams(layoutParams2);
        }
        if ((133 & dirtyFlags) != 0) {
            // The image reloads when the item or its photo logic changes, but not on size-only
            // changes.
            photoLogic.loadImage(this.thumbnailView);
        }
        if ((139 & dirtyFlags) != 0) {
            // The accessibility description is rebuilt from the status and the item's position on
            // every change that can affect status.
            AccessibilityUtil.setAccessibilityDescription(this.thumbnailView, status, defaultContent.getPosition());
            ImageButton playButton = this.playButton;
            if (status != null) {
                // every download state shows the same video icon
                switch (status) {
                    case DOWNLOAD_NEEDED:
                    case DOWNLOADING:
                    case DOWNLOADED:
                    case DOWNLOAD_PAUSED:
                        playButton.setImageResource(R.drawable.gallery_ic_thum_video);
                        break;
                    default:
                        break;
                }
            }
        }
        if ((dirtyFlags & 129) != 0) {
            this.playButton.setVisibility(playButtonVisibility);
        }
        if ((dirtyFlags & 147) != 0) {
            TextViewBindingAdapter.setText(this.durationView, durationText);
        }
        if ((dirtyFlags & 131) != 0) {
            this.durationView.setVisibility(durationVisibility);
        }
    }
}
