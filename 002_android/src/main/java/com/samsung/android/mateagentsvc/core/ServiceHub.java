package com.samsung.android.mateagentsvc.core;

import com.samsung.android.mateagentsvc.callback.ItemHandler;
import com.samsung.android.mateagentsvc.dispatch.ActionDispatcher;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.HttpClientProvider;
import com.samsung.android.matecommon.model.logic.services.ServiceConfig;

public interface ServiceHub {
    ActionDispatcher getDispatcher();

    ServiceConfig getServiceInfo();

    HttpClientProvider getServiceState();

    DatabaseManager getStore();

    ItemHandler getTaskManager();
}
