/*
 * Empty final class with no fields or methods.
 */
package com.samsung.android.mateagent.viewer.support;

public final class BadgeTimeSource {
}
