/*
 * Declares an empty final class in the build utilities package, with no declared fields or
 * methods.
 */
package com.samsung.android.mateagent.common.util.build;

public final class BuildVersionConstants {
}
