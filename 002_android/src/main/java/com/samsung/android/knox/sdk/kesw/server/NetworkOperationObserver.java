package com.samsung.android.knox.sdk.kesw.server;

/**
 * Base of the observers that a network client notifies of its operations' results; a subclass
 * says what each result does.
 */
public abstract class NetworkOperationObserver implements OperationListener {
}
