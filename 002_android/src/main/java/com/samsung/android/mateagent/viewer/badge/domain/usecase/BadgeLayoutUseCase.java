/*
 * Turns art book badge descriptions into the layout item kept on the shared BadgePresenter. The
 * style is picked from one of two icon sets by badge type and index, and a server-supplied image
 * is swapped in for the custom badge index.
 */
package com.samsung.android.mateagent.viewer.badge.domain.usecase;

import com.samsung.android.mateagent.viewer.badge.BadgeIconSetOne;
import com.samsung.android.mateagent.viewer.badge.BadgeIconSetTwo;
import com.samsung.android.mateagent.viewer.badge.repository.BadgePresenter;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.artbook.ArtBook.ArtBookBadge;

import java.util.List;

public final class BadgeLayoutUseCase {
    private BadgePresenter presenter;

    public BadgeLayoutUseCase(BadgePresenter presenter) {
        this.presenter = presenter;
    }

    public final void makeBadgeLayoutData(List<ArtBookBadge> list) {
        // Each pass overwrites currentLayoutItem, so only the last badge's layout remains; an
        // empty list leaves the previous value in place.
        for (ArtBookBadge artBookBadge : list) {
            Logger2.debug("LayoutRepository", "makeBadgeLayoutData - type: " + artBookBadge.type
                + ", Idx: " + artBookBadge.idx);
            // Type 1 reads BadgeIconSetOne, any other type reads BadgeIconSetTwo, both looked up
            // by idx.
            if (artBookBadge.type == 1) {
                presenter.currentLayoutItem = new BadgeIconSetOne().styles.get(artBookBadge.idx);
            } else {
                presenter.currentLayoutItem = new BadgeIconSetTwo().styles.get(artBookBadge.idx);
            }

            // When no style came back, the custom-image override is skipped.
            if (presenter.currentLayoutItem != null) {
                // 999 -> 외부 이미지를 쓰는 뱃지 아이디임.
                boolean isCustomImage = (999 == artBookBadge.idx);

                if (isCustomImage) {
                    // 외부에서 보내준 뱃지 사용
                    presenter.currentLayoutItem.iconResId =  artBookBadge.badgeUrl;
                    presenter.currentLayoutItem.helpIconResId =  artBookBadge.badgeUrl;
                }
            }
        }
    }
}
