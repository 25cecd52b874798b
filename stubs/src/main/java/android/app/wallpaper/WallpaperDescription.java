/*
 * Stand-in for Android 16's android.app.wallpaper.WallpaperDescription, which android-all 15 lacks:
 * Robolectric's wallpaper shadow names it in its fields and signatures, so without it
 * WallpaperManager can't start under SDK 35. Nothing else uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
