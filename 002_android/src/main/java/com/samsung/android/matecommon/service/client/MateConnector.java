/*
 * Declares the connect step that a client runs before issuing service calls.
 */
package com.samsung.android.matecommon.service.client;

interface MateConnector {
	boolean connect();
}
