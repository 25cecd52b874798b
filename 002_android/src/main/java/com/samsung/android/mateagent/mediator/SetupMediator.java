package com.samsung.android.mateagent.mediator;

/**
 * Following Mediator provides functions that shared with all components
 */
public interface SetupMediator {

    /**
     * The hub forwards the same object to every registered SetupMediator, in the order they
     * registered.
     */
    void onNewInstallRequested(Object intentStash);

    void onServiceRemoved(Object intentStash);

    void onContentUpdateCompleted(boolean isInstallOngoing);

    void onSetupWizardDestroyed();

    /**
     * The hub calls this only on the first mediator whose isSetupOngoing returns true.
     */
    Object getSetupOngoingData();

    boolean isSetupOngoing();
}
