/*
 * Creates and wires the badge object graph once and hands it out through getInstance. Data flows
 * from BadgeDataStore through BadgeRepository into five data use cases. A second chain feeds
 * ViewerPresentationPlaceholder into BadgePresenter and on to two UI layout use cases.
 */
package com.samsung.android.mateagent.viewer.badge;

import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.BadgeInfoChecker;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.BadgeLatestItemUpdater;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.BadgeLayoutHolder;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.BadgeLayoutUseCase;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.BadgeStateHolder;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.BadgeTimeHolder;
import com.samsung.android.mateagent.viewer.badge.domain.usecase.GetBadgeDataUseCase;
import com.samsung.android.mateagent.viewer.badge.repository.BadgeDataStore;
import com.samsung.android.mateagent.viewer.badge.repository.BadgePresenter;
import com.samsung.android.mateagent.viewer.badge.repository.BadgeRepository;
import com.samsung.android.mateagent.viewer.presentation.ViewerPresentationPlaceholder;
import com.samsung.android.mateagent.viewer.support.BadgeTimeSource;
import com.samsung.android.mateagent.viewer.support.LogUtil;

public final class BadgeManager {
    /**
     * Created on the first getInstance call and kept for later calls; nothing here clears it.
     */
    private static BadgeManager instance;

    /**
     * Field initializers run top to bottom, so every dependency must be declared above its user;
     * moving badgeRepository above localSource or imageCache would hand it null.
     */
    private LogUtil loader = new LogUtil();
    private PreferenceStoreImpl httpClient = new PreferenceStoreImpl();
    private BadgeTimeSource imageCache = new BadgeTimeSource();
    private BadgeDataStore localSource = new BadgeDataStore(loader, httpClient);
    private BadgeRepository badgeRepository = new BadgeRepository(loader, localSource, imageCache);

    private ViewerPresentationPlaceholder badgePresenter = new ViewerPresentationPlaceholder();
    private BadgePresenter settingsRepository = new BadgePresenter(loader, badgePresenter);


    // use case about badge data
    public GetBadgeDataUseCase loadBadgeUseCase = new GetBadgeDataUseCase(badgeRepository);
    /**
     * The five data use cases wrap the same badgeRepository instance, so state held there is
     * shared among them and with callers of getBadgeRepository.
     */
    public BadgeInfoChecker saveBadgeUseCase = new BadgeInfoChecker(badgeRepository);
    public BadgeLatestItemUpdater updateBadgeUseCase = new BadgeLatestItemUpdater(badgeRepository);
    public BadgeTimeHolder clearBadgeUseCase = new BadgeTimeHolder(badgeRepository);
    public BadgeStateHolder removeBadgeUseCase = new BadgeStateHolder(badgeRepository);

    // use case about badge ui data
    public BadgeLayoutHolder hotBadgeUseCase = new BadgeLayoutHolder(settingsRepository);
    /**
     * Both UI use cases share settingsRepository with its ViewerPresentationPlaceholder.
     */
    public BadgeLayoutUseCase exclusiveBadgeUseCase = new BadgeLayoutUseCase(settingsRepository);

    public static BadgeManager getInstance() {
        if (instance == null) {
            instance = new BadgeManager();
        }
        return instance;
    }

    /**
     * Returns the instance the use cases hold, not a copy.
     */
    public BadgeRepository getBadgeRepository() {
        return badgeRepository;
    }

    /**
     * Private, so getInstance is the only way to obtain the graph.
     */
    private BadgeManager() {

    }

}
