package com.samsung.android.theme.client;

/**
 * Base of the theme-center client. ThemeClient is its only subclass and nothing calls a member of
 * either, so it holds none.
 */
public class ThemeBase {
}
