/*
 * Marker interface with no methods. DeleteVideoClipCmd receives one as its third argument.
 */
package com.samsung.android.mateagent.viewer.presentation.core;

public interface VideoClipTarget {
}
