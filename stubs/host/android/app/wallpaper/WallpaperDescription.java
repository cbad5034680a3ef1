/*
 * Stand-in for a class of the host, Android 16's android.app.wallpaper.WallpaperDescription, on the
 * test class path only. Robolectric 4.18.1's WallpaperManager shadow names it in its signatures,
 * but the SDK 35 framework jar it runs on lacks it, so every WallpaperManager call failed to load.
 * Nothing calls its members; it only has to exist.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
