/*
 * Host fix, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this class of Android
 * 16 in its methods, and SDK 35's android-all lacks it, so WallpaperManager can't load without it.
 * Nothing on SDK 35 uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
