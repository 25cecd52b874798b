/*
 * Gives SplashViewModel the DI component and accessory data its constructor needs, which
 * NewInstanceFactory alone cannot supply. It ignores modelClass and always builds a
 * SplashViewModel.
 */
package com.samsung.android.mateagent.lite.presentation.splash;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.handler.EventReceiver;

final class SplashViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final EventReceiver diComponent;
    private final AccessoryData mAccessoryData;

    SplashViewModelFactory(EventReceiver diComponent, AccessoryData accessoryData) {
        this.diComponent = diComponent;
        this.mAccessoryData = accessoryData;
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new SplashViewModel(diComponent, mAccessoryData);
    }
}
