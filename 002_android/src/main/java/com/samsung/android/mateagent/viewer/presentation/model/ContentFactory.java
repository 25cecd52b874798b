/*
 * Builds a DefaultContent from a service art book item: it copies the type and id, stores the
 * given host id as the resource id, and stores the item's origin size through setTimestamp. Every
 * content gets a PhotoLogic thumbnail configured with the item's width, height, thumbnail URL and
 * update listener. The item type then picks exactly one more logic: a VideoLogic wired to shared
 * use cases and helpers, or an ArtBookLogic. That choice decides how the content answers isArtBook
 * and how it handles clicks. Badge fields are only logged, not stored.
 */
package com.samsung.android.mateagent.viewer.presentation.model;

import com.samsung.android.mateagent.viewer.support.ItemTypeUtils;
import com.samsung.android.mateagent.viewer.support.ViewerUtils;
import com.samsung.android.mateagent.viewer.badge.BadgeStatus;
import com.samsung.android.mateagent.viewer.data.ContentsServiceInfo;
import com.samsung.android.mateagent.viewer.domain.usecase.DomainRegistry;
import com.samsung.android.mateagent.viewer.presentation.model.logic.ArtBookLogic;
import com.samsung.android.mateagent.viewer.presentation.model.logic.ContentUpdateListener;
import com.samsung.android.mateagent.viewer.presentation.model.logic.PhotoLogic;
import com.samsung.android.mateagent.viewer.presentation.model.logic.ThumbnailLogicContract;
import com.samsung.android.mateagent.viewer.presentation.model.logic.VideoLogic;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.artbook.ArtBook.ArtBookItem;

public final class ContentFactory extends BaseContentFactory {

    @Override
    public Content createContent(String hostId, ArtBookItem item, BadgeStatus badgeStatus, ContentUpdateListener logicListener) {
        int itemType = item.itemType;
        long itemId = item.itemId;
        // Width and height come from the item's extra values under these keys and are passed to
        // the thumbnail logic as the original size.
        int itemWidth = item.getExtraInt("width");
        int itemHeight = item.getExtraInt("height");
        String thumbnailUrl = item.thumbUrl;
        long originalSize = item.getOriginSize();
        Logger2.debug("ContentFactory", "itemType : " + itemType);
        Logger2.debug("ContentFactory", "itemId : " + itemId);
        Logger2.debug("ContentFactory", "itemWidth : " + itemWidth);
        Logger2.debug("ContentFactory", "itemHeight : " + itemHeight);
        Logger2.debug("ContentFactory", "thumbnailUrl : " + thumbnailUrl);
        Logger2.debug("ContentFactory", "originalSize : " + originalSize);
        Logger2.debug("ContentFactory", "isNew : " + badgeStatus.isNew);
        Logger2.debug("ContentFactory", "time : " + badgeStatus.time);
        Logger2.debug("ContentFactory", "isUseBadge : " + badgeStatus.useBadge);
        Logger2.debug("ContentFactory", "isBadgeType : " + badgeStatus.mType);

        Content content = new DefaultContent();
        content.setResourceId(hostId);
        content.setItemType(itemType);
        content.setItemId(itemId);
        content.setTimestamp(originalSize);
        // The thumbnail logic gets a back reference to the content it belongs to, plus the
        // thumbnail use case from the shared domain registry.
        ThumbnailLogicContract thumbnailLogic = new PhotoLogic(content, DomainRegistry.getInstance().contentThumbnailUseCase);
        thumbnailLogic.setOriginalWidth(itemWidth);
        thumbnailLogic.setOriginalHeight(itemHeight);
        thumbnailLogic.setThumbnailUrl(thumbnailUrl);
        thumbnailLogic.setUpdateListener(logicListener);
        content.setThumbnailLogic(thumbnailLogic);

        // Types matching either mode check get video logic and all others get art book logic, so
        // isArtBook is true exactly for the else branch.
        if (ItemTypeUtils.isMode4(itemType) || ItemTypeUtils.isMode2(itemType)) {
            content.setVideoLogic(new VideoLogic(content, ViewerUtils.getInstance().mLogUtil,
                    ViewerUtils.getInstance().videoHelper, ViewerUtils.getInstance().videoPathHelper, ContentsServiceInfo.getInstance(),
                    DomainRegistry.getInstance().contentUrlUseCase, DomainRegistry.getInstance().localContentInfoUseCase,
                    DomainRegistry.getInstance().contentFileInfoUseCase, DomainRegistry.getInstance().downloadInfoUseCase,
                    DomainRegistry.getInstance().addDownloadUseCase));

        } else {
            // Art book logic uses the content URL and cached thumbnail use cases.
            ArtBookLogic mediaLogic = new ArtBookLogic(content, DomainRegistry.getInstance().contentUrlUseCase, DomainRegistry.getInstance().cachedThumbnailUseCase);
            content.setMediaLogic(mediaLogic);
        }

        return content;
    }
}
