/*
 * Abstract factory contract that builds a Content from a resource id, an art book item, its badge
 * status and a listener for content updates.
 */
package com.samsung.android.mateagent.viewer.presentation.model;

import com.samsung.android.mateagent.viewer.badge.BadgeStatus;
import com.samsung.android.mateagent.viewer.presentation.model.logic.ContentUpdateListener;
import com.samsung.android.matecommon.model.logic.services.artbook.ArtBook.ArtBookItem;

public abstract class BaseContentFactory {
    public abstract Content createContent(String resourceId, ArtBookItem artBookItem, BadgeStatus badgeStatus, ContentUpdateListener logicListener);
}
