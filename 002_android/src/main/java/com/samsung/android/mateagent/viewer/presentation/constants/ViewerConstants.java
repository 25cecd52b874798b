/*
 * Declares ViewerConstants, a final class that has no members.
 */
package com.samsung.android.mateagent.viewer.presentation.constants;

public final class ViewerConstants {
}
