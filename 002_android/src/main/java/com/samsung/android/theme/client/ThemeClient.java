/*
 * Final subclass of ThemeBase that adds no members of its own.
 */
package com.samsung.android.theme.client;

public final class ThemeClient extends ThemeBase {
}
