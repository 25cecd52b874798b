/*
 * Exposes the DownloadReceiverControllerImpl from its provider as a DownloadReceiverController
 * through DownloadModule.provideReceiverRegistry, which returns its argument unchanged.
 */
package com.samsung.android.mateagent.viewer.download.module;

import com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadReceiverController;
import com.samsung.android.mateagent.viewer.download.broadcast.receiver.DownloadReceiverControllerImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ReceiverRegistryFactory implements Factory<DownloadReceiverController> {

    private final DownloadModule module;
    private final Provider<DownloadReceiverControllerImpl> receiverHandlerProvider;

    public ReceiverRegistryFactory(
            DownloadModule module,
            Provider<DownloadReceiverControllerImpl> receiverHandlerProvider) {
        this.module = module;
        this.receiverHandlerProvider = receiverHandlerProvider;
    }

    /**
     * The impl provider is memoized in DownloadComponent, so every call yields the same
     * controller, built with the service Context, the shared DownloadActionIntent and the log
     * util. checkNotNull turns a null into a NullPointerException.
     */
    @Override
    public final DownloadReceiverController get() {
        return Preconditions.checkNotNull(DownloadModule.provideReceiverRegistry(receiverHandlerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
