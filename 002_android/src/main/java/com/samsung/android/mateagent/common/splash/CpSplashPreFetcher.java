package com.samsung.android.mateagent.common.splash;

/**
 * Pre-fetches the CP splash screen.
 */
public final class CpSplashPreFetcher {

    
}
